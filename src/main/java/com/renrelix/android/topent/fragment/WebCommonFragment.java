/*
 * Shows a general web page in a BaseWebViewFragment using the shared common_web_detail layout,
 * driven entirely by its arguments. onCreate sets the action bar title from KEY_ACTION_BAR_TITLE
 * when the host is a BaseFragmentActivity. onViewCreated loads KEY_WEB_DETAIL_URL with an extra
 * User-Agent1 header. The load runs only after super.onViewCreated returns, and is skipped if
 * getmWebView() still yields null.
 */
package com.renrelix.android.topent.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.BaseWebViewFragment;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.helper.ProjectHelper;

import java.util.HashMap;

/**
 * 通用网页（意见反馈、等级帮助等）
 * 参数：KEY_WEB_DETAIL_URL 网页地址，KEY_ACTION_BAR_TITLE 标题栏文字（可无）。
 */
public class WebCommonFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置标题栏文字
        Bundle args = getArguments();
        // Missing arguments, an empty title, or a host that is not a BaseFragmentActivity all
        // leave the existing title untouched.
        if (Helper.isNotNull(args) && Helper.isNotEmpty(args.getString("KEY_ACTION_BAR_TITLE"))
                && getActivity() instanceof BaseFragmentActivity) {
            ActionBar actionBar = ((BaseFragmentActivity) getActivity()).getSupportActionBar();
            if (Helper.isNotNull(actionBar)) {
                actionBar.setTitle(args.getString("KEY_ACTION_BAR_TITLE"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 使用共用布局
        return inflater.inflate(R.layout.common_web_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView webView = getmWebView();
        Bundle args = getArguments();
        // Nothing loads when the arguments, the web view or the URL is missing, so the page stays
        // blank instead of failing.
        if (Helper.isNotNull(args) && Helper.isNotNull(webView)
                && Helper.isNotEmpty(args.getString("KEY_WEB_DETAIL_URL"))) {
            HashMap<String, String> httpHeader = new HashMap<String, String>();
            // The header name is User-Agent1, an extra header sent alongside the normal User-Agent
            // rather than replacing it.
            httpHeader.put("User-Agent1", ProjectHelper.getUserAgent1());
            webView.loadUrl(args.getString("KEY_WEB_DETAIL_URL"), httpHeader);
        }
    }

    @Override
    public void globalReload() {
        super.globalReload();
        if (Helper.isNotNull(getmWebView())) {
            getmWebView().reload();
        }
    }
}
