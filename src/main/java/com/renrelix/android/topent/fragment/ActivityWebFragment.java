/*
 * Shows an activity list page in a WebView beneath a header with the current user's avatar, name,
 * gold and level. User info comes from the CurrentUser singleton in onCreate, and again when the
 * ACTIVITY_USER_INFO local broadcast arrives, which also redraws the header and reloads the page.
 * CHANGE_USER_INFO_BLOCK only opens a loading dialog, which the later ACTIVITY_USER_INFO broadcast
 * dismisses. Links whose URL contains "detail.aspx" open ActivityDetailWebFragment in a new
 * screen, and tapping the header while no user info is held opens the login screen.
 */
package com.renrelix.android.topent.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseWebViewClient;
import com.renrelix.android.topent.BaseWebViewFragment;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.entity.resp.MyInfoRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.TopEntOperateHelper;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 积分抽奖列表页面 / 竞拍活动列表页面
 *
 */
public class ActivityWebFragment extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Local broadcast action that tells this fragment CurrentUser now holds fresh info to show.
     */
    public static final String ACTIVITY_USER_INFO = "ACTIVITY_USER_INFO";

    private ImageView mUserAvatar; //头像
    private TextView mUserName;
    private TextView mUserMoneyLabel;
    private TextView mUserMoney;
    private TextView mUserLevelLabel;
    private TextView mUserLevel;

    private MyInfoRespEntity mMyInfo;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays registered longer than the
     * view does.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (RightSlidingFragment.CHANGE_USER_INFO_BLOCK.equals(intent.getAction()))
                TopEntOperateHelper.showLoadingProgress(getActivity());
            else if (ACTIVITY_USER_INFO.equals(intent.getAction())) {
                // Re-reads the info from CurrentUser, fills the header, closes the dialog and
                // reloads the page for the new user.
                mMyInfo = CurrentUser.getInstance().getMyInfoRespEntity();
                obtainUserInfo();
                TopEntOperateHelper.dismissProgressDialog();
                loadActivityWebUrl();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Helper.isNotNull(getActivity()) && Helper.isNotNull(((ActionBarActivity)getActivity()).getSupportActionBar()))
            ((ActionBarActivity) getActivity()).getSupportActionBar().hide(); //隐藏掉ActionBar

        // Info is cached only for a logged-in user; otherwise mMyInfo stays null and a header tap
        // leads to login.
        if (CurrentUser.getInstance().born())
            mMyInfo = CurrentUser.getInstance().getMyInfoRespEntity();

        registerLocalBroadCast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_web_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        loadActivityWebUrl();
    }

    @Override
    public void onDestroy() {
        unRegisterLocalBroadCast();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        ProjectHelper.disableViewDoubleClick(v); //间隔时间内防止多次点击
        // Only a null mMyInfo leads anywhere; for a logged-in user the tap does nothing beyond the
        // double-click guard.
        if (Helper.isNull(mMyInfo))
            ProjectHelper.switchToDetailActivity(getActivity(), UserToLoginFragment.class.getName(), null);
    }

    private void initView(View view) {
        mUserAvatar = (ImageView) view.findViewById(R.id.imv_user_avatar);
        mUserName = (TextView) view.findViewById(R.id.txv_user_name);
        mUserMoneyLabel = (TextView) view.findViewById(R.id.txv_user_money_label);
        mUserMoney = (TextView) view.findViewById(R.id.txv_user_money);
        mUserLevelLabel = (TextView) view.findViewById(R.id.txv_user_level_label);
        mUserLevel = (TextView) view.findViewById(R.id.txv_user_level);

        view.findViewById(R.id.rel_activity_my_info).setOnClickListener(this);
        // Fills the header if onCreate has already cached the user info.
        obtainUserInfo();
    }

    private void loadActivityWebUrl() {
        WebView webView = getmWebView();
        if (Helper.isNotNull(getArguments()) && Helper.isNotNull(webView)) {
            // A new client is set on every load, including reloads triggered by the broadcast.
            webView.setWebViewClient(new ActivityWebViewClient(getGlobalView(), getGlobalLoading(), getGlobalError(), getGlobalErrorHint()));
            HashMap<String, String> httpHeader = new HashMap<>();
            httpHeader.put("User-Agent1", ProjectHelper.getUserAgent1());
            webView.loadUrl(getArguments().getString("KEY_WEB_DETAIL_URL"), httpHeader);
        }
    }

    /**
     * 获取用户信息
     */
    private void obtainUserInfo() {
        // Returns early until both the info and the views exist. It is called from initView and
        // from the broadcast, so whichever of the two comes later fills the header.
        if (Helper.isNull(mMyInfo) || Helper.isNull(mUserAvatar) ||
                Helper.isNull(mUserName) || Helper.isNull(mUserMoney) || Helper.isNull(mUserLevel))
            return;

        mUserName.setVisibility(View.VISIBLE);
        mUserMoneyLabel.setVisibility(View.VISIBLE);
        mUserMoney.setVisibility(View.VISIBLE);
        mUserLevelLabel.setVisibility(View.VISIBLE);
        mUserLevel.setVisibility(View.VISIBLE);

        FinalBitmap fb = FinalBitmap.create(getActivity());
        fb.configLoadfailImage(R.drawable.ic_default_user_avatar);
        fb.display(mUserAvatar, CurrentUser.getInstance().getProfileImageUrl()); //头像

        mUserName.setText(CurrentUser.getInstance().getNickName()); //昵称
        mUserMoney.setText(String.valueOf(mMyInfo.getGold())); //金币
        // The level is shown with a "V" prefix, so level 3 reads "V3".
        mUserLevel.setText("V" + mMyInfo.getLevel()); //等级

    }

    private void registerLocalBroadCast() {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(RightSlidingFragment.CHANGE_USER_INFO_BLOCK);
        filter.addAction(ACTIVITY_USER_INFO);
        lm.registerReceiver(mReceiver, filter);
    }

    private void unRegisterLocalBroadCast() {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        lm.unregisterReceiver(mReceiver);
    }

    /**
     * 用于handle click操作链接
     */
    class ActivityWebViewClient extends BaseWebViewClient {

        public ActivityWebViewClient(View globalView, View globalLoading, View globalError, TextView globalErrorHint) {
            super(globalView, globalLoading, globalError, globalErrorHint);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The base client gets the first chance to handle the link.
            if (super.shouldOverrideUrlLoading(view, url))
                return true;

            String lowerCaseUrl = url.toLowerCase();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_WEB_DETAIL_URL", url);
            // True is returned in every case, so links that are not detail pages are never loaded
            // in this WebView.
            if (lowerCaseUrl.contains("detail.aspx"))  //活动详细页面
                ProjectHelper.switchToDetailActivity(getActivity(), ActivityDetailWebFragment.class.getName(), bundle);

            return true;
        }
    }
}
