/*
 * Handles navigation and load state for a WebView whose overlay views are passed in from outside.
 * shouldOverrideUrlLoading catches two kinds of link. A login=alertclient query shows a login hint
 * and opens UserToLoginFragment. A type=share link with a shareTo value runs JS_GET_SHARE_INFO,
 * which reads the page's share fields and sends them back through window.local_obj. onPageStarted
 * clears the error flag and onReceivedError sets it. onPageFinished uses the flag, or a not-found
 * page title, to choose between the error layout and hiding the overlay.
 */
package com.renrelix.android.topent;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.ToastHelper;
import com.renrelix.android.topent.app.TopEntApplication;
import com.renrelix.android.topent.fragment.UserToLoginFragment;
import com.renrelix.android.topent.helper.ProjectHelper;

public class BaseWebViewClient extends WebViewClient {
	
	/**
	 * %s receives the escaped shareto value inside a single-quoted JS string. The page must
	 * contain ShareMessageField and ShareImageUrlField elements; their values are URL-encoded.
	 */
	public static final String JS_GET_SHARE_INFO = "javascript:window.local_obj.onJSCallback('http://a.b/c.d?type=share&shareto=%s&shareMessageField='+encodeURIComponent(document.getElementById('ShareMessageField').value)+'&shareImageUrlField='+encodeURIComponent(document.getElementById('ShareImageUrlField').value));";

	// internal states
	private boolean mIsReceivedError;

	// ui
	private View mGlobalView;
	private View mGlobalLoading;
	private View mGlobalError;
	private TextView mGlobalErrorHint;

	public BaseWebViewClient(View globalView, View globalLoading, View globalError, TextView globalErrorHint) {
		this.mGlobalView = globalView;
		this.mGlobalLoading = globalLoading;
		this.mGlobalError = globalError;
		this.mGlobalErrorHint = globalErrorHint;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The default of true stops WebView navigation for the login and share links handled
		// below.
		boolean hasOverrided = true;
		Uri uri = Uri.parse(url);
		String alertclient = null;
		// getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs such as
		// mailto:. The exception is caught, so such links leave both values null and fall through
		// to super.
		try {
			alertclient = uri.getQueryParameter("login");
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
		if (Helper.isNotEmpty(alertclient) && alertclient.toLowerCase().equals("alertclient")) {
			ToastHelper.showToast(R.string.hint_login_first);
			ProjectHelper.switchToDetailActivity(view.getContext(), UserToLoginFragment.class.getName(), null);
		} else {
			String type = null;
			String shareto = null;
			try {
				type = uri.getQueryParameter("type");
				shareto = uri.getQueryParameter("shareTo");
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
			if (Helper.isNotEmpty(type) && Helper.isNotEmpty(shareto) && type.toLowerCase().equals("share")) {
				// 触发页面中JS的分享,得到分享的文字和图片URL回调到window.local_obj分享到第三方平台
				view.loadUrl(String.format(JS_GET_SHARE_INFO, escapeJsString(shareto)));
			} else {
				hasOverrided = super.shouldOverrideUrlLoading(view, url);
			}
		}
		return hasOverrided;
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// 每次加载(含重试)重新判断是否出错
		mIsReceivedError = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (mIsReceivedError || isWebViewTitleFindErrorPager(view)) {
			// 显示错误视图
			showErrorView();
		} else {
			// 下面这行代码作用是让WebView显示图片。
			view.getSettings().setBlockNetworkImage(false);
			// 让WebView获取焦点，否则软键盘不能输入。
			if (Build.VERSION.SDK_INT < 11) {
				view.requestFocus();
				view.requestFocusFromTouch();
			}
			// 隐藏GlobalLoading
			if (Helper.isNotNull(mGlobalView)) {
				// GONE hides the whole overlay, loading and error children included.
				mGlobalView.setVisibility(View.GONE);
			}
		}
	}

	// fire error, return to the retry page
	private void showErrorView() {
		// Only the children change here. If the overlay root was hidden by an earlier successful
		// page, this error layout stays out of sight. The three views must be non-null.
		mGlobalLoading.setVisibility(View.GONE);
		mGlobalError.setVisibility(View.VISIBLE);
		mGlobalErrorHint.setText(R.string.hint_empty_data);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		mIsReceivedError = true;
	}

	/**
	 * 没有找到页面也应该显示错误页面
	 */
	private boolean isWebViewTitleFindErrorPager(WebView view) {
		// A null view, or a title equal to R.string.error_page_not_found, counts as an error page.
		return Helper.isNull(view)
				|| TopEntApplication.getInstance().getString(R.string.error_page_not_found).equals(view.getTitle());
	}

}
