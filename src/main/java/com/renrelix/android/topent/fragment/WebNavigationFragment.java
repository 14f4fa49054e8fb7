/*
 * Shows a web page with its own back, forward and refresh buttons. onViewCreated loads the URL
 * from the KEY_WEB_DETAIL_URL argument into the WebView provided by BaseWebViewFragment, adding a
 * User-Agent1 request header. The buttons, routed through onClick, move through that WebView's
 * history or reload it.
 */
package com.renrelix.android.topent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseWebViewFragment;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.helper.ProjectHelper;

import java.util.HashMap;

/**
 * Description:自制的网页导航
 */
public class WebNavigationFragment extends BaseWebViewFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_web_navigation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class runs first, and the WebView is read only afterwards; when either it or
        // the arguments are null, no page is loaded.
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        WebView webView = getmWebView();
        if (Helper.isNotNull(getArguments()) && Helper.isNotNull(webView)) {
            HashMap<String, String> httpHeader = new HashMap<>();
            // The map adds this header to the loadUrl request alongside the WebView's usual ones.
            httpHeader.put("User-Agent1", "2");
            webView.loadUrl(getArguments().getString("KEY_WEB_DETAIL_URL"), httpHeader);
        }
    }

    @Override
    public void onClick(View view) {
        ProjectHelper.disableViewDoubleClick(view);
        switch (view.getId()) {
            case R.id.imv_web_navigation_back:
                performBack();
                break;
            case R.id.imv_web_navigation_forward:
                performForward();
                break;
            case R.id.imv_web_navigation_refresh:
                performRefresh();
                break;
        }
    }

    /**
     * After the base class's reload step, the current page is reloaded when a WebView exists.
     */
    @Override
    public void globalReload() {
        super.globalReload();
        if (Helper.isNotNull(getmWebView())) {
            getmWebView().reload();
        }
    }

    /**
     * The fragment itself listens to all three buttons, so onClick tells them apart by view id.
     */
    private void initView(View view) {
        ImageView backBtn = (ImageView) view.findViewById(R.id.imv_web_navigation_back);
        ImageView forwardBtn = (ImageView) view.findViewById(R.id.imv_web_navigation_forward);
        ImageView refreshBtn = (ImageView) view.findViewById(R.id.imv_web_navigation_refresh);
        backBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
    }

    private void performRefresh() {
        if (Helper.isNotNull(getmWebView())) {
            getmWebView().reload();
        }
    }

    /**
     * With no WebView or nothing to go forward to, a short toast is shown instead; performBack
     * does the same when going back is not possible.
     */
    private void performForward() {
        WebView webView = getmWebView();
        if (Helper.isNotNull(webView) && webView.canGoForward()) {
            webView.goForward();
        } else {
            Toast.makeText(getActivity(), R.string.hint_web_navigation_forward_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void performBack() {
        WebView webView = getmWebView();
        if (Helper.isNotNull(webView) && webView.canGoBack()) {
            webView.goBack();
        } else {
            Toast.makeText(getActivity(), R.string.hint_web_navigation_back_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
