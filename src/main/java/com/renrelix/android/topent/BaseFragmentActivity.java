/*
 * Runs detail-style screens without the sliding menu and adds a swipe-right-to-go-back gesture on
 * top of the shared base behaviour. onCreate builds a GestureDetector whose fling callback may
 * call onBackPressed. dispatchTouchEvent gives every touch to that detector first, and
 * setSwipeBackEnable sets the flag the callback reads.
 */
package com.renrelix.android.topent;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 不带侧滑菜单的Activity基类（详情、加载、视频播放等界面）
 * 公用的FinalBitmap、缩放视图的返回键处理与友盟统计来自BaseSlidingFragmentActivity；
 * 允许右滑返回时，向右滑过屏幕即按返回键处理（onBackPressed()）。
 */
public class BaseFragmentActivity extends BaseSlidingFragmentActivity {

	/** 是否允许右滑返回，默认允许 */
	private boolean mSwipeBackEnable = true;

	/** 识别右滑返回的手势 */
	private GestureDetector mSwipeBackDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSwipeBackDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 允许时，向右滑过屏幕三分之一以上且以横向为主，即返回
				if (!mSwipeBackEnable || e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// Example: on a window 1080 pixels wide the limit is 360, so a fling of 400 right
				// and 100 down goes back, while 400 right and 500 down does not.
				if (dx > getWindow().getDecorView().getWidth() / 3f && dx > Math.abs(e2.getY() - e1.getY())) {
					onBackPressed();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected boolean isSlidingMenuEnabled() {
		return false;
	}

	/**
	 * 触摸事件先交给右滑返回的手势识别，未返回时照常分发给各个View
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mSwipeBackDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}

	/**
	 * 设置是否允许右滑返回
	 *
	 * @param enable true 允许
	 */
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackEnable = enable;
	}
}
