/*
 * Shows the logged-out block: avatar, a login button and collection entries fixed at zero, all
 * sharing one click listener. The login button opens UserToLoginFragment directly. The avatar and
 * collection entries instead show a login dialog, built once and reused. The dialog's content view
 * is wired to the same listener, so its ok and cancel buttons are handled here too.
 */
package com.renrelix.android.topent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.DialogHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.helper.ProjectHelper;

/**
 * 用户未登录时的界面块(请先登录)
 */
public class UserBlockToLoginFragment extends BaseFragment {
    /**
     * Created on the first avatar or collection tap and kept, so later taps re-show the same
     * instance instead of building another.
     */
    private Dialog mDialogLogin;
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProjectHelper.disableViewDoubleClick(v);
            switch (v.getId()) {
                // These ids belong to the dialog's content view, which is given this listener when
                // the dialog is built.
                case R.id.txv_login_ok:
                    ProjectHelper.switchToDetailActivity(getActivity(), UserToLoginFragment.class.getName(), null);
                    // 跳转后继续关闭登录对话框
                case R.id.txv_login_cancel:
                    // Cancel, and ok after its fall-through, dismiss the dialog only if it exists
                    // and is showing.
                    if (Helper.isNotNull(mDialogLogin) && mDialogLogin.isShowing()) {
                        mDialogLogin.dismiss();
                    }
                    break;
                case R.id.imv_user_to_login_avater:
                case R.id.txv_my_collected_app:
                case R.id.txv_my_collected_article:
                    if (Helper.isNull(mDialogLogin)) {
                        // Width as a fraction of the screen: 250 scaled by the display density,
                        // over the screen width; at density 2.0 and a width of 1000 this is 500 /
                        // 1000 = 0.5.
                        float widthPercent = 250 * getResources().getDisplayMetrics().density / AppHelper.getScreenWidth();
                        // Passing this listener into the content view is what makes the ok and
                        // cancel cases above receive the dialog's clicks.
                        mDialogLogin = DialogHelper.showCustomDialog(getActivity(),
                                ProjectHelper.getLoginContentView(getActivity(), this),
                                Gravity.CENTER, widthPercent);
                    } else if (!mDialogLogin.isShowing()) {
                        mDialogLogin.show();
                    }
                    break;
                case R.id.btn_user_to_login:
                    ProjectHelper.switchToDetailActivity(getActivity(), UserToLoginFragment.class.getName(), null);
                    break;
            }
        }
    };

    @Override
    protected boolean isOpenMobclickAgent() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_user_block_to_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    /**
     * 初始化UI
     *
     * @param view
     */
    private void initUI(View view) {
        /********** 定义控件 ***********/
        ImageView imvUserAvater;
        TextView txvToLogin, txvMyCollectedArticle, txvMyCollectedApp;
        /********** 初始化控件 ***********/
        imvUserAvater = (ImageView) view.findViewById(R.id.imv_user_to_login_avater);
        txvToLogin = (TextView) view.findViewById(R.id.btn_user_to_login);
        txvMyCollectedArticle = (TextView) view.findViewById(R.id.txv_my_collected_article);
        txvMyCollectedApp = (TextView) view.findViewById(R.id.txv_my_collected_app);
        /********** 设置事件监听 **********/
        imvUserAvater.setOnClickListener(mClickListener);
        txvToLogin.setOnClickListener(mClickListener);
        txvMyCollectedApp.setOnClickListener(mClickListener);
        txvMyCollectedArticle.setOnClickListener(mClickListener);
        /********** 初始化数据 ***********/
        txvMyCollectedApp.setText(getString(R.string.model_my_collected_app, 0));
        txvMyCollectedArticle.setText(getString(R.string.model_my_collected_article, 0));
    }
}
