/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom, without adding a
 * header row. onTouchEvent turns downward drags at the top into mHeaderPull at half the finger
 * distance. dispatchDraw shifts all children by that amount and paints the status label in the
 * gap, and dispatchTouchEvent shifts touch coordinates back so taps land on the visible row.
 * setHeaderPull and changeHeadState keep mHeadState matched to the distance and notify
 * OnRefreshListener, and releasing past the threshold starts a refresh. Load-more is driven by an
 * internal scroll listener or an upward drag on the footer, and ends when the caller calls
 * onFooterRefreshComplete.
 */
package com.renrelix.android.topent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.R;

/**
 * 下拉刷新、上拉加载更多的列表基类
 * <p>
 * 在列表顶部下拉时内容整体下移，空出的区域显示下拉状态文字，并把状态报给 {@link OnRefreshListener}：
 * 1000 下拉中，1001 松开即可刷新，1002 正在刷新，1003 松手未刷新（刷新结束时不报告，调用方随后显示的结果提示不被隐藏）。
 * 列表底部是一个"加载更多"的footer（进度条 + 文字），滚动到底部时自动加载，或上拉后松手加载。
 * 滚动方向报给 {@link OnScrollStateChangedListener}：101 向列表顶部滚动，102 向列表底部滚动。
 * 下拉区域不是列表的header行，所以列表位置与数据下标的对应关系不变。
 */
public class RefreshListView extends ListView {

    /** 下拉状态：下拉中 */
    public static final int STATE_PULL = 1000;
    /** 下拉状态：松开即可刷新 */
    public static final int STATE_RELEASE = 1001;
    /** 下拉状态：正在刷新 */
    public static final int STATE_REFRESHING = 1002;
    /** 下拉状态：刷新结束 / 未下拉 */
    public static final int STATE_DONE = 1003;

    /** 滚动方向：向列表顶部滚动 */
    public static final int SCROLL_UP = 101;
    /** 滚动方向：向列表底部滚动 */
    public static final int SCROLL_DOWN = 102;

    /** 手指位移与下拉距离之比 */
    private static final float PULL_RATIO = 2f;

    /** 刷新总开关 */
    protected boolean mIsEnableRefresh = true;
    /** 是否允许顶部下拉刷新 */
    protected boolean mIsEnableHeadRefresh = true;
    /** 是否允许顶部下拉 */
    protected boolean mIsEnableHeaderPull = true;
    /** 是否允许底部上拉加载更多 */
    protected boolean mIsEnableFooterPull = false;
    /** 滚动到底部时是否自动加载更多 */
    protected boolean mIsEnabledAutoLoadMore = true;

    private OnRefreshListener mRefreshListener;
    private OnScrollStateChangedListener mScrollStateChangedListener;

    /** 当前下拉状态 */
    private int mHeadState = STATE_DONE;
    /** 当前下拉距离(px)，内容按此距离下移 */
    private int mHeaderPull;
    /** 下拉区域高度(px)，超过即可松开刷新；也是底部上拉的阈值 */
    private int mHeaderHeight;
    private Paint mHeaderPaint;

    private LinearLayout mFooterContent;
    private ProgressBar mPgbFooter;
    private TextView mTxvFooter;
    /** 是否显示加载更多 */
    private boolean mIsShowLoadMore = true;
    /** 是否正在加载更多 */
    private boolean mIsLoadingMore;
    /** 底部上拉距离(px) */
    private float mFooterPull;

    /** 上次触摸的屏幕Y坐标，NaN表示未记录 */
    private float mLastY = Float.NaN;
    /** 按下时的屏幕Y坐标 */
    private float mDownY;
    /**
     * Minimum finger travel from mDownY before a drag at the top becomes a pull, so taps and long
     * presses still reach the list.
     */
    private int mTouchSlop;
    /** 本次手势是否在下拉（下拉时不把事件交给ListView） */
    private boolean mIsPulling;
    /** 开始下拉时的屏幕Y坐标和下拉距离 */
    private float mPullStartY;
    /**
     * The pull distance when the current drag began, so grabbing a partly open or refreshing gap
     * continues from where it is instead of jumping.
     */
    private int mPullStartValue;

    /**
     * Last state from the internal scroll listener; automatic loading and direction reports ignore
     * updates while it is idle.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Position and top of the first visible child at the last scroll callback, plus the last
     * direction reported, used to tell which way the list moved.
     */
    private int mLastFirstPosition;
    private int mLastFirstTop;
    private int mLastDirection;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 50 dp serves four purposes: the pull needed to reach STATE_RELEASE, the gap height kept
        // open while refreshing, the footer's minimum height, and the upward drag needed to load
        // more.
        mHeaderHeight = (int) (50 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeaderPaint.setColor(Color.GRAY);
        mHeaderPaint.setTextAlign(Paint.Align.CENTER);
        mHeaderPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));

        // footer：进度条 + 文字，隐藏时只隐藏内部内容，footer行本身高度为0
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setMinimumHeight(mHeaderHeight);
        mPgbFooter = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterContent.addView(mPgbFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mTxvFooter = new TextView(context);
        mTxvFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTxvFooter.setTextColor(Color.GRAY);
        mTxvFooter.setPadding((int) (8 * density), 0, 0, 0);
        mFooterContent.addView(mTxvFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added as a non-selectable footer with no data; getCount includes it, and canLoadMore
        // subtracts it.
        addFooterView(footer, null, false);
        // Applies the initial flags: content visible, progress bar hidden, idle text.
        updateFooter();

        // Disables the edge glow and overscroll; the only top gap is the one drawn by
        // dispatchDraw.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Installed through super. A caller that later calls setOnScrollListener replaces this
        // listener, which stops automatic loading and direction reports.
        super.setOnScrollListener(mScrollListener);
    }

    /**
     * 设置刷新监听
     *
     * @param listener 刷新监听
     */
    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * 设置滚动方向监听
     *
     * @param listener 滚动方向监听
     */
    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mScrollStateChangedListener = listener;
    }

    /**
     * 刷新总开关，关闭后不能下拉刷新，也不显示加载更多
     *
     * @param enable 是否开启
     */
    public void setIsEnableRefresh(boolean enable) {
        mIsEnableRefresh = enable;
        // A refresh in progress keeps its gap open. Otherwise the gap closes, which reports
        // STATE_DONE if a pull was showing.
        if (!enable && mHeadState != STATE_REFRESHING) {
            setHeaderPull(0);
        }
        updateFooter();
    }

    /**
     * 是否显示加载更多（没有更多数据时传false隐藏）
     *
     * @param show 是否显示
     */
    public void isShowLoadMoreView(boolean show) {
        mIsShowLoadMore = show;
        // Hiding also clears the loading flag, so showing the footer again later allows a new
        // load.
        if (!show) {
            mIsLoadingMore = false;
        }
        updateFooter();
    }

    /**
     * 顶部刷新结束，收起下拉区域（不报告1003）
     */
    public void onHeadRefreshComplete() {
        // Acts only while refreshing. It sets the fields directly instead of calling
        // setHeaderPull, so STATE_DONE never reaches the listener.
        if (mHeadState == STATE_REFRESHING) {
            mHeaderPull = 0;
            invalidate();
            mHeadState = STATE_DONE;
        }
    }

    /**
     * 底部加载更多结束，并通知列表数据已变化（评论列表加入新数据后只调用此方法）
     */
    public void onFooterRefreshComplete() {
        mIsLoadingMore = false;
        updateFooter();
        // Because of the footer, getAdapter returns a HeaderViewListAdapter, so the caller's
        // adapter is unwrapped before notifying. Adapters that are not a BaseAdapter are not
        // notified.
        ListAdapter adapter = getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() : getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 内容下移了mHeaderPull，触摸坐标相应上移，点击仍落在看到的那一行
        int offset = mHeaderPull;
        // Shifted up before dispatch and back afterward, so the event is unchanged for anyone else
        // who sees it. With 80 px pulled, a tap at y=200 reaches the row drawn there, which is
        // laid out at y=120.
        ev.offsetLocation(0, -offset);
        boolean handled = super.dispatchTouchEvent(ev);
        ev.offsetLocation(0, offset);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Screen coordinates are used for the whole gesture, so pull distances do not depend
            // on the list's own offsets.
            mLastY = ev.getRawY();
            mDownY = mLastY;
            mIsPulling = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // mLastY、mDownY、mIsPulling 已在 onInterceptTouchEvent 中记录（ViewGroup 对 DOWN 总是先调用它）
            mFooterPull = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // If no DOWN was recorded, for example after an UP reset mLastY to NaN, the first MOVE
            // becomes the starting point with a zero delta.
            if (Float.isNaN(mLastY)) {
                mLastY = ev.getRawY();
                mDownY = mLastY;
            }
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Pulls only at the top, and only when a gap is already open or the finger moves down;
            // an open gap also lets upward moves shrink it.
            if (canPullHeader() && isAtTop() && (mHeaderPull > 0 || deltaY > 0)) {
                if (!mIsPulling) {
                    // Below the slop, the event reaches ListView unchanged.
                    if (Math.abs(ev.getRawY() - mDownY) < mTouchSlop) {
                        // 还没超过滑动阈值，可能只是点击
                        return super.onTouchEvent(ev);
                    }
                    // 开始下拉：让ListView放弃本次手势（不滚动、不点击、不长按）
                    mIsPulling = true;
                    mPullStartY = ev.getRawY();
                    mPullStartValue = mHeaderPull;
                    // ListView gets a synthetic CANCEL, so it drops its pressed state and any
                    // pending click or long press. Later moves in this gesture return true without
                    // reaching it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // The pull follows the finger at half speed: starting from 0, a 160 px drag gives
                // 80 px. setHeaderPull clamps negative values to 0.
                setHeaderPull(mPullStartValue + (int) ((ev.getRawY() - mPullStartY) / PULL_RATIO));
                return true;
            }
            // Once pulling, moves that leave the top or push the gap below zero are swallowed
            // until the gesture ends, so the list does not start scrolling mid-gesture.
            if (mIsPulling) {
                return true;
            }
            // An upward drag (negative deltaY) while the footer is visible grows mFooterPull at
            // half speed, and a downward drag shrinks it but never below 0. The event still falls
            // through, so ListView keeps scrolling.
            if (canLoadMore() && mIsEnableFooterPull && isFooterVisible() && (mFooterPull > 0 || deltaY < 0)) {
                mFooterPull = Math.max(0, mFooterPull - deltaY / PULL_RATIO);
                updateFooter();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Clearing mLastY makes a later gesture with no recorded DOWN start fresh.
            mLastY = Float.NaN;
            releaseHeader();
            releaseFooter();
            // The UP or CANCEL that ends a pull is consumed, so ListView, already cancelled, never
            // sees it.
            if (mIsPulling) {
                mIsPulling = false;
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no gap, children draw normally without an extra canvas save.
        if (mHeaderPull <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.save();
        // Only the children are translated; the background, drawn outside dispatchDraw, stays in
        // place.
        canvas.translate(0, mHeaderPull);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);

        // 空出的区域显示下拉状态文字，文字随下拉一起移动
        int top = getPaddingTop();
        save = canvas.save();
        // Clipping to the gap keeps the label from drawing over the shifted rows.
        canvas.clipRect(0, top, getWidth(), top + mHeaderPull);
        int labelRes;
        if (mHeadState == STATE_REFRESHING) {
            labelRes = R.string.head_refreshing;
        } else if (mHeadState == STATE_RELEASE) {
            labelRes = R.string.head_release_refresh;
        } else {
            labelRes = R.string.head_pull_refresh;
        }
        // Centres the text vertically in the bottom mHeaderHeight band of the gap, so the label
        // moves with the pull. With top 0, pull 150 and a header height of 150, the text is
        // centred at y=75.
        float y = top + mHeaderPull - mHeaderHeight / 2f - (mHeaderPaint.ascent() + mHeaderPaint.descent()) / 2f;
        canvas.drawText(getResources().getString(labelRes), getWidth() / 2f, y, mHeaderPaint);
        canvas.restoreToCount(save);
    }

    /**
     * 当前内容下移的距离(px)
     */
    protected int getHeaderPull() {
        return mHeaderPull;
    }

    /** 是否可以顶部下拉 */
    private boolean canPullHeader() {
        // All three switches and a listener are required; without a listener, nothing could act on
        // the pull.
        return mIsEnableRefresh && mIsEnableHeadRefresh && mIsEnableHeaderPull && Helper.isNotNull(mRefreshListener);
    }

    /** 是否可以开始加载更多 */
    private boolean canLoadMore() {
        // The list must also hold at least one data row besides the header and footer views, so an
        // empty list never loads more.
        return mIsEnableRefresh && mIsShowLoadMore && !mIsLoadingMore && Helper.isNotNull(mRefreshListener)
                && getCount() - getHeaderViewsCount() - getFooterViewsCount() > 0;
    }

    /** 列表是否在最顶部 */
    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        // The list is at the top when it has no rows, or when the first row sits at or below the
        // list's top padding; scrolling it up by even one pixel makes this false.
        return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
    }

    /** 加载更多的footer是否可见 */
    private boolean isFooterVisible() {
        // True when the last adapter position, which is the footer, is at least partly on screen.
        return getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1;
    }

    /** 设置下拉距离，并按距离更新下拉状态 */
    private void setHeaderPull(int pull) {
        // Negative distances clamp to 0, and an unchanged value returns early so the listener
        // never sees a repeated state.
        pull = Math.max(0, pull);
        if (pull == mHeaderPull) {
            return;
        }
        mHeaderPull = pull;
        // While refreshing, distance changes only move the gap, and the state stays
        // STATE_REFRESHING until onHeadRefreshComplete. Otherwise, with a header height of 150, a
        // pull of 149 gives STATE_PULL and 150 gives STATE_RELEASE.
        if (mHeadState != STATE_REFRESHING) {
            if (pull == 0) {
                changeHeadState(STATE_DONE);
            } else {
                changeHeadState(pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
            }
        }
        invalidate();
    }

    /** 松手：够距离就开始刷新，否则收起 */
    private void releaseHeader() {
        // Releasing past the threshold first re-enables load-more; the state change that follows
        // tells the listener to start its request.
        if (mHeadState == STATE_RELEASE) {
            // 刷新会重新开始分页，加载更多重新显示
            isShowLoadMoreView(true);
            changeHeadState(STATE_REFRESHING);
        }
        if (mHeadState == STATE_REFRESHING) {
            // While refreshing, the gap stays at mHeaderHeight if the list is still at the top. If
            // the user scrolled away, the gap closes but the refresh goes on.
            setHeaderPull(isAtTop() ? mHeaderHeight : 0);
        } else {
            // A short pull closes the gap; setting the pull to 0 reports STATE_DONE.
            setHeaderPull(0);
        }
    }

    /** 松手：上拉够距离就加载更多 */
    private void releaseFooter() {
        // The threshold matches the header height: a 50 dp footer pull takes 100 dp of finger
        // travel at half speed.
        boolean isLoad = mFooterPull >= mHeaderHeight;
        mFooterPull = 0;
        if (isLoad && canLoadMore() && mIsEnableFooterPull) {
            startLoadMore();
        } else {
            updateFooter();
        }
    }

    private void changeHeadState(int state) {
        if (mHeadState == state) {
            return;
        }
        mHeadState = state;
        if (Helper.isNotNull(mRefreshListener)) {
            mRefreshListener.onHeaderRefresh(state);
        }
    }

    /**
     * Callers check canLoadMore first, which guarantees a non-null listener and no load already
     * running.
     */
    private void startLoadMore() {
        mIsLoadingMore = true;
        updateFooter();
        mRefreshListener.onFooterRefresh();
    }

    private void updateFooter() {
        mFooterContent.setVisibility(mIsEnableRefresh && mIsShowLoadMore ? View.VISIBLE : View.GONE);
        if (mIsLoadingMore) {
            mPgbFooter.setVisibility(View.VISIBLE);
            mTxvFooter.setText(R.string.label_global_view_hint);
        } else {
            mPgbFooter.setVisibility(View.GONE);
            // The text changes once the upward drag reaches mHeaderHeight, showing that releasing
            // now will load.
            mTxvFooter.setText(mFooterPull >= mHeaderHeight ? "松开加载更多" : "上拉加载更多");
        }
    }

    /** 报告滚动方向，方向改变时才通知 */
    private void trackScrollDirection(int firstPosition) {
        // A change of position decides the direction first. At the same position, the first
        // child's top moving down means scrolling toward the top; for example, a top going from
        // -40 to -20 gives 101.
        int top = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
        int direction = 0;
        if (firstPosition < mLastFirstPosition || (firstPosition == mLastFirstPosition && top > mLastFirstTop)) {
            direction = SCROLL_UP;
        } else if (firstPosition > mLastFirstPosition || (firstPosition == mLastFirstPosition && top < mLastFirstTop)) {
            direction = SCROLL_DOWN;
        }
        // The baseline is saved on every call, even while idle, so it stays current after layout
        // changes.
        mLastFirstPosition = firstPosition;
        mLastFirstTop = top;
        // 只统计手指拖动和惯性滚动，数据变化引起的重新布局不算
        if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && direction != 0
                && direction != mLastDirection) {
            // Only changes are reported, so a long scroll in one direction sends a single call.
            mLastDirection = direction;
            if (Helper.isNotNull(mScrollStateChangedListener)) {
                mScrollStateChangedListener.scrollStateChanged(direction);
            }
        }
    }

    /** 滚动到底部时自动加载更多 */
    private void tryAutoLoadMore() {
        // An active scroll is required, so reaching the bottom through a data change or the first
        // layout never triggers a load. Both the state callback and each scroll step run this
        // check.
        if (mIsEnabledAutoLoadMore && mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && canLoadMore() && isFooterVisible()) {
            startLoadMore();
        }
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mScrollState = scrollState;
            tryAutoLoadMore();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            trackScrollDirection(firstVisibleItem);
            tryAutoLoadMore();
        }
    };

    /**
     * 刷新监听
     */
    public interface OnRefreshListener {

        /**
         * 顶部下拉状态改变
         *
         * @param pullState 1000 下拉中，1001 松开即可刷新，1002 正在刷新（开始请求），1003 松手未刷新
         */
        void onHeaderRefresh(int pullState);

        /**
         * 底部加载更多
         */
        void onFooterRefresh();
    }

    /**
     * 滚动方向监听
     */
    public interface OnScrollStateChangedListener {

        /**
         * 滚动方向改变
         *
         * @param scrollState 101 向列表顶部滚动，102 向列表底部滚动
         */
        void scrollStateChanged(int scrollState);
    }
}
