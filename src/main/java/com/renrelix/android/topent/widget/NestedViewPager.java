/*
 * A ViewPager that keeps horizontal swipes for itself while it still has pages in the swipe
 * direction. On touch down it asks its parent not to intercept. Once a move passes the touch slop
 * and this pager cannot scroll further that way, it lets the parent intercept again, so an outer
 * pager can take over.
 */
package com.renrelix.android.topent.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.renrelix.android.fw2.utils.Helper;

/**
 * 嵌在另一个ViewPager里的ViewPager（图片浏览）
 * <p>
 * 自己还能翻页时占住横向滑动，翻到第一页再右滑或最后一页再左滑时才交给外层。
 */
public class NestedViewPager extends ViewPager {

    private float mDownX;
    private int mTouchSlop;

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (Helper.isNotNull(parent)) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // dx > 0 is a rightward finger move, which pages toward earlier items, so
                // direction -1 is checked. On the first page that check is false and the parent is
                // released.
                if (Math.abs(dx) > mTouchSlop && !canScrollHorizontally(dx > 0 ? -1 : 1)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
