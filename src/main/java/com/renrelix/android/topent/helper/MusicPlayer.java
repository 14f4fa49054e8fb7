/*
 * Streams audio from a URL with MediaPlayer and mirrors playback progress on a SeekBar.
 * playMusicByUrl creates the player once and prepares it asynchronously. mIsPrepared blocks start,
 * pause and stop until onPrepared fires, and mIsStartOnPrepared records whether playback should
 * begin then, so a play or pause issued while buffering takes effect at preparation. A Timer task
 * copies the play position to the seek bar once a second through the activity's UI thread, and
 * buffering updates go to the secondary progress. destroy stops and releases the player and
 * cancels the timer.
 */
package com.renrelix.android.topent.helper;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐在线播放辅助类
 *
 */
public class MusicPlayer implements OnBufferingUpdateListener,
			OnCompletionListener, OnPreparedListener, OnErrorListener {
	 
	 /**
	  * 媒体播放器
	  */
	 private MediaPlayer mMediaPlayer;
	 
	 /**
	  * 计时器
	  */
	 private Timer mTimer;
	 
	 /**
	  *	宿主活动
	  */
	 private Activity mActivity;
	 /**
	  * 音频播放进度条
	  */
	 private SeekBar mSkbProgress;
	 /**
	  * 媒体源是否已缓冲完成（缓冲中不能播放、暂停、停止或取时长）
	  */
	 private boolean mIsPrepared;
	 /**
	  * 缓冲完成后是否开始播放（缓冲中暂停时为false）
	  */
	 private boolean mIsStartOnPrepared;

	 /**
	  * 获取媒体播放器（缓冲完成前为null）
	  * @return
	  */
	 public MediaPlayer getMediaPlayer() {
		// Returning null while buffering keeps callers from calling player methods that need a
		// prepared state.
		return mIsPrepared ? mMediaPlayer : null;
	 }
	 
	 /**
	  * 音乐播放辅助类构造
	  * @param activityHost	宿主活动
	  * @param skbProgress	音频播放进度条
	  */
	 public MusicPlayer(Activity activityHost, SeekBar skbProgress) {
	   mActivity = activityHost;
	   mSkbProgress = skbProgress;
	 }

	 /**
	  * 播放音乐
	  */
	 public void playMusic() {	  
		 // The player exists only after playMusicByUrl has run once. Before that, mMediaPlayer is
		 // null. While it is still buffering, onPrepared starts it.
		 mIsStartOnPrepared = true;
		 if (mIsPrepared) {
			 mMediaPlayer.start();
		 }
	 }
	  
	 /**
	  * 根据音乐数据源播放音乐
	  * @param musicUrl 音频源链接
	  */
	 public void playMusicByUrl(String musicUrl) {
		 // While a player exists, musicUrl is ignored and playback just resumes. A new URL takes
		 // effect only after destroy or onError has cleared mMediaPlayer.
		 if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mIsPrepared = false;
			mIsStartOnPrepared = true;
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			try {
				//播放Url指定的音乐
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(musicUrl);
				// prepareAsync() buffers in the background; onPrepared starts playback.
				mMediaPlayer.prepareAsync();//缓冲
		 	} catch (IllegalArgumentException e) {
		 		e.printStackTrace();
		 		// onError releases the player and clears the field, and the return skips
		 		// scheduling the progress timer.
		 		onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		 		return;
		 	} catch (IllegalStateException e) {
				e.printStackTrace();
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			}

		 }else {
			 playMusic();
		 }

		 // Each call schedules one more task on the shared Timer, starting at once and repeating
		 // every 1000 ms.
		 obtainTimer().schedule(obtainTimeTask(), 0, 1000);

	 }
	 
	 /**
	  * 暂停播放器
	  */
	 public void pause() {
		 if (mMediaPlayer != null) {
			 // Pausing while buffering clears the flag, so onPrepared will not start playback.
			 mIsStartOnPrepared = false;
			 if (mIsPrepared) {
				 mMediaPlayer.pause();
			 }
		 }
	 }
	 
	 /**
	  * 释放并销毁媒体播放器和计时器
	  */
	 public void destroy() {
		 if (mMediaPlayer != null) {
			 // stop is only called on a prepared player, so a player that is still buffering is
			 // released directly.
			 if (mIsPrepared) {
				 mMediaPlayer.stop();
			 }
			 mMediaPlayer.release();
			 mMediaPlayer = null;
		 }
		 if (mTimer != null) {
			 // A cancelled Timer accepts no new tasks, so it is nulled here and obtainTimer
			 // creates a fresh one on the next play.
			 mTimer.cancel();
			 mTimer = null;
		 }
	 }
	 
	 /**
	  * 媒体源准备完成后开始播放
	  */
	 @Override
	 public void onPrepared(MediaPlayer mediaPlayer) {
	 	mIsPrepared = true;
	 	if (mIsStartOnPrepared) {
	 		mediaPlayer.start();
	 	}
	 }
	 
	 /**
	  * 媒体源出错（无法打开或缓冲失败）：释放播放器，下次播放时重新创建
	  */
	 @Override
	 public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		 // The field is cleared only when the failing player is the current one. Returning true
		 // marks the error as handled, so MediaPlayer does not go on to call onCompletion.
		 if (mMediaPlayer == mediaPlayer) {
			 mMediaPlayer = null;
		 }
		 mediaPlayer.release();
		 return true;
	 }

	 /**
	  * 媒体源播放结束
	  */
	 @Override
	 public void onCompletion(MediaPlayer mediaPlayer) {
	  
	 }
	 
	 /**
	  * 缓冲进度更新，显示为进度条的第二进度
	  */
	 @Override
	 public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingProgress) {
		// bufferingProgress is a percentage and is passed to the seek bar unchanged.
		mSkbProgress.setSecondaryProgress(bufferingProgress);
	 }
	 
	 /**
	  * 音乐播放任务
	  */
	 private TimerTask obtainTimeTask() {
		TimerTask timerTask = new TimerTask()
		  {
			@Override
			public void run() {
				// This task runs on the Timer thread. It skips updates while the user is pressing
				// the seek bar, so a drag in progress is not overwritten.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()
					&& !mSkbProgress.isPressed()) {
					int position = mMediaPlayer.getCurrentPosition();
					int duration = mMediaPlayer.getDuration();
					if (mActivity != null && duration > 0) {
						// The position is scaled to the bar range. For example, max 100, position
						// 30000 ms and duration 120000 ms give 100*30000/120000 = 25.
						final long pos = mSkbProgress.getMax() * position/ duration;
					    mActivity.runOnUiThread(new Runnable() {
				    		public void run()
				    		{
				    			mSkbProgress.setProgress((int) pos);
				    		}
				    	});
				    }
				}
		    }
		};
		return timerTask;
	 }
	
	 /**
	  * 计时器
	  * @return
	  */
	 private Timer obtainTimer() {
		// The Timer is created on first use and reused by every later playMusicByUrl call until
		// destroy.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		
		return mTimer;
	 }
}
