/*
 * Stand-in for Vitamio's MediaPlayer (io.vov.vitamio), not the real library: wraps the
 * android.media.MediaPlayer of the stand-in VideoView, with Vitamio's listener interfaces.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;

/** 媒体播放器（替身，包装 android.media.MediaPlayer） */
public class MediaPlayer {

	private final android.media.MediaPlayer mPlayer;

	public MediaPlayer(android.media.MediaPlayer player) {
		mPlayer = player;
	}

	/** 设置播放速度，1.0 为正常速度（非 0 速度会开始播放） */
	public void setPlaybackSpeed(float speed) {
		mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}

	/** 准备完成回调 */
	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	/** 缓冲进度回调 */
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}
}
