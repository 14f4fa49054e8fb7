/*
 * Sets up the WebView inside the PullToRefreshWebView with id R.id.ptr_web_detail once the
 * fragment's view exists. It installs a BaseWebViewClient built from the BaseFragment overlay
 * views and a JavaScript bridge exposed as window.local_obj. Share callbacks from the page,
 * produced by BaseWebViewClient.JS_GET_SHARE_INFO, become a ShareHelper call. Any other callback
 * string goes to handlerJsCallBackData for subclasses to handle.
 */
package com.renrelix.android.topent;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.NetworkHelper;
import com.renrelix.android.topent.callback.ActivityInfoCallBackImpl;
import com.renrelix.android.topent.helper.ShareHelper;

public class BaseWebViewFragment extends BaseFragment {
	private PullToRefreshWebView mPullToRefreshWebView;
	private WebView mWebView;
	private static final String LOCAL_OBJ = "local_obj";

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// super runs first, so the overlay already exists when isShowGlobalLoading is true.
		// Otherwise the getGlobal* calls in initWebViewClient create it.
		super.onViewCreated(view, savedInstanceState);
		initWebView(view);
	}

	private void initWebView(View view) {
		mPullToRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.ptr_web_detail);
		mWebView = mPullToRefreshWebView.getRefreshableView();

		// When online the normal cache rules apply. When offline, cached copies are used even if
		// expired, and the network is tried only if nothing is cached.
		if (NetworkHelper.isNetworkAvailable(getActivity())) {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// WebSetting
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true); // 启用JS
		// Images stay blocked until BaseWebViewClient.onPageFinished unblocks them after a load
		// without errors.
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setHorizontalScrollBarEnabled(false);// 取消水平滚动条
		mWebView.setHorizontalScrollbarOverlay(false);
		// WebViewClient
		// 必须绑定，否则URL会跳转到系统自带的浏览器
		mWebView.setWebViewClient(initWebViewClient());
		// 设置JavaScript Interface
		setJsInterface(mWebView);
	}

	protected WebViewClient initWebViewClient() {
		// The getGlobal* accessors build the overlay if it is missing, so the client always gets
		// real overlay views, even when isShowGlobalLoading is false.
		return new BaseWebViewClient(getGlobalView(), getGlobalLoading(), getGlobalError(), getGlobalErrorHint());
	}

	protected void setJsInterface(WebView webView) {
		// The bridge name must match the window.local_obj call in JS_GET_SHARE_INFO, or share
		// callbacks never arrive.
		webView.addJavascriptInterface(new ShareActivityCallBack(), LOCAL_OBJ);
	}

	/**
	 * Does nothing by default; subclasses override it to handle non-share callbacks.
	 */
	protected void handlerJsCallBackData(String fData) {

	}

	public PullToRefreshWebView getmPullToRefreshWebView() {
		if (Helper.isNull(mPullToRefreshWebView)) {
			Log.e("TAG", "Web子页未调用initWebView初始化");
		}
		return mPullToRefreshWebView;
	}

	public WebView getmWebView() {
		if (Helper.isNull(mWebView)) {
			Log.e("TAG", "Web子页未调用initWebView初始化");
		}
		return mWebView;
	}

	public class ShareActivityCallBack implements ActivityInfoCallBackImpl {
		@Override
		@JavascriptInterface
		public void onJSCallback(String fData) {
			// Null or empty callback strings are ignored.
			if (Helper.isEmpty(fData)) {
				return;
			}
			Uri uri = Uri.parse(fData);

			String type = null;
			// Strings that parse as non-hierarchical URIs throw here, which leaves type null and
			// sends them to handlerJsCallBackData.
			try {
				type = uri.getQueryParameter("type");
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
			if (Helper.isNotEmpty(type) && type.toLowerCase().equals("share")) {
				String shareMessageField = null;
				String shareImageUrlField = null;
				try {
					// getQueryParameter decodes the values that encodeURIComponent encoded in the
					// page script. A missing field comes back as null.
					shareMessageField = uri.getQueryParameter("shareMessageField");
					shareImageUrlField = uri.getQueryParameter("shareImageUrlField");
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
				ShareHelper.shareToPlatform(getActivity(), shareMessageField, shareImageUrlField, 2);
				return;
			} else {
				handlerJsCallBackData(fData);
			}
		}
	}
}
