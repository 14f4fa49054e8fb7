/*
 * Runs the third-party login screen. Tapping Sina Weibo or QZone asks ShareSDK to authorize that
 * platform, while the Tencent button logs in through CurrentUser's Tencent instance with
 * LoginUiListener. Each successful authorization becomes a gact 166 login request whose extra
 * names the platform, and the reply comes back to this fragment in onResponseSuccess or
 * onResponseError. When CurrentUser.born accepts the reply, the platform is saved to preferences,
 * a CHANGE_USER_INFO_BLOCK local broadcast is sent and the hosting activity finishes. A
 * KEY_PERFORM_CLICK_TENCENT argument starts the Tencent login as soon as the view is built.
 */
package com.renrelix.android.topent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.helper.RequestUtils;
import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.fw2.utils.ToastHelper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.constant.ProjectConstant;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.LoginReqEntity;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.RemoteConfigHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录并跳转
 *
 */
public class UserToLoginFragment extends BaseFragment {

    /**
     * Log tag shared by every error logged in this fragment.
     */
    private static final String LOGIN_ERROR_STRING = "LOGIN_ERROR_STRING";

    /**
     * Read from the fragment arguments in onViewCreated; when true, initUI clicks the Tencent
     * button itself.
     */
    private boolean mPerformClickTencent;
    /**
     * ShareSDK platforms, each fetched by its getter on first use and then reused for the life of
     * this fragment.
     */
    private Platform mSinaSharePlatform;
    private Platform mTencentSharePlatform;
    private Platform mQZoneSharePlatform;
    /**
     * Handles the four buttons wired in initUI; the Sina and QQ buttons attach
     * mPlatformActionListener before authorize(), so the authorization result comes back to this
     * fragment.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProjectHelper.disableViewDoubleClick(v);
            switch (v.getId()) {
                case R.id.txv_login_sina:
                    getSinaSharePlatform().setPlatformActionListener(mPlatformActionListener);
                    getSinaSharePlatform().authorize();
                    break;
                case R.id.txv_login_qq:
                    getQZoneSharePlatform().setPlatformActionListener(mPlatformActionListener);
                    getQZoneSharePlatform().authorize();
                    break;
                case R.id.txv_login_tencent:
                    // Any earlier Tencent session is logged out before a new login with scope
                    // "all" starts; LoginUiListener receives the result.
                    CurrentUser.getTencentInstance().logout(getActivity());
                    CurrentUser.getTencentInstance().login(getActivity(), "all", new LoginUiListener());
                    break;
                case R.id.txv_accept_agreement:
                    // Opens the user terms in WebNavigationFragment, which reads the URL from this
                    // same KEY_WEB_DETAIL_URL key.
                    Bundle b = new Bundle();
                    b.putString("KEY_WEB_DETAIL_URL", ProjectConstant.Url.USER_TERM);
                    ProjectHelper.switchToDetailActivity(getActivity(), WebNavigationFragment.class.getName(), b);
                    break;

            }
        }
    };
    /**
     * Receives ShareSDK authorization results for the Sina and QZone buttons; only onComplete acts
     * on them.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onComplete(final Platform platform, int action, HashMap<String, Object> result) {
            // A null platform is only logged, and no login request is made.
            if (Helper.isNull(platform)) {
                Log.e(LOGIN_ERROR_STRING, "platform can't be null");
            } else if (Helper.isNotNull(getActivity())) {
                // The callback can arrive after the fragment has been detached; then nothing is sent.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread puts the toast on the main thread, whichever thread
                        // delivers this callback.
                        ToastHelper.showToast(R.string.hint_login_success);
                    }
                });
                // The login request is built from the credentials ShareSDK keeps in the platform's
                // PlatformDb.
                requestUserLogin(platform.getDb());
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_to_login, container, false);
    }

    /**
     * The host must be a BaseFragmentActivity, whose action bar is hidden here; any other host
     * makes the cast throw ClassCastException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseFragmentActivity) getActivity()).getSupportActionBar().hide();
        ProjectHelper.setViewBackgroundDrawable(view, RemoteConfigHelper.getBackgroundImageDrawable());
        // Must be read before initUI, which uses it to decide whether to click the Tencent button
        // automatically.
        mPerformClickTencent = getPerformClickTencent();
        initUI(view);
    }

    /**
     * Content is treated as the login reply only when the base handler returns false; this method
     * returns true in every case.
     */
    @Override
    public boolean onResponseSuccess(int gact, String content, Object... extras) {
        if (!super.onResponseSuccess(gact, content, extras)) {
            // born() parses the server content into the current user. A false result is logged
            // and shown as a failed login; the screen stays open.
            boolean isLoginSuccess = CurrentUser.getInstance().born(content);
            if (!isLoginSuccess) {
                Log.e(LOGIN_ERROR_STRING, "post failed,please check out!");
                ToastHelper.showToast("登陆失败");
                return true;
            }
            try {
                // Saves the first extra as the current platform. The requests in this class pass
                // SinaWeibo.NAME, TencentWeibo.NAME or QZone.NAME there, so a login through the
                // Tencent button stores QZone.NAME. With no extras, extras[0] throws
                // ArrayIndexOutOfBoundsException, which is caught, and the login still completes.
                PreferencesHelper.getInstance().putString("KEY_CURRENT_USER_PLATFORM", String.valueOf(extras[0]));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightSlidingFragment.CHANGE_USER_INFO_BLOCK));
            getActivity().finish();
        }
        return true;
    }

    /**
     * Every error reply shows the same failure toast as a rejected login and returns true; the
     * screen stays open.
     */
    @Override
    public boolean onResponseError(int gact, String response, VolleyError error, Object... extras) {
        ToastHelper.showToast("登陆失败");
        return true;
    }

    /**
     * Listeners are set before the optional performClick, so an automatic Tencent click reaches
     * mClickListener.
     */
    private void initUI(View view) {
        TextView txvCurrentVersion = (TextView) view.findViewById(R.id.txv_current_version);
        TextView txvLoginSina = (TextView) view.findViewById(R.id.txv_login_sina);
        TextView txvLoginQQ = (TextView) view.findViewById(R.id.txv_login_qq);
        TextView txvLoginTencent = (TextView) view.findViewById(R.id.txv_login_tencent);
        TextView txvAccept = (TextView) view.findViewById(R.id.txv_accept_agreement);
        txvLoginSina.setOnClickListener(mClickListener);
        txvLoginQQ.setOnClickListener(mClickListener);
        txvLoginTencent.setOnClickListener(mClickListener);
        txvAccept.setOnClickListener(mClickListener);
        if (mPerformClickTencent) {
            txvLoginTencent.performClick();
        }
        // The app's version name fills the placeholder in model_current_version.
        txvCurrentVersion.setText(getString(R.string.model_current_version, AppHelper.getCurrentVersionName()));
    }

    /**
     * Handles the Tencent login result. The openid, expires_in and access_token from the JSON
     * reply are saved to preferences and sent as a login request. That request uses 2 as the first
     * LoginReqEntity value, the same value requestUserLogin uses for QZone, and it is tagged
     * QZone.NAME.
     */
    private class LoginUiListener implements IUiListener {

        @Override
        public void onComplete(JSONObject response) {
            if (!Helper.isNull(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastHelper.showToast(R.string.hint_auth_success_to_login);
                    }
                });
                // optString does not throw for a missing key, so a partial reply is still saved
                // and sent.
                String openid = response.optString("openid");
                String expiresIn = response.optString("expires_in");
                String accessToken = response.optString("access_token");
                PreferencesHelper.getInstance().putString("tencent_open_id", openid);
                PreferencesHelper.getInstance().putString("tencent_expires_in", expiresIn);
                PreferencesHelper.getInstance().putString("tencent_access_token", accessToken);
                // 发起登录请求
                RequestEntity entity = new RequestEntity.Builder()
                        .setGact(166)
                        .setRequestHeader(RequestHelper.getUserAgent1())
                        .setUrl("https://login.service.example/gact.aspx")
                        .setRequestParams(ProjectData.getRequestLogin(new LoginReqEntity(2, openid, expiresIn, accessToken)))
                        .getRequestEntity();
                RequestHelper.get(entity, UserToLoginFragment.this, QZone.NAME);
            }
        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 根据授权平台向服务器发起登录请求
     */
    private void requestUserLogin(PlatformDb db) {
        // A null db is only logged. Otherwise the platform name picks the LoginReqEntity:
        // TencentWeibo uses 3 with the user name, SinaWeibo 1 and QZone 2 with the user id. Any
        // other name sends nothing.
        if (Helper.isNull(db)) {
            Log.e(LOGIN_ERROR_STRING, "db can't be null");
        } else {
            Map<String, String> params;
            if (TencentWeibo.NAME.equals(db.getPlatformNname())) {
                try {
                    // The expiry is sent as text, e.g. 7200 becomes "7200". If the login JSON
                    // can't be turned into a map, an empty parameter map is used and the request
                    // is still sent; the Sina and QZone branches below do the same.
                    params = RequestUtils.toMap(ProjectData.getRequestLogin(new LoginReqEntity(3, db.getUserName(), String.valueOf(db.getExpiresIn()), db.getToken())));
                } catch (JSONException e) {
                    params = new HashMap<>();
                }
                RequestEntity entity = new RequestEntity.Builder()
                        .setGact(166)
                        .setRequestHeader(RequestHelper.getUserAgent1())
                        .setUrl("https://login.service.example/gact.aspx")
                        .setRequestParamsMap(params)
                        .getRequestEntity();
                RequestHelper.get(entity, UserToLoginFragment.this, TencentWeibo.NAME);
            } else if (SinaWeibo.NAME.equals(db.getPlatformNname())) {
                try {
                    params = RequestUtils.toMap(ProjectData.getRequestLogin(new LoginReqEntity(1, db.getUserId(), String.valueOf(db.getExpiresIn()), db.getToken())));
                } catch (JSONException e) {
                    params = new HashMap<>();
                }
                RequestEntity entity = new RequestEntity.Builder()
                        .setGact(166)
                        .setRequestHeader(RequestHelper.getUserAgent1())
                        .setUrl("https://login.service.example/gact.aspx")
                        .setRequestParamsMap(params)
                        .getRequestEntity();
                RequestHelper.get(entity, UserToLoginFragment.this, SinaWeibo.NAME);
            } else if (QZone.NAME.equals(db.getPlatformNname())) {
                try {
                    params = RequestUtils.toMap(ProjectData.getRequestLogin(new LoginReqEntity(2, db.getUserId(), String.valueOf(db.getExpiresIn()), db.getToken())));
                } catch (JSONException e) {
                    params = new HashMap<>();
                }
                RequestEntity entity = new RequestEntity.Builder()
                        .setGact(166)
                        .setRequestHeader(RequestHelper.getUserAgent1())
                        .setUrl("https://login.service.example/gact.aspx")
                        .setRequestParamsMap(params)
                        .getRequestEntity();
                RequestHelper.get(entity, UserToLoginFragment.this, QZone.NAME);
            }
        }
    }

    /**
     * Created from ShareSDK on the first call and cached in mSinaSharePlatform; the Tencent and
     * QZone getters below work the same way.
     */
    private Platform getSinaSharePlatform() {
        if (Helper.isNull(mSinaSharePlatform)) {
            mSinaSharePlatform = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
        }
        return mSinaSharePlatform;
    }

    private Platform getTencentSharePlatform() {
        if (Helper.isNull(mTencentSharePlatform)) {
            mTencentSharePlatform = ShareSDK.getPlatform(getActivity(), TencentWeibo.NAME);
        }
        return mTencentSharePlatform;
    }

    private Platform getQZoneSharePlatform() {
        if (Helper.isNull(mQZoneSharePlatform)) {
            mQZoneSharePlatform = ShareSDK.getPlatform(getActivity(), QZone.NAME);
        }
        return mQZoneSharePlatform;
    }

    /**
     * Without arguments this is false; with arguments, a missing key also gives false, Bundle's
     * default for getBoolean.
     */
    private boolean getPerformClickTencent() {
        return Helper.isNotNull(getArguments()) ? getArguments().getBoolean("KEY_PERFORM_CLICK_TENCENT") : false;
    }
}
