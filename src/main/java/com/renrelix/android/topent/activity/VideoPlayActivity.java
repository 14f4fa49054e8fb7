/*
 * Plays a single video URL with the Vitamio player, showing a buffering percentage until the
 * buffer is almost full. onCreate first checks that the Vitamio libraries are available, and it
 * sets up the layout and player only when they are and the KEY_VIDEO_URL extra is non-empty. The
 * activity itself is the player's buffering and prepared listener.
 */
package com.renrelix.android.topent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.ToastHelper;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayActivity extends BaseFragmentActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	
	private VideoView mVideoView;
	private ProgressBar mLoadingBar;
	private TextView mLoadingPercentage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the library check fails, no layout or views are set up.
		if (LibsChecker.checkVitamioLibs(this)) {
			
			// On an empty URL, finish() only schedules closing, so nothing more is set up.
			String videoUrl = checkVideoUrl();
			if (Helper.isEmpty(videoUrl)) {
				return;
			}
			initUI();
			initVideoView(videoUrl);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Shows the value with a percent sign, e.g. 45 becomes "45%".
		mLoadingPercentage.setText(String.format("%s%s", percent, "%"));
		// At 99 or more, the bar and text are hidden; nothing here shows them again.
		if (percent >= 99) {
			mLoadingBar.setVisibility(View.GONE);
			mLoadingPercentage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback is pinned to normal speed once the media is prepared.
		mp.setPlaybackSpeed(1.0f);
	}
	
	private void initUI() {
		getSupportActionBar().hide();
		setContentView(R.layout.activity_videoplay);
		mVideoView = (VideoView) findViewById(R.id.viv_video_play);
		mLoadingBar = (ProgressBar) findViewById(R.id.prb_video_loading);
		mLoadingPercentage = (TextView) findViewById(R.id.txv_video_loading_percentage);
	}
	
	private void initVideoView(final String videoUrl) {
		mVideoView.setVideoPath(videoUrl);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnPreparedListener(this);
	}
	
	private String checkVideoUrl() {
		String videoUrl = getIntent().getStringExtra("KEY_VIDEO_URL");
		if (Helper.isEmpty(videoUrl)) {
			ToastHelper.showToast(R.string.hint_video_url_empty);
			// The empty-URL case shows a hint, finishes the activity and returns null, which
			// onCreate checks before building views.
			finish();
			return null;
		}
		return videoUrl;
	}
}
