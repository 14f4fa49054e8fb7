/*
 * Stand-in for Vitamio's VideoView (io.vov.vitamio.widget), not the real library: Android's own
 * android.widget.VideoView, taking Vitamio's prepared and buffering listeners. Once the Android player is
 * prepared it is wrapped in a Vitamio MediaPlayer, its buffering updates are forwarded (and serve
 * getBufferPercentage), and the prepared listener is called.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/** 视频播放视图（替身，基于 android.widget.VideoView） */
public class VideoView extends android.widget.VideoView {

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private int mBufferPercentage;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				final MediaPlayer player = new MediaPlayer(mp);
				mBufferPercentage = 0;
				mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(android.media.MediaPlayer m, int percent) {
						mBufferPercentage = percent;
						if (mOnBufferingUpdateListener != null) {
							mOnBufferingUpdateListener.onBufferingUpdate(player, percent);
						}
					}
				});
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(player);
				}
			}
		});
	}

	/** 设置准备完成回调 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	/** 设置缓冲进度回调 */
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercentage;
	}
}
