/*
 * Turns raw scroll offsets into a direction event. onScrollChanged compares the new vertical
 * offset with the old one, maps growth to SCROLL_UP and shrinkage to SCROLL_DOWN, and calls the
 * listener only when that direction differs from the last one recorded. mLastState starts at 0,
 * which matches neither constant, so the first vertical movement is always reported.
 */
package com.renrelix.android.topent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renrelix.android.fw2.utils.Helper;

/**
 * 报告滚动方向的WebView
 * <p>
 * 内容向下滚动（scrollY变小，回到顶部方向）报2000，内容向上滚动（scrollY变大，往下阅读）报2001，方向改变时才通知。
 */
public class ScrollStateWebView extends WebView {

    /** 滚动方向：scrollY变小 */
    public static final int SCROLL_DOWN = 2000;
    /** 滚动方向：scrollY变大 */
    public static final int SCROLL_UP = 2001;

    private OnWebScrollChangedListener mListener;
    /**
     * Holds the last direction seen, so repeated scrolls the same way stay silent.
     */
    private int mLastState;

    public ScrollStateWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置滚动方向监听
     *
     * @param listener 滚动方向监听
     */
    public void setWebScrollChangedListener(OnWebScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A purely horizontal scroll leaves t equal to oldt, so it neither reports nor changes
        // mLastState.
        if (t == oldt) {
            return;
        }
        int state = t > oldt ? SCROLL_UP : SCROLL_DOWN;
        if (state != mLastState) {
            // The direction is recorded even when no listener is set, so a listener added later
            // hears only the next change.
            mLastState = state;
            if (Helper.isNotNull(mListener)) {
                mListener.scrollStateChanged(state);
            }
        }
    }

    /**
     * 网页滚动方向监听
     */
    public interface OnWebScrollChangedListener {

        /**
         * 滚动方向改变
         *
         * @param scrollState 2000 向下（回到顶部方向），2001 向上（往下阅读）
         */
        void scrollStateChanged(int scrollState);
    }
}
