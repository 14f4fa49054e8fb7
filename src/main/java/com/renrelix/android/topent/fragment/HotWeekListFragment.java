/*
 * Shows a pull-to-refresh list of weekly hot articles. A refresh (request code 1001) sends the
 * known id list and the stored update stamp, and its response replaces the id list, the page size,
 * the stamp and the rows. A load-more (1002) asks for the next page of ids sliced from that id
 * list. Both requests report back through onResponseSuccess and onResponseError, which share
 * mPageNum, mPageSize and mListId and end the header or footer pull that started the request. The
 * stamp and the last refresh response are saved in onDestroy, and the saved response is replayed
 * as a refresh when a request fails while the list is empty.
 */
package com.renrelix.android.topent.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseScrollStateFragment;
import com.renrelix.android.topent.BaseSlidingFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.adapter.TopEntListAdapter;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.helper.AppMsgHelper;
import com.renrelix.android.topent.helper.CacheHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 最热Fragment类
 * <p/>
 * Fragment for 最热
 */
public class HotWeekListFragment extends BaseScrollStateFragment {

    /**
     * 热门列表展示控件
     */
    private PullListView mLsvHotWeek;

    /**
     * 应用消息提示文本View
     */
    private TextView mTxvMsg;

    /**
     * 热门列表展示适配器
     */
    private TopEntListAdapter mAdapter;

    /**
     * 热门文章列表数据
     */
    private List<ArticleItemRespEntity> mHotWeekList = new ArrayList<ArticleItemRespEntity>();

    /**
     * 当前频道文章IDs
     */
    private List<IdRespEntity> mListId = new ArrayList<IdRespEntity>();

    /**
     * 当前页号
     */
    private int mPageNum = 1;

    /**
     * 页大小
     */
    private int mPageSize;

    /**
     * 标识
     */
    private String mUDate;

    /**
     * 需要缓存的内容
     */
    private String mCacheContent;

    /**
     * Returning true asks the base class for its global loading view; the response handlers check
     * whether that view is still shown to choose between its error screen and leaving the list as
     * it is.
     */
    @Override
    protected boolean isShowGlobalLoading() {
        return true;
    }

    /**
     * setScrollStateObserver in initUI ties these two callbacks to the list's scrolling.
     */
    @Override
    public void targetViewScrollDown() {
        hideLeftMenuButton();
    }

    @Override
    public void targetViewScrollUp() {
        showLeftMenuButton();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A pull hint still on screen is cleared whenever the fragment is hidden or shown again,
        // so it does not stay over another fragment.
        AppMsgHelper.hideAppMsg(mTxvMsg);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The null checks skip hiding the action bar when the fragment is detached or the activity
        // has no support action bar.
        if (Helper.isNotNull(getActivity())
                && Helper.isNotNull(((BaseSlidingFragmentActivity) getActivity()).getSupportActionBar())) {
            ((BaseSlidingFragmentActivity) getActivity()).getSupportActionBar().hide();
        }

        // 显示左侧菜单按钮
        showLeftMenuButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the fragment instance rather than its view.
        registerReadArticleBroadCast();
        // 置入标识
        mUDate = PreferencesHelper.getInstance().getString("KEY_UDATE_HOT_WEEK", "");
    }

    @Override
    public void onDestroy() {
        // 置入标识
        PreferencesHelper.getInstance().putString("KEY_UDATE_HOT_WEEK", mUDate);
        // 保存缓存
        if (Helper.isNotEmpty(mCacheContent)) {
            // The cache is keyed by the fragment tag, the same key onResponseError reads it back
            // with; mCacheContent is either the last refresh response or text already loaded from
            // this cache.
            CacheHelper.cacheChannelCommonList(FinalDb.create(getActivity()), getTag(), mCacheContent);
        }
        unRegisterReadArticleBroadCast();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_pull_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化界面
        initUI(view);

        // The first refresh starts only after initUI, because the response handlers use
        // mLsvHotWeek and mAdapter.
        requestCommonData();
    }

    /**
     * 初始化UI
     *
     * @param view 父视图
     */
    private void initUI(View view) {
        mLsvHotWeek = (PullListView) view.findViewById(R.id.lsv_common_pull);
        mTxvMsg = (TextView) view.findViewById(R.id.txv_app_msg);

        // 分隔线
        mLsvHotWeek.setDivider(getResources().getDrawable(R.drawable.bg_horizontal_line));
        // 1 DP
        mLsvHotWeek.setDividerHeight((int) (1 * getResources().getDisplayMetrics().density));

        // The adapter is given mHotWeekList itself, so the handlers change that list in place and
        // call notifyDataSetChanged instead of creating a new list.
        mAdapter = new TopEntListAdapter(getActivity(), mHotWeekList,
                ((BaseSlidingFragmentActivity) getActivity()).getFinalBitmap());
        mLsvHotWeek.setOnItemClickListener(mItemClickListener);
        mLsvHotWeek.setRefreshListener(mRefreshListener);
        setScrollStateObserver(mLsvHotWeek);
        mLsvHotWeek.setAdapter(mAdapter);
    }

    /**
     * 请求通用数据
     */
    private void requestCommonData() {
        // On the first start mListId is empty and mUDate may be the empty default; code 1001 lets
        // onResponseSuccess treat the reply as a refresh.
        post(1001, ProjectData.getRequestCommonList(new CommonListReqEntity("appent_weekhot",
                ProjectHelper.getIdsString(mListId), mUDate)));
    }

    /**
     * 请求更多通用数据
     */
    private void requestCommonMoreData() {
        // The page number is advanced before the slice is taken, so right after a refresh the
        // first load-more asks for page 2.
        String idsString = ProjectHelper.getPagedIdsString(mListId, ++mPageNum, mPageSize);
        if (Helper.isEmpty(idsString)) { // 没有数据
            // With no ids left, no request is posted and the footer's load-more view is hidden.
            mLsvHotWeek.isShowLoadMoreView(false);
        } else {
            post(1002, ProjectData.getRequestCommonMoreList(new CommonMoreListReqEntity("appent_weekhot",
                    idsString, 0)));
        }
    }

    @Override
    public boolean onResponseSuccess(int gact, String response, Object... extras) {
        // A true result from the base class means it already handled the response, so nothing is
        // parsed here.
        if (!super.onResponseSuccess(gact, response, extras)) {
            CommonListRespEntity entity = ProjectData.getResponseCommonList(response);

            if (Helper.isNull(entity)) {
                // The error screen is used only while the global view is showing. Otherwise the
                // current list is left as it is and the pull ends as on a network error.
                if (getGlobalView().isShown()) {
                    hideGlobalLoading();

                    showGlobalError();
                    setGlobalErrorHint(R.string.hint_entity_null);
                }
                // The pull that started the request is ended; for load-more, the page number
                // advanced in requestCommonMoreData is stepped back so a retry asks for the same
                // page.
                if (gact == 1001) { // 刷新
                    mLsvHotWeek.onHeadRefreshComplete();
                } else { // 加载更多
                    --mPageNum; // 重置
                    mLsvHotWeek.onFooterRefreshComplete();
                }
                return false;
            } else {
                List<ArticleItemRespEntity> articleList = entity.getArticleList();

                // An empty article list is handled the same way as an unparsable response, with
                // its own hint.
                if (Helper.isEmpty(articleList)) {
                    if (getGlobalView().isShown()) {
                        hideGlobalLoading();

                        showGlobalError();
                        setGlobalErrorHint(R.string.hint_list_empty);
                    }
                    if (gact == 1001) { // 刷新
                        mLsvHotWeek.onHeadRefreshComplete();
                    } else { // 加载更多
                        --mPageNum; // 重置
                        mLsvHotWeek.onFooterRefreshComplete();
                    }
                    return false;
                } else {
                    // A refresh resets paging from the response: the page size becomes the article
                    // count of this first page, and the full id list decides how many pages exist.
                    if (1001 == gact) { // 刷新
                        mListId = entity.getiDs(); // data:ids
                        mPageNum = 1;
                        mPageSize = articleList.size();

                        mUDate = entity.getUpdate().getUdate();

                        // The old rows are cleared only once a refresh has returned articles, so a
                        // failed refresh keeps what is shown.
                        mHotWeekList.clear();

                        hideGlobalLoading();
                    }

                    // Example: 45 ids with 20 articles per page gives 20 < 45 after the refresh
                    // and 40 < 45 after the first load-more; the second load-more gives 60 >= 45,
                    // which turns the footer pull off.
                    if (mPageNum * mPageSize >= mListId.size()) { // 无需加载更多
                        mLsvHotWeek.setIsEnableFooterPull(false);
                        mLsvHotWeek.isShowLoadMoreView(false);
                    }

                    mHotWeekList.addAll(articleList);

                    switch (gact) {
                        case 1001: // 刷新
                            // a load-more is shown by onFooterRefreshComplete
                            mAdapter.notifyDataSetChanged();
                            mLsvHotWeek.onHeadRefreshComplete();
                            // The update count from the response is shown in the message bar after
                            // a refresh.
                            AppMsgHelper.showUpDateMsg(mTxvMsg, entity.getUpdate().getCount());

                            // 缓存内容
                            mCacheContent = response;
                            break;
                        case 1002: // 加载更多
                            mLsvHotWeek.onFooterRefreshComplete();
                            break;
                    }

                    return true;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean onResponseError(int gact, String response, VolleyError error, Object... extras) {
        // When nothing is shown yet, a failure of either request falls back to the cached refresh
        // response for this tag, replayed as code 1001. The base class handles the error only when
        // there is no cache.
        if (Helper.isEmpty(mHotWeekList)) {
            mCacheContent = CacheHelper.obtainChannelCommonList(FinalDb.create(getActivity()), getTag());
            if (Helper.isNotEmpty(mCacheContent)) {
                onResponseSuccess(1001, mCacheContent);
            } else {
                return super.onResponseError(gact, response, error, extras);
            }
        } else {
            // Rows already shown are kept and only a retry hint is displayed.
            AppMsgHelper.showNetWorkNotMsg(mTxvMsg, R.string.hint_retry_later);

            if (gact == 1001) { // 刷新
                mLsvHotWeek.onHeadRefreshComplete();
            } else { // 加载更多
                --mPageNum; // 重置
                mLsvHotWeek.onFooterRefreshComplete();
            }
        }

        return true;
    }

    @Override
    public void globalReload() {
        super.globalReload();
        // After the base class resets its global view, the list is loaded again from scratch as a
        // refresh.
        requestCommonData();
    }

    /**
     * Listener - 展示Item点击
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // 禁止重复点击
            ProjectHelper.disableViewDoubleClick(view);

            ArticleItemRespEntity entity = null;

            try {
                // List positions include header rows, so the header count is subtracted. A click
                // on a header or the footer gives an index outside the list, which the catch turns
                // into a null entity and no navigation.
                entity = mHotWeekList.get(position - mLsvHotWeek.getHeaderViewsCount());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            if (!Helper.isNull(entity)) {
                ProjectHelper.switchToTopEntDetail(getActivity(), entity);
            }
        }
    };

    /**
     * Listener - 刷新
     */
    private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onHeaderRefresh(int pullState) {
            // Only STATE_REFRESHING starts a request; the other states just change or clear the
            // hint text.
            switch (pullState) {
                case RefreshListView.STATE_PULL: // 下拉
                    AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_pull_refresh);
                    break;
                case RefreshListView.STATE_RELEASE: // 释放
                    AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_release_refresh);
                    break;
                case RefreshListView.STATE_REFRESHING: // 刷新中
                    AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_refreshing);

                    requestCommonData();
                    break;
                case RefreshListView.STATE_DONE: // 刷新完成
                    AppMsgHelper.hideAppMsg(mTxvMsg);
                    break;
            }
        }

        @Override
        public void onFooterRefresh() {
            // Paging and the end-of-list check happen in requestCommonMoreData, which posts
            // nothing once the ids run out.
            requestCommonMoreData();
        }
    };

    /**
     * Receiver - 文章已阅读消息广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Helper.isNotNull(intent) && intent.getAction().equals("ARTICLE_READ_STATE_CHANGE")) {
                // The adapter is redrawn on the same rows so it can show an article's changed read
                // state.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 注册文章已阅读消息广播
     */
    private void registerReadArticleBroadCast() {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        // The filter matches only the action that onReceive checks, and LocalBroadcastManager
        // delivers only broadcasts sent within this app.
        filter.addAction("ARTICLE_READ_STATE_CHANGE");
        lm.registerReceiver(mReceiver, filter);
    }

    /**
     * 取消注册文章已阅读消息广播
     */
    private void unRegisterReadArticleBroadCast() {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        lm.unregisterReceiver(mReceiver);
    }

}
