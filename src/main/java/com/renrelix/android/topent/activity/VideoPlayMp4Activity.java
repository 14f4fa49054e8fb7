/*
 * Plays an MP4 video as a sequence of URLs obtained from Mp4M3UParseHelper, with a fallback to an
 * external player. onCreate reads the KEY_VIDEO_URL and KEY_VIDEO_ORIGIN_URL extras and wires the
 * VideoView listeners. It then passes the URL to the parser, whose callback fills mVideoUrlList.
 * Each URL is taken off the head of that queue and played; onPrepared starts it, and onCompletion
 * moves to the next URL or closes the screen. Parse failures and player errors share one path: a
 * toast, an optional hand-off of the origin URL to an external viewer, then finish.
 */
package com.renrelix.android.topent.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.ToastHelper;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.helper.Mp4M3UParseHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class VideoPlayMp4Activity extends BaseFragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, Mp4M3UParseHelper.M3UParseCallBack {
	
	private VideoView mVideoView;
	private ProgressBar mProgressBar;
	/**
	 * Queue of URLs still to play; playVideoUrl consumes it from the head.
	 */
	private LinkedList<String> mVideoUrlList; // mp4的链接地址队列 available url from server
	/**
	 * Used only by playVideoOutside when playback here fails.
	 */
	private String mVideoOriginUrl; //mp4的原始地址 如果后台返回的链接播不了,可用此链接放出去播放
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_videoplay_mp4);
		
		Intent intent = getIntent();
		if (Helper.isNull(intent)) { 
			playFinishWithError();
		}
		String videoUrl = intent.getStringExtra("KEY_VIDEO_URL");
		mVideoOriginUrl = intent.getStringExtra("KEY_VIDEO_ORIGIN_URL");
		
		initUI();
		parseVideoUrl(videoUrl);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the player and releases its resources when the activity is destroyed.
		playFinish();
		super.onDestroy();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// E.g. a queue [a, b]: after a finishes, b plays; after b finishes, the queue is empty and
		// the screen closes.
		if (Helper.isNotEmpty(mVideoUrlList)) {
			playVideoUrl();
		} else {
			playFinish();
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		hideLoading();
		playVideo();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		hideLoading();
		playFinishWithError();
		// Returning true marks the error as handled; returning false would make the player also
		// call onCompletion, which would try the next URL.
		return true;
	}
	
	@Override
	public void onParseSuccess(LinkedList<String> resultList) {
		mVideoUrlList = resultList;
		playVideoUrl();
	}
	
	@Override
	public void onParseFail() {
		playFinishWithError();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mVideoView != null) {
			mVideoView.resume();
		}
	}
	
	@Override
	public void onPause() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	private void initUI() {
		mVideoView = (VideoView) findViewById(R.id.viv_video_mp4_area);
		mProgressBar = (ProgressBar) findViewById(R.id.prb_video_mp4_loading);
		// Listeners are set before any URI, so the first prepare or error reaches this activity.
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
	}
	
	private void parseVideoUrl(String url) {
		if (Helper.isEmpty(url)) {
			playFinishWithError();
			return;
		}
		
		String fixedUrlPostfix = "mp4";
		// A URL ending in "/video.m3u8" has that suffix replaced with "mp4" before parsing; the
		// parser reports back through onParseSuccess or onParseFail.
		if (url.endsWith("/video.m3u8")) {
			url = url.replace("/video.m3u8", fixedUrlPostfix);
		}
		Mp4M3UParseHelper.parse(url, this);
	}

	/** 
	 * 播放视频
	 */
	private void playVideoUrl() {
		if (Helper.isEmpty(mVideoUrlList)) {
			playFinishWithError();
			return;
		}
		
		showLoading();
		// Setting the URI starts preparation; playback starts only in onPrepared, which also hides
		// the loading bar shown just above.
		mVideoView.setVideoURI(Uri.parse(mVideoUrlList.getFirst()));
		// The URL is removed as soon as it is set, so after completion the head of the queue is
		// the next URL.
		mVideoUrlList.removeFirst();
	}
	
	private void playVideo() {
		if (mVideoView != null) {
			mVideoView.requestLayout();
			mVideoView.start();
		}
	}
	
	/**
	 * 播放完成关闭此页面
	 */
	private void playFinish() {
		if (mVideoView != null) {
			mVideoView.stopPlayback(); // release all resource
		}
		// Called from several paths, including onDestroy.
		finish();
	}
	
	/**
	 * 播放失败 关闭此页面 后台给的链接无法播放
	 * 以直接链接再播放
	 */
	private void playFinishWithError() {
		ToastHelper.showToast(R.string.hint_video_error);
		// The external hand-off runs before this activity finishes, and only when an origin URL
		// was supplied.
		playVideoOutside();
		playFinish();
	}
	
	/**
	 * 直接用系统自带的播放器播放
	 */
	private void playVideoOutside() {
		if (!Helper.isEmpty(mVideoOriginUrl)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(mVideoOriginUrl));
			startActivity(i);
		}
	}
	
	private void showLoading() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

}
