/*
 * Shows the logged-in user's block: avatar, nickname, level, gold, star rating, star sign and
 * collection counts, refreshed from the server. Data comes from two requests. A login report (gact
 * 102) is posted once when the view is created, if CurrentUser.born() is true. A user-info request
 * (gact 101) is sent on view creation, each time the sliding menu opens, and on an
 * UPDATE_USER_INFO local broadcast. onResponseSuccess splits replies by gact; a user-info reply is
 * stored in CurrentUser, broadcast, drawn into the views and passed to a RightSlidingFragment
 * parent. The menu listener and both receivers are registered in onCreate and removed in
 * onDestroy, so they span the whole fragment life, not just the views set up in initUI.
 */
package com.renrelix.android.topent.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.BaseSlidingFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.constant.ProjectConstant;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.resp.ConstellationRespEntity;
import com.renrelix.android.topent.entity.resp.LoginReportRespEntity;
import com.renrelix.android.topent.entity.resp.MyInfoRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.TopEntOperateHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 用户登录后的界面块(个人头像,昵称,等级,金币,星座,收藏等)
 */
public class UserBlockLoginedFragment extends BaseFragment {
    /**
     * Local broadcast action handled by mReceiver, which reads the KEY_STAR_SIGN extra and shows
     * its first three characters in the star-sign view.
     */
    public static final String CHANGE_STARSIGN_INFO = "CHANGE_STARSIGN_INFO";
    /**
     * Local broadcast action handled by mUpdateUserInfoReceiver; any sender of it makes this block
     * fetch user info again.
     */
    public static final String UPDATE_USER_INFO = "UPDATE_USER_INFO";
    private TextView mTxvUserLevel;
    private TextView mTxvUserMoney;
    private TextView mTxvUserStarSign;
    private TextView mTxvCollectedApp;
    private TextView mTxvCollectedArticle;
    private RatingBar mRabUserStar;
    private ImageView mImvHelp;
    /**
     * Updates only the star-sign text, without a server request, so a star-sign change shows at
     * once.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the intent carries no extras, getExtras() is null and the resulting
            // NullPointerException is caught below; a missing key gives a null string and ends the
            // same way.
            String newStarSign = (String) intent.getExtras().get("KEY_STAR_SIGN");
            try {
                // A five-character value shows its first three characters; a value shorter than
                // three throws StringIndexOutOfBoundsException, a subclass of
                // IndexOutOfBoundsException, so the view falls back to label_aries.
                mTxvUserStarSign.setText(newStarSign.subSequence(0, 3));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                mTxvUserStarSign.setText(R.string.label_aries);
            } catch (NullPointerException e) {
                e.printStackTrace();
                mTxvUserStarSign.setText(R.string.label_aries);
            }
        }
    };
    private BroadcastReceiver mUpdateUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //修改用户信息后重新获取展示数据
            requestUserInfo();
        }
    };
    /**
     * Each menu open re-requests user info, so level, gold and counts are current whenever the
     * block becomes visible.
     */
    private SlidingMenu.OnOpenedListener mOpenedListener = new SlidingMenu.OnOpenedListener() {
        @Override
        public void onOpened() {
            requestUserInfo();
        }
    };
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs for every click, including the avatar and nickname, which have no case below,
            // so for them this guard is all that happens.
            ProjectHelper.disableViewDoubleClick(view);
            Bundle mBundle;
            switch (view.getId()) {
                // Empty case falls through, so the help icon opens the same level-help web page as
                // the level and money views.
                case R.id.imv_user_help:

                case R.id.txv_user_money:
                case R.id.txv_user_level:
                    //等级,帮助界面
                    mBundle = new Bundle();
                    // WebCommonFragment gets the page address through the KEY_WEB_DETAIL_URL
                    // bundle key.
                    mBundle.putString("KEY_WEB_DETAIL_URL", ProjectConstant.Url.LEVEL_HELP);
                    ProjectHelper.switchToDetailActivity(getActivity(), WebCommonFragment.class.getName(), mBundle);
                    break;
                case R.id.txv_user_star_sign:
                    //星座功能界面
                    ProjectHelper.switchToDetailActivity(getActivity(), StarSignDetailFragment.class.getName(), null);
                    // Reports a statistics event with id "001" and a fixed label; the article
                    // entry below reports the same id with its own label.
                    ProjectHelper.sendUMengEvent(getActivity(),
                            "001", "\u67e5\u770b\u661f\u5ea7");
                    break;
                case R.id.txv_my_collected_article:
                    //我的收藏界面
                    ProjectHelper.switchToDetailActivity(getActivity(), MyCollectedArticleFragment.class.getName(), null);
                    ProjectHelper.sendUMengEvent(getActivity(),
                            "001", "\u6211\u7684\u6587\u7ae0");
                    break;
                case R.id.txv_my_collected_app:
                    //我的应用界面
                    ProjectHelper.switchToDetailActivity(getActivity(), MyCollectedAppFragment.class.getName(), null);
                    break;
            }
        }
    };

    @Override
    protected boolean isOpenMobclickAgent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, so a menu open can trigger a request at
        // any point in this fragment's life; removed in onDestroy.
        getMainActivity().getSlidingMenu().setOnOpenedListener(mOpenedListener);
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Both receivers use the local broadcast manager, so only intents sent in-process through
        // LocalBroadcastManager reach them.
        mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter(CHANGE_STARSIGN_INFO));
        mLocalBroadcastManager.registerReceiver(mUpdateUserInfoReceiver, new IntentFilter(UPDATE_USER_INFO));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener set in onCreate, so menu opens after this point no longer call
        // requestUserInfo on this fragment.
        getMainActivity().getSlidingMenu().setOnOpenedListener(null);
        //注销广播
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        mLocalBroadcastManager.unregisterReceiver(mUpdateUserInfoReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_user_block_logined, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // The login report is sent only when CurrentUser.born() is true; the user-info request
        // below is sent either way.
        if (CurrentUser.getInstance().born()) {
            //登录报告
            Map<String, String> params = new HashMap<String, String>();
            // The gact is sent twice: as the form value "102" in the parameter map and through
            // setGact, which tags the reply.
            params.put("gact", String.valueOf(102));
            RequestEntity entity = new RequestEntity.Builder()
                    .setGact(102)
                    .setRequestHeader(ProjectHelper.getUserAgent1())
                    .setUrl("https://service.example/UserHandler.ashx")
                    .setRequestParamsMap(params).getRequestEntity();
            // Passing this as the callback routes the reply to onResponseSuccess with gact 102.
            RequestHelper.post(entity, this);
        }
        requestUserInfo();
    }

    @Override
    public boolean onResponseSuccess(int gact, String content, Object... params) {
        boolean isSuccess = true;
        // The base class gets the reply first; if it returns true, this method returns true
        // without reading content or touching any view.
        if (!super.onResponseSuccess(gact, content, params)) {
            if (gact == 102) {
                //登录报告返回的财富值
                LoginReportRespEntity mResponseEntity = ProjectData.getResponseLoginReport(content);
                if (Helper.isNotNull(mResponseEntity) && Helper.isNotEmpty(mResponseEntity.getWealth())) {
                    TopEntOperateHelper.showOperateResult(getActivity(), mResponseEntity.getWealth(), R.drawable.ic_add_wealth);
                }
                // Returns true whether or not the report parsed or carried wealth, and skips the
                // user-info branch, which would otherwise try to parse this content as user info.
                return true;
            }
            //个人信息
            MyInfoRespEntity entity = ProjectData.getResponseMyInfo(content);
            if (Helper.isNull(entity)) {
                // The error state is shown only while the global view is visible; the method
                // returns false either way.
                if (getGlobalView().isShown()) {
                    hideGlobalLoading();
                    showGlobalError();
                    setGlobalErrorHint(R.string.hint_entity_null);
                }
                isSuccess = false;
            } else {
                // The entity is stored in CurrentUser before the ACTIVITY_USER_INFO broadcast is
                // sent and before the views are filled.
                CurrentUser.getInstance().setMyInfoRespEntity(entity);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ActivityWebFragment.ACTIVITY_USER_INFO));
                fillMyInfoData(entity);
            }
        }
        return isSuccess;
    }

    /**
     * 初始化UI
     *
     * @param view
     */
    private void initUI(View view) {
        /********** 定义控件 ***********/
        ImageView imvUserAvater;
        TextView txvNickName;
        /********** 初始化控件 ***********/
        imvUserAvater = (ImageView) view.findViewById(R.id.imv_user_logined_avater);
        txvNickName = (TextView) view.findViewById(R.id.txv_user_nickname);
        mTxvUserStarSign = (TextView) view.findViewById(R.id.txv_user_star_sign);
        mTxvUserLevel = (TextView) view.findViewById(R.id.txv_user_level);
        mTxvUserMoney = (TextView) view.findViewById(R.id.txv_user_money);
        mTxvCollectedApp = (TextView) view.findViewById(R.id.txv_my_collected_app);
        mTxvCollectedArticle = (TextView) view.findViewById(R.id.txv_my_collected_article);
        mRabUserStar = (RatingBar) view.findViewById(R.id.rab_user_star);
        mImvHelp = (ImageView) view.findViewById(R.id.imv_user_help);
        /********** 初始化数据 ***********/
        String userPlatForm = PreferencesHelper.getInstance().getString("KEY_CURRENT_USER_PLATFORM");
        String userAvatar = CurrentUser.getInstance().getProfileImageUrl();
        if (Helper.isEmpty(userAvatar)) {
            //头像为空时使用第三方平台的用户头像
            Platform mPlatform = ShareSDK.getPlatform(getActivity(), userPlatForm);
            if (Helper.isNotNull(mPlatform) && Helper.isNotNull(mPlatform.getDb())) {
                // For TencentWeibo only, "/100" is appended to the platform's icon address before
                // display.
                if (userPlatForm.equals(TencentWeibo.NAME)) {
                    ((BaseSlidingFragmentActivity) getActivity()).getFinalBitmap().display(imvUserAvater, mPlatform.getDb().getUserIcon().concat("/100"));
                } else {
                    ((BaseSlidingFragmentActivity) getActivity()).getFinalBitmap().display(imvUserAvater, mPlatform.getDb().getUserIcon());
                }
            }
        } else {
            // The load-fail image is configured only in this branch, where the profile URL from
            // CurrentUser is used.
            FinalBitmap mFb = ((BaseSlidingFragmentActivity) getActivity()).getFinalBitmap();
            mFb.configLoadfailImage(R.drawable.ic_default_user_avatar);
            mFb.display(imvUserAvater, CurrentUser.getInstance().getProfileImageUrl());
        }
        //昵称为空时使用第三方平台的用户名称
        String userNickName = CurrentUser.getInstance().getNickName();
        if (Helper.isEmpty(userNickName)) {
            Platform mPlatForm = ShareSDK.getPlatform(getActivity(), userPlatForm);
            if (Helper.isNotNull(mPlatForm) && Helper.isNotNull(mPlatForm.getDb())) {
                txvNickName.setText(mPlatForm.getDb().getUserName());
            }
        } else {
            txvNickName.setText(CurrentUser.getInstance().getNickName());
        }
        // Counts start at zero and are replaced by fillMyInfoData once a user-info reply arrives.
        mTxvCollectedApp.setText(getString(R.string.model_my_collected_app, 0));
        mTxvCollectedArticle.setText(getString(R.string.model_my_collected_article, 0));
        /********** 设置事件监听 **********/
        imvUserAvater.setOnClickListener(mClickListener);
        txvNickName.setOnClickListener(mClickListener);
        mTxvUserLevel.setOnClickListener(mClickListener);
        mTxvUserMoney.setOnClickListener(mClickListener);
        mTxvUserStarSign.setOnClickListener(mClickListener);
        mTxvCollectedApp.setOnClickListener(mClickListener);
        mTxvCollectedArticle.setOnClickListener(mClickListener);
        mImvHelp.setOnClickListener(mClickListener);
    }

    /**
     * 请求当前用户个人信息
     */
    private void requestUserInfo() {
        // Uses gact 101 and an empty body; the reply is handled by the non-102 branch of
        // onResponseSuccess.
        post(ProjectHelper.getUserAgent1(), 101, ProjectData.getUserApiUrl(101), "");
    }

    /**
     * 当前用户信息数据填充，通知右滑菜单数据更新
     *
     * @param entity
     */
    private void fillMyInfoData(MyInfoRespEntity entity) {
        // Requires initUI to have run, because every view field is assigned there.
        mTxvCollectedApp.setText(getString(R.string.model_my_collected_app, entity.getAppCount()));
        mTxvCollectedArticle.setText(getString(R.string.model_my_collected_article, entity.getArticleCount()));
        mTxvUserLevel.setText(getString(R.string.model_user_level, entity.getLevel()));
        mTxvUserMoney.setText(getString(R.string.model_user_money, entity.getGold()));
        // The level feeds both the level text and the rating bar, so level 3 sets a rating of 3.
        mRabUserStar.setRating(entity.getLevel());
        ConstellationRespEntity constellation = entity.getConstellation();
        // A missing constellation shows label_aries, the same fallback mReceiver uses.
        if (Helper.isNotNull(constellation)) {
            mTxvUserStarSign.setText(constellation.getcName());
        } else {
            mTxvUserStarSign.setText(R.string.label_aries);
        }
        //更新右边滑出功能界面用户数据
        if (Helper.isNotNull(getParentFragment()) && getParentFragment() instanceof RightSlidingFragment) {
            ((RightSlidingFragment) getParentFragment()).upDateInfoData(entity);
        }
    }
}
