/*
 * Hosts the right sliding menu: it builds the menu view, puts a logged-in or to-login user block
 * into its child container, sends each menu tap to its target screen or dialog, and reacts to
 * local broadcasts. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, so it outlives the view; it reruns controlUserInfoBlock, ends offline mode, or
 * forwards offline progress to the host activity. The host activity owns the sliding menu and gets
 * this fragment as its open listener, so each opening reapplies the remote background.
 * upDateInfoData is called with profile data and needs initUI to have run first.
 */
package com.renrelix.android.topent.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.ToastHelper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.entity.OfflineStatusEntity;
import com.renrelix.android.topent.entity.resp.MyInfoRespEntity;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.RemoteConfigHelper;

/**
 * RightSlidingFragment
 */
public class RightSlidingFragment extends BaseFragment implements SlidingMenu.OnOpenedListener {

    /**
     * mTxvToday and mViewHasNewMsg are assigned in initUI and written only by upDateInfoData.
     */
    private TextView mTxvToday;
    private View mViewHasNewMsg;

    /**
     * Local broadcast action that makes this fragment choose its user block again; the settings
     * screen sends it after logout.
     */
    public static final String CHANGE_USER_INFO_BLOCK = "CHANGE_USER_INFO_BLOCK";

    @Override
    protected boolean isShowGlobalLoading() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onViewCreated means broadcasts arrive for the whole
        // fragment lifetime, even while the view is torn down.
        registerLocalBroadCast();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate so the receiver, which refers to this fragment,
        // stops getting broadcasts.
        unRegisterLocalBroadCast();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_right_sliding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same remote background is reapplied in onOpened, so the menu tracks later changes.
        ProjectHelper.setViewBackgroundDrawable(view, RemoteConfigHelper.getBackgroundImageDrawable());
        // This only swaps the child container and refreshes the activity avatar, so it doesn't
        // depend on the fields that initUI assigns.
        controlUserInfoBlock();
        initUI(view);
    }

    @Override
    public void onOpened() {
        // getView() is the root inflated in onCreateView; reapplying on every open shows a
        // background that RemoteConfigHelper has changed since the view was built.
        ProjectHelper.setViewBackgroundDrawable(getView(), RemoteConfigHelper.getBackgroundImageDrawable());
    }

    /**
     * 初始化UI
     *
     * @param view
     */
    private void initUI(View view) {
        TextView txvOffLine = (TextView) view.findViewById(R.id.txv_offline);
        TextView txvSetting = (TextView) view.findViewById(R.id.txv_setting);
        TextView txvFeedBack = (TextView) view.findViewById(R.id.txv_feed_back);
        TextView txvComeon = (TextView) view.findViewById(R.id.txv_come_on);
        TextView txvMoreProduct = (TextView) view.findViewById(R.id.txv_more_product);
        ImageView imvMessages = (ImageView) view.findViewById(R.id.imv_messages);
        mTxvToday = (TextView) view.findViewById(R.id.txv_current_time);
        mViewHasNewMsg = view.findViewById(R.id.view_has_news);
        // All six views share mClickListener, which dispatches on the view id.
        txvOffLine.setOnClickListener(mClickListener);
        txvComeon.setOnClickListener(mClickListener);
        txvFeedBack.setOnClickListener(mClickListener);
        txvMoreProduct.setOnClickListener(mClickListener);
        txvSetting.setOnClickListener(mClickListener);
        imvMessages.setOnClickListener(mClickListener);

        // This fragment becomes the sliding menu's open listener, which is what drives onOpened.
        getMainActivity().getSlidingMenu().setOnOpenedListener(this);
    }

    /**
     * 控制UserInfo部分
     */
    private void controlUserInfoBlock() {
        // born() decides the block: a logged-in user gets UserBlockLoginedFragment, anyone else
        // gets UserBlockToLoginFragment. This runs from onViewCreated and again whenever
        // CHANGE_USER_INFO_BLOCK arrives.
        if (CurrentUser.getInstance().born()) {
            replaceFragmentTo(UserBlockLoginedFragment.class.getName());
        } else {
            replaceFragmentTo(UserBlockToLoginFragment.class.getName());
        }

        // A broadcast can arrive while no activity is attached, hence the null check before
        // refreshing the avatar.
        HomeActivity activity = getMainActivity();
        if (Helper.isNotNull(activity)) {
            activity.setUserAvaterMenu();
        }
    }

    /**
     * 替换Fragment
     *
     * @param fragmentName
     */
    private void replaceFragmentTo(String fragmentName) {
        // The class name doubles as the tag, so a block already held by the child manager is
        // reused instead of being built again.
        Fragment mFragment = getChildFragmentManager().findFragmentByTag(fragmentName);
        if (Helper.isNull(mFragment)) {
            try {
                // instantiate builds the fragment from its class name by reflection; a failure is
                // only logged and leaves mFragment null, so no transaction follows.
                mFragment = Fragment.instantiate(getActivity(), fragmentName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Helper.isNotNull(mFragment)) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.frl_user_block, mFragment, fragmentName);
            // commitAllowingStateLoss lets the swap run from a broadcast even after the activity
            // has saved its state; such a change can be lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 菜单项点击监听
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Applied before the dispatch, so it covers every menu item alike.
            ProjectHelper.disableViewDoubleClick(v);
            switch (v.getId()) {
                case R.id.txv_offline:
                    if (Helper.isNotNull(getMainActivity())) {
                        getMainActivity().showOfflineDialog();
                    }
                    // Each analytics call passes the same event id, with a label naming the tapped
                    // item.
                    ProjectHelper.sendUMengEvent(getActivity(), "001", "离线下载");
                    break;
                case R.id.txv_setting:
                    ProjectHelper.switchToDetailActivity(getActivity(), SettingFragment.class.getName(), null);
                    break;
                case R.id.txv_come_on:
                    // The market URI points at this app's own store page, built from its package
                    // name.
                    String mAddress = "market://details?id=" + getActivity().getPackageName();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse(mAddress));
                    // If no app can handle market links, startActivity throws
                    // ActivityNotFoundException; it is caught and logged, so the tap does nothing.
                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.txv_feed_back:
                    Bundle fragmentBundle = new Bundle();
                    // The bundle hands WebCommonFragment a page address and an action-bar title
                    // under these keys.
                    fragmentBundle.putString("KEY_WEB_DETAIL_URL", "http://app.example/FeedBackNew.aspx");
                    fragmentBundle.putString("KEY_ACTION_BAR_TITLE", getString(R.string.menu_feed_back));
                    ProjectHelper.switchToDetailActivity(getActivity(), WebCommonFragment.class.getName(), fragmentBundle);
                    ProjectHelper.sendUMengEvent(getActivity(), "001", "意见反馈");
                    break;
                case R.id.txv_more_product:
                    ProjectHelper.switchToDetailActivity(getActivity(), MoreProductFragment.class.getName(), null);
                    break;
                case R.id.imv_messages:
                    ProjectHelper.switchToDetailActivity(getActivity(), MessagesListFragment.class.getName(), null);
                    ProjectHelper.sendUMengEvent(getActivity(), "001", "查看消息");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 注册本地广播
     */
    private void registerLocalBroadCast() {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHANGE_USER_INFO_BLOCK);
        filter.addAction(OfflineHelper.ACTION_OFFLINE_FINISH);
        filter.addAction(OfflineHelper.ACTION_UPDATE_OFFLINE_STATUS);
        lm.registerReceiver(mReceiver, filter);
    }

    /**
     * 反注册注册本地广播
     */
    private void unRegisterLocalBroadCast() {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        lm.unregisterReceiver(mReceiver);
    }

    /**
     * 本地广播监听器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // These are three separate ifs, each comparing the same action string.
            if (CHANGE_USER_INFO_BLOCK.equals(intent.getAction())) {
                controlUserInfoBlock();
            }
            if (OfflineHelper.ACTION_OFFLINE_FINISH.equals(intent.getAction())) {
                // Finishing offline download shows a hint and then tells the activity to stop
                // offline mode.
                ToastHelper.showToast(R.string.hint_offline_finish);

                if (Helper.isNotNull(getMainActivity())) {
                    getMainActivity().stopOffline();
                }
            }
            if (OfflineHelper.ACTION_UPDATE_OFFLINE_STATUS.equals(intent.getAction())) {
                // The status arrives as a Parcelable extra and is passed unchanged to the
                // activity; it is null if the sender added no extra.
                OfflineStatusEntity entity = intent.getParcelableExtra(OfflineHelper.EXTRA_OFFLINE_STATUS);

                if (Helper.isNotNull(getMainActivity())) {
                    getMainActivity().upDataOfflineProgress(entity);
                }
            }
        }
    };

    /**
     * A null entity leaves both views as they are. A getNewMsg() of exactly 1 shows the
     * new-message marker; 0 or any other value hides it with GONE, so it takes no layout space.
     */
    public void upDateInfoData(MyInfoRespEntity entity) {
        if (!Helper.isNull(entity)) {
            mTxvToday.setText(entity.getToday());
            if (entity.getNewMsg() == 1) {
                mViewHasNewMsg.setVisibility(View.VISIBLE);
            } else {
                mViewHasNewMsg.setVisibility(View.GONE);
            }

        }
    }
}
