/*
 * Hosts a single fragment chosen at run time: onCreate builds a bare FrameLayout container, reads
 * a fragment class name and its argument bundle from the launching Intent's extras, and puts that
 * fragment into the container. The KEY_IS_SWITCH_TO_MAIN argument is read once into
 * mIsSwitchToMain. It both turns off swipe-back and makes the back key open HomeActivity before
 * this activity closes. On the very first visit, tracked by a stored preference flag, a help
 * dialog about swiping right to go back is shown.
 */
package com.renrelix.android.topent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renrelix.android.fw2.utils.DialogHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;

/**
 * 公用的FragmentActivity
 */
public class DetailFragmentActivity extends BaseFragmentActivity {
    private static final String TAG = DetailFragmentActivity.class.getSimpleName();

    /**
     * Set only from the fragment arguments in onCreate; it stays false when no argument bundle is
     * passed or the key is absent, since Bundle.getBoolean defaults to false.
     */
    private boolean mIsSwitchToMain;
    private Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout rootView = new FrameLayout(this);
        rootView.setBackgroundColor(getResources().getColor(R.color.activity_background));
        // The id lets replaceFragmentTo target this container, which is built in code rather than
        // inflated.
        rootView.setId(R.id.frl_detail);
        setContentView(rootView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getBundleFromIntent returns an empty Bundle rather than null, so these lookups just
        // yield null when nothing was passed.
        Bundle data = getBundleFromIntent(getIntent());
        String fname = data.getString("KEY_FRAGMENT_NAME");
        Bundle args = data.getBundle("KEY_FRAGMENT_ARGUMENTS");

        if (Helper.isNotNull(args)) {
            mIsSwitchToMain = args.getBoolean("KEY_IS_SWITCH_TO_MAIN");
            // Swipe-back stays enabled unless the back key is set to open HomeActivity.
            setSwipeBackEnable(!mIsSwitchToMain);
        }

        // With no name, or an empty one, the container stays empty.
        if (Helper.isNotNull(fname) && !"".equals(fname)) {
            replaceFragmentTo(fname, args);
        }

        // Defaults to true, so the help appears on the first launch; the flag is cleared before
        // the dialog shows, so it is not shown again.
        boolean isFirst = PreferencesHelper.getInstance().getBoolean("KEY_IS_FIRST_IN_DETAIL", true);
        if (isFirst) {
            PreferencesHelper.getInstance().putBoolean("KEY_IS_FIRST_IN_DETAIL", false);
            showRightFlingBackHelp();
        }
    }


	/*
     * 重写”返回键“行为<br> 需要时先打开HomeActivity，再以右滑动画结束当前Activity
	 */
    @Override
    public void onBackPressed() {
        // HomeActivity is started before super.onBackPressed finishes this activity; the
        // slide-to-right animation then replaces the default exit transition.
        if (mIsSwitchToMain) {
            Intent intentMain = new Intent(this, HomeActivity.class);
            startActivity(intentMain);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
    }

    /**
     * @param fname Fragment的名字
     * @param data Fragment的参数
     */
    private void replaceFragmentTo(String fname, Bundle data) {
        // Reuses a fragment already registered with the class name as its tag, such as one the
        // fragment manager restored after recreation, instead of adding a second copy.
        mFragment = getSupportFragmentManager().findFragmentByTag(fname);
        if (Helper.isNull(mFragment)) {
            mFragment = instantiateFragment(fname, data);
        }

        // instantiateFragment returns null when the class cannot be created, and in that case
        // nothing is committed.
        if (Helper.isNotNull(mFragment)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.frl_detail, mFragment, fname);
            // Allowing state loss lets the commit go through even after the activity state has
            // been saved.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 实例化Fragment
     *
     * @param fname Fragment的名字
     * @param data 用来实例化的Bundle参数
     * @return 实例化的Fragment，失败时为null
     */
    private Fragment instantiateFragment(String fname, Bundle data) {
        Fragment f = null;
        try {
            // Loads the class by name and sets data as its arguments; any exception is printed and
            // the method returns null.
            f = Fragment.instantiate(this, fname, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Returns the Intent's extras, or a new empty Bundle when either the Intent or its extras are
     * null, logging an error in both of those cases.
     */
    private Bundle getBundleFromIntent(Intent originIntent) {
        Bundle extras = new Bundle();
        if (Helper.isNull(originIntent)) {
            Log.e(TAG, "跳转到DetailFragmentActivity的Intent为null");
        } else {
            extras = originIntent.getExtras();
            if (Helper.isNull(extras)) {
                Log.e(TAG, "传递到DetailFragmentActivity的Extras为null");
                extras = new Bundle();
            }
        }

        return extras;
    }

    /**
     * 显示右滑返回帮助
     */
    private void showRightFlingBackHelp() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dlg_right_fling_help, null);
        final Dialog dialog = DialogHelper.showCustomDialog(this, R.style.CustomDialog, contentView, Gravity.LEFT, 1.0f, true, true);
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        // Tapping anywhere on the help content dismisses the dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helper.isNotNull(dialog)) {
                    dialog.dismiss();
                }
            }
        });
    }

}
