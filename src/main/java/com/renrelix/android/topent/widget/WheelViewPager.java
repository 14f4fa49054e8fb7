/*
 * A ViewPager for looping banners. Any request for a position at or past the adapter's count is
 * wrapped by modulo and jumped to without animation, and the one-argument setCurrentItem never
 * animates. dispatchTouchEvent claims the gesture from the parent when the finger goes down and
 * hands it back once the movement proves mostly vertical. The pager therefore keeps horizontal
 * swipes while an enclosing list can still scroll.
 */
package com.renrelix.android.topent.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.renrelix.android.fw2.utils.Helper;

/**
 * 轮播图ViewPager
 * <p>
 * 配合页数为实际数目整数倍的Adapter循环轮播：翻过最后一页时回到同一张图所在的开头位置。
 * 放在列表头部或侧滑菜单里时占住横向滑动，竖向滑动仍交给外层。
 */
public class WheelViewPager extends ViewPager {

    private float mDownX;
    private float mDownY;
    private int mTouchSlop;

    public WheelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setCurrentItem(int item) {
        // Routed through the two-argument override so the wrap check applies here too.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PagerAdapter adapter = getAdapter();
        // Example: with a count of 6, item 6 becomes 0 and item 8 becomes 2. Negative items, and
        // an empty or missing adapter, pass through unchanged.
        if (Helper.isNotNull(adapter) && adapter.getCount() > 0 && item >= adapter.getCount()) {
            // 越过最后一页：跳回开头的同一张图，直接跳转不做动画
            item = item % adapter.getCount();
            smoothScroll = false;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (Helper.isNotNull(parent)) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Blocks parent interception from the first event on, before the direction is
                // known.
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // The vertical distance must exceed both the touch slop and the horizontal
                // distance; for example, dx 5 and dy 30 with a slop of 16 release the parent.
                // Nothing reclaims the gesture later in the same touch.
                if (dy > mTouchSlop && dy > dx) {
                    // 竖向滑动交给外层（如列表滚动、下拉刷新）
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
