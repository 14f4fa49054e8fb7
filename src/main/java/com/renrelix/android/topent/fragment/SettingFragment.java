/*
 * Shows the settings screen: the push switch, binding and unbinding of two share accounts, the
 * cache size with a clear action, an about link, and logout for a logged-in user. initUI wires the
 * views and platforms, and updateData then draws the binding state. Binding results arrive
 * asynchronously through mPlatformActionListener or LoginUiListener, which post updateData to the
 * UI thread. Cache clearing runs on a worker thread that reports back through mHandler. Logout
 * sends a local broadcast so RightSlidingFragment swaps its user block.
 */
package com.renrelix.android.topent.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.renrelix.android.fw2.utils.DialogHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.fw2.utils.ProgressDialogHelper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.helper.CacheHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.RemoteConfigHelper;
import com.renrelix.android.topent.helper.TopEntOperateHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * what value of the message that the cache-clearing thread posts to mHandler.
     */
    private static final int CACHE_CLEARED = 0x00;

    // 推送开关和绑定账号按钮
    private CheckBox mPushSwitchBtn;
    /**
     * The label of each bind button doubles as its state: onClick compares it with btn_bind to
     * choose between bind and unbind.
     */
    private Button mSinaBindBtn;
    private Button mTencentBindBtn;

    private TextView mSinaUsername;
    private TextView mTencentUsername;

    // 新浪分享，腾讯微博Platform
    private Platform mSinaSharePlatform;
    /**
     * Both platforms are fetched in initUI and share mPlatformActionListener.
     */
    private Platform mTencentSharePlatform;

    // 缓存大小
    private TextView mCacheSizeTxv;

    // 退出当前登录按钮
    private Button mQuitBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set only when an activity is attached and has a support action bar.
        if (Helper.isNotNull(getActivity()) && Helper.isNotNull(((BaseFragmentActivity) getActivity()).getSupportActionBar())) {
            ((BaseFragmentActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_settting);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProjectHelper.setViewBackgroundDrawable(view, RemoteConfigHelper.getBackgroundImageDrawable());

        // initUI must run first, because updateData reads the platforms and views it assigns.
        initUI(view);
        updateData();
        // Everything here is loaded synchronously, so the global loading indicator is hidden right
        // away.
        hideGlobalLoading();
    }

    /**
     * 初始化页面UI
     *
     * @param view
     */
    private void initUI(View view) {
        // 推送开关和绑定账号按钮
        mPushSwitchBtn = (CheckBox) view.findViewById(R.id.btn_push_switcher);
        mSinaBindBtn = (Button) view.findViewById(R.id.btn_bind_sina);
        mTencentBindBtn = (Button) view.findViewById(R.id.btn_bind_tencent);

        // 账号
        mSinaUsername = (TextView) view.findViewById(R.id.txv_sina_username);
        mTencentUsername = (TextView) view.findViewById(R.id.txv_tencent_username);

        // 缓存大小
        mCacheSizeTxv = (TextView) view.findViewById(R.id.txv_setting_cachesize);

        // 点击栏
        RelativeLayout relCache = (RelativeLayout) view.findViewById(R.id.rel_setting_other_clear);
        RelativeLayout relAbout = (RelativeLayout) view.findViewById(R.id.rel_setting_other_about);

        // ShareSDK.getPlatform returns the platform object whose isValid, authorize and
        // removeAccount drive the Sina row.
        mSinaSharePlatform = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
        mTencentSharePlatform = ShareSDK.getPlatform(getActivity(), TencentWeibo.NAME);

        // 已登录账号，显示“退出按钮”
        if (CurrentUser.getInstance().born()) {
            mQuitBtn = (Button) view.findViewById(R.id.btn_quit);
            mQuitBtn.setVisibility(View.VISIBLE);
            mQuitBtn.setOnClickListener(this);
        }

        // 事件监听器
        mSinaSharePlatform.setPlatformActionListener(mPlatformActionListener);
        mTencentSharePlatform.setPlatformActionListener(mPlatformActionListener);

        // The listener is attached before setChecked, so restoring the saved value fires it
        // whenever that value differs from the checkbox's current state. That resends the push
        // resume or stop call. A missing key counts as enabled.
        mPushSwitchBtn.setOnCheckedChangeListener(mChangedListener);
        mPushSwitchBtn.setChecked(PreferencesHelper.getInstance().getBoolean("KEY_PUSH_IS_ENABLE", true));
        mSinaBindBtn.setOnClickListener(this);
        mTencentBindBtn.setOnClickListener(this);

        relCache.setOnClickListener(this);
        relAbout.setOnClickListener(this);

        // 获取缓存大小数值，并显示
        String cacheSizeString = CacheHelper.getCacheSize(getActivity().getApplicationContext());
        mCacheSizeTxv.setText(cacheSizeString);
    }

    /**
     * 更新数据状态
     */
    private void updateData() {
        // 初始化状态
        mSinaUsername.setText("");
        // Both rows are reset to the unbound look first, so the branches below only have to apply
        // the bound state.
        mSinaBindBtn.setText(R.string.btn_bind);

        mTencentUsername.setText("");
        mTencentBindBtn.setText(R.string.btn_bind);

        // 新浪账号处理
        if (mSinaSharePlatform.isValid()) {
            // The nickname is read from the account data the platform stores after authorization.
            mSinaUsername.setText(mSinaSharePlatform.getDb().get("nickname"));
            mSinaBindBtn.setText(R.string.btn_unbind);
            mSinaBindBtn.setBackgroundResource(R.drawable.bg_account_binded);
        } else {
            mSinaBindBtn.setBackgroundResource(R.drawable.bg_account_to_bind);
        }

        // 腾讯账号处理
        if (CurrentUser.getTencentInstance().isSessionValid()) {
            // Tencent binding is judged by the session held in CurrentUser rather than by a
            // ShareSDK platform.
            mTencentBindBtn.setText(R.string.btn_unbind);
            mTencentBindBtn.setBackgroundResource(R.drawable.bg_account_binded);
        } else {
            mTencentBindBtn.setBackgroundResource(R.drawable.bg_account_to_bind);
        }
    }

    @Override
    public void onClick(View v) {
        ProjectHelper.disableViewDoubleClick(v);
        switch (v.getId()) {
            case R.id.btn_bind_sina:
                // For example, a label equal to btn_bind calls authorize, whose result comes back
                // later through mPlatformActionListener. Any other label removes the account and
                // redraws at once.
                if (mSinaBindBtn.getText().equals(getResources().getString(R.string.btn_bind))) {
                    mSinaSharePlatform.authorize();
                } else {
                    mSinaSharePlatform.removeAccount();
                    updateData();
                }
                ProjectHelper.sendUMengEvent(getActivity(), "001", "分享设置");
                break;

            case R.id.btn_bind_tencent:
                if (mTencentBindBtn.getText().equals(getResources().getString(R.string.btn_bind))) {
                    // Logs in with scope "all"; LoginUiListener redraws the rows on completion.
                    CurrentUser.getTencentInstance().login(getActivity(), "all", new LoginUiListener());
                } else {
                    CurrentUser.getTencentInstance().logout(getActivity());
                    updateData();
                }
                ProjectHelper.sendUMengEvent(getActivity(), "001", "分享设置");
                break;

            case R.id.rel_setting_other_clear:
                // The positive choice runs mPositiveListener, which clears the cache in the
                // background; the negative one just dismisses the dialog.
                DialogHelper.showConfirmDialog(
                        getActivity(),
                        getResources().getString(R.string.dialog_title_clear_cache),
                        getResources().getString(R.string.dialog_message_clear_cache),
                        true,
                        R.string.dialog_positive,
                        mPositiveListener,
                        R.string.dialog_negative,
                        mNegativeListener
                );
                ProjectHelper.sendUMengEvent(getActivity(), "001", "清除缓存");

                break;

            case R.id.rel_setting_other_about:
                ProjectHelper.switchToDetailActivity(getActivity(), AboutUsFragment.class.getName(), null);
                ProjectHelper.sendUMengEvent(getActivity(), "001", "关于");
                break;

            case R.id.btn_quit:
                DialogHelper.showConfirmDialog(
                        getActivity(),
                        "",
                        getString(R.string.dialog_confirm_quit),
                        true,
                        R.string.dialog_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout order: drop the current user, blank the stored login
                                // platform, broadcast so RightSlidingFragment shows the to-login
                                // block, hide this button, then leave the screen.
                                CurrentUser.getInstance().killSelf();
                                PreferencesHelper.getInstance().putString("KEY_CURRENT_USER_PLATFORM", "");

                                // 通知更新后台登陆块
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightSlidingFragment.CHANGE_USER_INFO_BLOCK));
                                mQuitBtn.setVisibility(View.GONE);
                                // 返回
                                getActivity().onBackPressed();
                            }
                        },
                        R.string.dialog_negative,
                        null
                );
                break;
        }
    }

    /**
     * 腾讯微博回调
     */
    private class LoginUiListener implements IUiListener {
        @Override
        public void onComplete(JSONObject response) {
            // 更新UI（已离开设置界面时不做）
            if (Helper.isNull(getActivity())) {
                return;
            }
            // updateData changes views, so it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateData();
                }
            });
        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

    private CompoundButton.OnCheckedChangeListener mChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The preference is written first and then read back, so the push call always follows
            // the stored value.
            PreferencesHelper.getInstance().putBoolean("KEY_PUSH_IS_ENABLE", isChecked);

            // 推送开关操作
            if (PreferencesHelper.getInstance().getBoolean("KEY_PUSH_IS_ENABLE")) {
                // JPushInterface.resumePush and stopPush turn receipt of push messages on and off
                // for the app.
                JPushInterface.resumePush(getActivity());
            } else {
                JPushInterface.stopPush(getActivity());
            }
            ProjectHelper.sendUMengEvent(getActivity(), "001", "推送设置");
        }
    };

    /**
     * 平台操作回调
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            // A null platform or a detached fragment skips the redraw.
            if (Helper.isNull(platform) || Helper.isNull(getActivity())) {
                return;
            }

            // 新的绑定操作
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateData();
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };

    /**
     * 确认清除缓存回调
     */
    private DialogInterface.OnClickListener mPositiveListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The progress dialog opens before the worker starts and is closed only by mHandler.
            ProgressDialogHelper.showProgressDialog(getActivity(), R.string.dialog_clearing_cache);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 清理缓存操作
                    CacheHelper.cleanAllCache(getActivity().getApplicationContext());

                    Message message = new Message();
                    message.what = CACHE_CLEARED;
                    // sendMessage hands control back to mHandler's thread with what =
                    // CACHE_CLEARED.
                    mHandler.sendMessage(message);
                }
            });

            thread.start();
        }
    };

    /**
     * 取消清除缓存回调
     */
    private DialogInterface.OnClickListener mNegativeListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * fragment, which is where handleMessage runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CACHE_CLEARED:
                    // The dialog is dismissed before the activity check, so it closes even when
                    // the screen has already gone.
                    ProgressDialogHelper.dismissProgressDialog();
                    // 已离开设置界面时不再更新
                    if (Helper.isNull(getActivity())) {
                        break;
                    }
                    TopEntOperateHelper.showOperateResult(getActivity(), R.string.dialog_clear_cache_success, R.drawable.ic_operate_success);
                    // 更新cachesize
                    String cacheSizeString = CacheHelper.getCacheSize(getActivity().getApplicationContext());
                    mCacheSizeTxv.setText(cacheSizeString);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
