/*
 * Extends RefreshListView with setters for its protected pull and load-more flags, and an optional
 * sticky view drawn outside the list. After each draw it moves the sticky view vertically: the
 * view follows the first row while that row is on screen, stays at offset 0 once the list has
 * scrolled past it, and shifts further by the current pull distance. The sticky view is not added
 * to the list; the caller places it over the list.
 */
package com.renrelix.android.topent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renrelix.android.fw2.utils.Helper;

/**
 * 通用的下拉刷新、上拉加载更多列表
 * <p>
 * 在 {@link RefreshListView} 之上可以分别开关顶部下拉、底部上拉和自动加载更多，
 * 并可以带一个吸顶的头部View（跟随列表第一行，滚出屏幕后停在列表顶部）。
 */
public class PullListView extends RefreshListView {

    /** 吸顶的头部View */
    private View mStickyView;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否允许顶部下拉刷新
     *
     * @param enable 是否允许
     */
    public void setIsEnableHeadRefresh(boolean enable) {
        // Header pulls need both this flag and mIsEnableHeaderPull to be true; a change takes
        // effect on the next move event.
        mIsEnableHeadRefresh = enable;
    }

    /**
     * 是否允许顶部下拉
     *
     * @param enable 是否允许
     */
    public void setIsEnableHeaderPull(boolean enable) {
        mIsEnableHeaderPull = enable;
    }

    /**
     * 是否允许底部上拉加载更多
     *
     * @param enable 是否允许
     */
    public void setIsEnableFooterPull(boolean enable) {
        // Off by default in the parent. Automatic loading at the bottom works without it; this
        // only adds the drag-up-and-release path.
        mIsEnableFooterPull = enable;
    }

    /**
     * 滚动到底部时是否自动加载更多
     *
     * @param enable 是否自动加载
     */
    public void setIsEnabledAutoLoadMore(boolean enable) {
        mIsEnabledAutoLoadMore = enable;
    }

    /**
     * 设置吸顶的头部View（应与列表顶部对齐、盖在列表之上）
     *
     * @param stickyView 头部View
     */
    public void setHeadView(View stickyView) {
        mStickyView = stickyView;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (Helper.isNotNull(mStickyView)) {
            // 第一行在屏幕上时跟随它，滚出后停在顶部；下拉时随内容下移
            int offset = 0;
            if (getFirstVisiblePosition() == 0 && getChildCount() > 0) {
                // The first row's distance below the list's top padding, never negative. For
                // example, a top of 120 with padding 20 gives 100, and once the row moves above
                // the padding the offset is 0.
                offset = Math.max(0, getChildAt(0).getTop() - getListPaddingTop());
            }
            mStickyView.setTranslationY(offset + getHeaderPull());
        }
    }
}
