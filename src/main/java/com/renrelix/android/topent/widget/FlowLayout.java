/*
 * Lays children out left to right in rows, starting a new row when the next child would overflow
 * the available width, with one spacing value both between children and between rows. onMeasure
 * and onLayout run the same wrapping pass: measure adds up row widths and heights to size the
 * view, then layout places each child at its measured size. GONE children take no space. The
 * spacing is 6 dp, converted to pixels once in the constructor.
 */
package com.renrelix.android.topent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下时换行（首页热词）
 */
public class FlowLayout extends ViewGroup {

    /** 子View之间的横向、纵向间距(px) */
    private int mSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels, truncated toward zero; for example, 18 px at density 3.0.
        mSpacing = (int) (6 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so every child stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // measureChild gives each child the parent's specs minus its padding, so a child can
            // be as wide as the whole content area.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A row breaks only after it already holds a child, so a child wider than maxWidth
            // still gets a row of its own. With maxWidth 100, spacing 10 and widths 40, 40, 30:
            // 40, then 90, then 130 > 100, so the 30 starts a second row.
            if (lineWidth > 0 && lineWidth + mSpacing + childWidth > maxWidth) {
                // 换行
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + mSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is closed here, since no wrap inside the loop ends it.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        // resolveSize keeps to EXACTLY and AT_MOST limits, so under AT_MOST the content size is
        // capped at the given size.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // maxRight is in the view's own coordinates: its width minus the right padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the spacing after the previous child, so this test matches the
            // measure pass. With content from 0 to 100 and spacing 10, x is 100 after widths 40
            // and 40, and a 30-wide child wraps.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                // 换行
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            // Each child is top-aligned within its row, and the next row starts below the row's
            // tallest child plus the spacing.
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
