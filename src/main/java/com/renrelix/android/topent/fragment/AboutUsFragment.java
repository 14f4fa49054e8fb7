/*
 * Shows the about-us screen: onCreate sets the action bar title, onCreateView inflates
 * frg_about_us, and onViewCreated fills in the version text. The title step requires the host to
 * be a BaseFragmentActivity, since it casts getActivity() without a type check.
 */
package com.renrelix.android.topent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;

/**
 * 关于我们
 */
public class AboutUsFragment extends BaseFragment
{
    /**
     * The activity and its support action bar are both checked for null, so the title is skipped
     * when either is missing, but a host of another type still fails at the cast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 初始化标题
        if (Helper.isNotNull(getActivity()) && Helper.isNotNull(((BaseFragmentActivity) getActivity()).getSupportActionBar()))
        {
            ((BaseFragmentActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_about_us);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_about_us, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // 显示版本号
        TextView txvVersion = (TextView) view.findViewById(R.id.txv_app_version);
        // Fills the placeholder in model_app_version with the current version name.
        txvVersion.setText(getString(R.string.model_app_version, AppHelper.getCurrentVersionName()));
    }
}
