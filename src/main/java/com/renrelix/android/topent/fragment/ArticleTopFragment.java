/*
 * Hosts a two-page pager and hides the activity's action bar when created. Page 0 is the fragment
 * whose class name is given by the KEY_ARTICLE_TOP_FIRST_ITEM argument, and page 1 is
 * ArticleCommentListFragment; both receive this fragment's own arguments. Swipe-back is enabled
 * only on page 0 and only when KEY_IS_SWITCH_TO_MAIN is false. Children such as the gallery
 * fragment jump to the comment page through setCurrentFragment, and hasSomethingToSay also opens
 * text input there.
 */
package com.renrelix.android.topent.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.adapter.ViewPagerAdapter;

/**
 * 类描述：文章详情总显示页面
 */
public class ArticleTopFragment extends BaseFragment {

    /**
     * 所有Fragment数组 0-详情 1-评论列表
     */
    private BaseFragment[] mFragments = new BaseFragment[2];

    /**
     * 文章界面 viewpager
     */
    private ViewPager mVipArticle;

    /**
     * 滑动监听器
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            FragmentActivity mainActivity = getActivity();
            if (Helper.isNotNull(mainActivity) || mainActivity instanceof BaseFragmentActivity) {
                // 首页且不需切换至主界面时才可激活滑动返回功能
                if (position == 0) {
                    ((BaseFragmentActivity) mainActivity).setSwipeBackEnable(!getArguments().getBoolean("KEY_IS_SWITCH_TO_MAIN") ? true : false);
                } else {
                    ((BaseFragmentActivity) mainActivity).setSwipeBackEnable(false);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏ActionBar
        if (Helper.isNotNull(getActivity()) && Helper.isNotNull(((BaseFragmentActivity) getActivity()).getSupportActionBar())) {
            ((BaseFragmentActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_article_top, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
    }

    /**
     * 初始化用户界面相关控件和布局
     * 
     * @param view
     */
    private void initUI(View view) {
        // 获取所有布置给控件的资源,如控件Id等
        mVipArticle = (ViewPager) view.findViewById(R.id.vip_article_detail);

        // 传递参数
        mFragments[0] = instantiateFragment(getArguments().getString("KEY_ARTICLE_TOP_FIRST_ITEM"));
        // The array order fixes the page indexes that setCurrentFragment and hasSomethingToSay
        // use: 0 is the detail page and 1 is the comments page.
        mFragments[1] = instantiateFragment(ArticleCommentListFragment.class.getName());
        mVipArticle.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), mFragments));

        mVipArticle.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Any exception while instantiating or casting the named class falls back to an
     * ArticleDetailFragment built with the same arguments.
     */
    private BaseFragment instantiateFragment(String clsName) {
        BaseFragment baseFragment;
        try {
            baseFragment = (BaseFragment) BaseFragment.instantiate(getActivity(), clsName, getArguments());
        } catch (Exception e) {
            e.printStackTrace();
            // 初始化详情页面
            baseFragment = (BaseFragment) BaseFragment.instantiate(getActivity(),
                    ArticleDetailFragment.class.getName(), getArguments());
        }
        return baseFragment;
    }


    /**
     * 设置viewpager当前索引页
     * 
     * @param position
     *            页码
     */
    public void setCurrentFragment(int position) {
        // Ignored before the view exists (mVipArticle null) and for positions outside 0 to count -
        // 1; with two pages only 0 and 1 are accepted.
        if (Helper.isNull(mVipArticle) || position < 0 || position > mVipArticle.getAdapter().getCount() - 1)
            return;
        mVipArticle.setCurrentItem(position);
    }

    /**
     * Switches to the comment page, then asks that fragment to show its input method. A cast
     * failure on page 1 is logged instead of thrown.
     */
    public void hasSomethingToSay(){
        setCurrentFragment(1);
        try {
            ((ArticleCommentListFragment) mFragments[1]).showInputMethod();
        } catch (IndexOutOfBoundsException e) {
            Log.d(ArticleTopFragment.class.getSimpleName(), "IndexOutOfBoundsException");
        } catch (ClassCastException e){
            Log.d(ArticleTopFragment.class.getSimpleName(), "ClassCastException");
        }
    }
}
