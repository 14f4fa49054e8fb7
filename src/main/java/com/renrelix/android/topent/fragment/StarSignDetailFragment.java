/*
 * Shows a star-sign page in the shared web layout, switched from a list drop-down in the action
 * bar. onCreate fills the drop-down from the Chinese sign names and registers this fragment as its
 * listener. Each selection loads the web page for the matching English name and keeps the Chinese
 * name. onDestroy sends that name in a local broadcast.
 */
package com.renrelix.android.topent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.BaseWebViewFragment;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.constant.ProjectConstant;
import com.renrelix.android.topent.helper.ProjectHelper;

import java.util.HashMap;

/**
 * StarSignDetailFragment
 */
public class StarSignDetailFragment extends BaseWebViewFragment implements ActionBar.OnNavigationListener {

    /**
     * The Chinese name of the last selected sign; it stays null until a selection arrives.
     */
    private String mStarSign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Helper.isNotNull(getActivity()) && Helper.isNotNull(((BaseFragmentActivity) getActivity()).getSupportActionBar())) {
            ActionBar actionBar = ((BaseFragmentActivity) getActivity()).getSupportActionBar();

            // The adapter lists starsign_zh, and selection reuses the same position in
            // starsign_en, so both arrays must share length and order; position 2 picks the third
            // entry of each.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.starsign_zh, R.layout.spinner_text_color);

            actionBar.setTitle(R.string.title_startsign);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(adapter, this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        String[] starSignEns = getResources().getStringArray(R.array.starsign_en);
        String starSignEn = starSignEns[position];

        String[] starSignZhs = getResources().getStringArray(R.array.starsign_zh);
        mStarSign = starSignZhs[position];

        // If the WebView doesn't exist yet, the selection only records mStarSign.
        if (Helper.isNotNull(getmWebView())) {
            // 设置WebView User-Agent
            HashMap<String, String> httpHeader = new HashMap<String, String>();
            // "User-Agent1" is a custom header, not the standard User-Agent.
            httpHeader.put("User-Agent1", ProjectHelper.getUserAgent1());

            // The page URL is STARSIGN_URL with the English sign name appended.
            getmWebView().loadUrl(ProjectConstant.Url.STARSIGN_URL + starSignEn, httpHeader);
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 使用共用布局
        return inflater.inflate(R.layout.common_web_detail, container, false);
    }

    @Override
    public void onDestroy() {
        Intent intent = new Intent();
        // The broadcast carries the last chosen Chinese name, or null if none was selected.
        intent.putExtra("KEY_STAR_SIGN", mStarSign);
        intent.setAction("CHANGE_STARSIGN_INFO");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        super.onDestroy();
    }
}
