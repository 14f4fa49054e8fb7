/*
 * Small working replacement of SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), written from the app's
 * calls; not the original library. A ViewGroup holding a content view above a left menu and a right
 * (secondary) menu. Opening a menu shows it and shifts the content sideways so that 60dp of the content
 * stays visible (no animation). A horizontal swipe opens/closes the menus as the touch mode allows
 * (0, TOUCHMODE_MARGIN: swipe starting within 48dp of an edge; 2, TOUCHMODE_NONE: no swipe to open; the
 * app passes only these two); while a menu is open, a tap or swipe on the visible content closes it.
 * OnOpenListener is called when the left menu opens, OnOpenedListener when either menu has opened.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/** 左右侧滑菜单 */
public class SlidingMenu extends ViewGroup {
	/** 从边缘滑动打开（另一个取值 2 为不能滑动打开） */
	private static final int TOUCHMODE_MARGIN = 0;

	private static final int STATE_CONTENT = 0;
	private static final int STATE_MENU = 1;
	private static final int STATE_SECONDARY = 2;

	/** 左侧菜单打开时回调 */
	public interface OnOpenListener {
		void onOpen();
	}

	/** 菜单打开完成时回调 */
	public interface OnOpenedListener {
		void onOpened();
	}

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;
	private int mState = STATE_CONTENT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;

	private final int mTouchSlop;
	private final int mMarginThreshold;
	private final int mContentVisibleWidth;
	private float mDownX;
	private float mDownY;
	private boolean mTracking;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginThreshold = (int) (48 * density);
		mContentVisibleWidth = (int) (60 * density);
	}

	/** 设置内容 view */
	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view);
	}

	/** 设置左侧菜单 view */
	public void setMenu(View view) {
		mMenu = replaceMenu(mMenu, view);
		updateMenuVisibility();
	}

	/** 设置右侧菜单 view */
	public void setSecondaryMenu(View view) {
		mSecondaryMenu = replaceMenu(mSecondaryMenu, view);
		updateMenuVisibility();
	}

	/** 显示左侧菜单 */
	public void showMenu() {
		if (mMenu != null) {
			setState(STATE_MENU);
		}
	}

	/** 显示右侧菜单 */
	public void showSecondaryMenu() {
		if (mSecondaryMenu != null) {
			setState(STATE_SECONDARY);
		}
	}

	/** 显示内容（关闭菜单） */
	public void showContent() {
		setState(STATE_CONTENT);
	}

	/** 菜单打开时关闭，否则打开左侧菜单 */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** 是否有菜单打开 */
	public boolean isMenuShowing() {
		return mState != STATE_CONTENT;
	}

	/** 设置内容上的滑动方式：0（TOUCHMODE_MARGIN）或 2（TOUCHMODE_NONE） */
	public void setTouchModeAbove(int touchMode) {
		// Any value is stored without a check, unlike SlidingMenu, which throws
		// IllegalStateException for a mode other than TOUCHMODE_FULLSCREEN, TOUCHMODE_MARGIN or
		// TOUCHMODE_NONE. Here canTrack compares only with 0, so every other value,
		// TOUCHMODE_FULLSCREEN (1) included, acts like TOUCHMODE_NONE: no swipe opens a menu,
		// though a swipe on the content still closes an open one.
		mTouchModeAbove = touchMode;
	}

	/** 设置左侧菜单打开监听 */
	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	/** 设置菜单打开完成监听 */
	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	private View replaceMenu(View old, View view) {
		if (old != null) {
			removeView(old);
		}
		addView(view, 0);
		return view;
	}

	private void setState(int state) {
		if (mState == state) {
			return;
		}
		mState = state;
		updateMenuVisibility();
		if (mContent != null) {
			mContent.offsetLeftAndRight(contentOffset() - mContent.getLeft());
			invalidate();
		}
		if (state == STATE_MENU && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		if (state != STATE_CONTENT && mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	private void updateMenuVisibility() {
		if (mMenu != null) {
			mMenu.setVisibility(mState == STATE_MENU ? VISIBLE : INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(mState == STATE_SECONDARY ? VISIBLE : INVISIBLE);
		}
	}

	private int menuWidth(int width) {
		return Math.max(width - mContentVisibleWidth, width / 2);
	}

	private int contentOffset() {
		int menuWidth = menuWidth(getWidth());
		return mState == STATE_MENU ? menuWidth : mState == STATE_SECONDARY ? -menuWidth : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidthSpec = MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mMenu != null) {
			mMenu.measure(menuWidthSpec, heightSpec);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.measure(menuWidthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = menuWidth(width);
		if (mMenu != null) {
			mMenu.layout(0, 0, menuWidth, height);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.layout(width - menuWidth, 0, width, height);
		}
		if (mContent != null) {
			int offset = contentOffset();
			mContent.layout(offset, 0, offset + width, height);
		}
	}

	/** 触点是否落在（移开后）仍可见的内容上 */
	private boolean isOnContent(float x) {
		int offset = contentOffset();
		return x >= Math.max(offset, 0) && x < Math.min(offset + getWidth(), getWidth());
	}

	/** 按下的位置能否开始滑动 */
	private boolean canTrack(float x) {
		if (isMenuShowing()) {
			return isOnContent(x);
		}
		return mTouchModeAbove == TOUCHMODE_MARGIN && (x < mMarginThreshold || x > getWidth() - mMarginThreshold);
	}

	/** 按下：记录位置，判断能否开始滑动 */
	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mTracking = canTrack(mDownX);
	}

	private boolean isDragStart(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// 菜单打开时，内容区的触摸由本 view 处理（点击关闭菜单）
			return isMenuShowing() && mTracking;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && isDragStart(ev)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mDragging && isDragStart(ev)) {
				mDragging = true;
			}
			return mTracking;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				if (mDragging) {
					onSwipe(ev.getX() - mDownX);
				} else if (isMenuShowing()) {
					showContent();
				}
			}
			mTracking = false;
			return true;
		default:
			mTracking = false;
			return true;
		}
	}

	/** 向右滑（dx > 0）打开左菜单或关闭右菜单，向左滑相反 */
	private void onSwipe(float dx) {
		if (dx > 0) {
			if (mState == STATE_SECONDARY) {
				showContent();
			} else if (mState == STATE_CONTENT) {
				showMenu();
			}
		} else {
			if (mState == STATE_MENU) {
				showContent();
			} else if (mState == STATE_CONTENT) {
				showSecondaryMenu();
			}
		}
	}
}
