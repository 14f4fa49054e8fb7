/*
 * Feeds a fixed array of fragments to a ViewPager. The page count is the array length, and each
 * position maps straight to its element.
 */
package com.renrelix.android.topent.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrelix.android.topent.BaseFragment;

/**
 * 固定Fragment的ViewPager适配器（文章详情页：0-详情 1-评论列表）
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /** 各页的Fragment */
    private BaseFragment[] mFragments;

    /**
     * ViewPagerAdapter构造方法
     *
     * @param fm FragmentManager
     * @param fragments 各页的Fragment
     */
    public ViewPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment yet for
        // the position.
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
