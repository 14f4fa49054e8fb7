/*
 * Passes scroll-direction events from a RefreshListView or ScrollStateWebView to the abstract
 * targetViewScrollUp and targetViewScrollDown hooks. It also lets subclasses show or hide the left
 * menu button on a HomeActivity host.
 */
package com.renrelix.android.topent;

import android.view.View;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.widget.RefreshListView;
import com.renrelix.android.topent.widget.ScrollStateWebView;

public abstract class BaseScrollStateFragment extends BaseFragment {
	
	
	protected void setScrollStateObserver(View view) {
		// Null views and views of other types are ignored. The two checks are independent, so a
		// view of both types would get both listeners.
		if (Helper.isNotNull(view)) {
			if (view instanceof RefreshListView) {
				((RefreshListView) view).setOnScrollStateChangedListener(mScrollStateChangedListener);
			} 
			if (view instanceof ScrollStateWebView) {
				((ScrollStateWebView) view).setWebScrollChangedListener(mWebScrollChangedListener);
			}
		}
	}

	private RefreshListView.OnScrollStateChangedListener mScrollStateChangedListener = new RefreshListView.OnScrollStateChangedListener() {

		@Override
		public void scrollStateChanged(int scrollState) {

			// State values other than SCROLL_UP and SCROLL_DOWN are ignored.
			switch (scrollState) {
			case RefreshListView.SCROLL_UP: // 列表向上滚动
				targetViewScrollUp();
				break;
			case RefreshListView.SCROLL_DOWN: // 列表向下滚动
				targetViewScrollDown();
				break;
			}
		}
	};

	private ScrollStateWebView.OnWebScrollChangedListener mWebScrollChangedListener = new ScrollStateWebView.OnWebScrollChangedListener() {
		@Override
		public void scrollStateChanged(int scrollState) {
			// Uses the same mapping as the list listener, so list and web scrolling drive the same
			// hooks.
			switch (scrollState) {
			case ScrollStateWebView.SCROLL_DOWN:
				targetViewScrollDown();
				break;
			case ScrollStateWebView.SCROLL_UP:
				targetViewScrollUp();
				break;
			}
		}
	};

	public abstract void targetViewScrollUp();

	public abstract void targetViewScrollDown();
	
	/**
	 * 为了有隐藏效果 现在都要通知MainActivity
	 */
	protected void hideLeftMenuButton() {
		// getMainActivity returns null when the host is not a HomeActivity or the fragment is
		// detached; in that case the call is skipped.
		HomeActivity mainActivity = getMainActivity();
		if (Helper.isNotNull(mainActivity)) {
			mainActivity.changeLeftMenuButtonVisiable(false);
		}
	}
	
	/**
	 * 和hide对应
	 */
	protected void showLeftMenuButton() {
		HomeActivity mainActivity = getMainActivity();
		if (Helper.isNotNull(mainActivity)) {
			mainActivity.changeLeftMenuButtonVisiable(true);
		}
	}

}
