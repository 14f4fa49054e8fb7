/*
 * Draws one equal bar per real page of a looping WheelViewPager, with the current page's bar
 * opaque white and the others translucent. setViewPager must be called before anything is drawn.
 * It moves the page listener over from any earlier pager, stores the real count, and derives the
 * current bar from the pager's position modulo that count. From then on the listener keeps
 * mCurrent in step with each page selection and asks for a redraw.
 */
package com.renrelix.android.topent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.renrelix.android.fw2.utils.Helper;

/**
 * 轮播图的线条指示器
 * <p>
 * 宽度按实际页数等分成若干段，当前页（ViewPager位置对实际页数取余）那一段高亮，跟随翻页更新。
 */
public class WheelLineIndicator extends View {

    /** 普通段颜色 */
    private static final int COLOR_NORMAL = 0x66FFFFFF;
    /** 当前段颜色 */
    private static final int COLOR_SELECTED = Color.WHITE;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelViewPager mViewPager;
    /** 实际页数 */
    private int mRealCount;
    /** 当前段 */
    private int mCurrent;

    public WheelLineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 关联轮播ViewPager
     *
     * @param viewPager 轮播ViewPager
     * @param realCount 实际页数
     */
    public void setViewPager(WheelViewPager viewPager, int realCount) {
        if (Helper.isNotNull(mViewPager)) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mRealCount = realCount;
        // Example: pager position 7 with 3 real pages lights bar 1. A count of 0 avoids dividing
        // by zero, and onDraw then draws nothing.
        mCurrent = realCount > 0 ? viewPager.getCurrentItem() % realCount : 0;
        viewPager.addOnPageChangeListener(mPageChangeListener);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRealCount <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // The width inside the padding is split evenly; for example, 301 px over 3 pages gives
        // bars of about 100.33 px.
        float segment = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mRealCount;
        // 段与段之间留1px间隔
        for (int i = 0; i < mRealCount; i++) {
            mPaint.setColor(i == mCurrent ? COLOR_SELECTED : COLOR_NORMAL);
            float start = left + i * segment;
            // Taking 1 px off each bar's right edge makes the gap, so the last bar also stops 1 px
            // short of the right padding.
            canvas.drawRect(start, top, start + segment - 1, bottom, mPaint);
        }
    }

    /**
     * Created with the object, so the same instance can be removed from an old pager and added to
     * a new one.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (mRealCount > 0) {
                // Positions past the real count wrap, so position 5 of 3 real pages selects bar 2.
                mCurrent = position % mRealCount;
                invalidate();
            }
        }
    };
}
