/*
 * Shows a paged list of articles from the "appent_reviewed" channel, with pull-to-refresh,
 * load-more and a per-row collect toggle. onCreate restores the saved update date and registers a
 * local broadcast receiver, and onViewCreated builds the list and posts request 1001.
 * onResponseSuccess treats 1001 as a refresh that replaces the id list, page size, date and rows,
 * and 1002 as a load-more that appends rows. Load-more slices the id list from the last refresh
 * instead of asking the server for it. When the first load fails, the raw 1001 response cached by
 * onDestroy is replayed, and the collect button records its state locally and posts request 1005.
 */
package com.renrelix.android.topent.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amigold.fundapter.BindDictionary;
import com.amigold.fundapter.extractors.StringExtractor;
import com.amigold.fundapter.interfaces.DynamicImageLoader;
import com.amigold.fundapter.interfaces.ItemClickListener;
import com.amigold.fundapter.interfaces.StaticImageLoader;
import com.android.volley.VolleyError;
import com.renrelix.android.fw2.utils.DialogHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.fw2.utils.ResourceHelper;
import com.renrelix.android.topent.BaseListFragment;
import com.renrelix.android.topent.BaseSlidingFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CollectArticleReqEntity;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.entity.resp.OperateResultCacheEntity;
import com.renrelix.android.topent.helper.AppMsgHelper;
import com.renrelix.android.topent.helper.CacheHelper;
import com.renrelix.android.topent.helper.CacheOperateResultHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ReadArticleHelper;
import com.renrelix.android.topent.helper.TopEntOperateHelper;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class ReviewListFragment extends BaseListFragment<ArticleItemRespEntity>
{
    /**
     * Local broadcast action; on receipt the rows are rebound, but only while
     * CurrentUser.getInstance().born() is true.
     */
    public static final String ARTICLE_IS_COLLECTED = "ARTICLE_IS_COLLECTED";

    private PullListView mLsvArticles;
    private TextView mTxvMsg;

    /**
     * Rows shown by the adapter, handed out through obtainListData; a successful 1001 clears it
     * before adding, and 1002 only appends.
     */
    private List<ArticleItemRespEntity> mArticleList = new ArrayList<ArticleItemRespEntity>();
    /**
     * Full id list from the last successful 1001 response; requestCommonMoreData takes one page of
     * ids from it per load-more request.
     */
    private List<IdRespEntity> mListId = new ArrayList<IdRespEntity>();
    /**
     * Raw JSON of the last successful 1001 response; onDestroy stores it under the fragment tag,
     * and onResponseError replays it when the first load fails.
     */
    private String mCacheContent;

    /**
     * Update date sent with each 1001 request and replaced from each 1001 response; it is kept in
     * preferences under KEY_UDATE_REVIEW between instances.
     */
    private String mUDate;
    /**
     * Page counter and page size; the size is the row count of the first page. With 45 ids and a
     * first page of 20, each load-more moves the counter to 2, then 3, and 3*20 >= 45 then ends
     * paging.
     */
    private int mPageNum = 1;
    private int mPageSize;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            ProjectHelper.disableViewDoubleClick(view);
            ArticleItemRespEntity entity = null;

            try
            {
                // The position counts the list's header views, so they are subtracted first; a tap
                // that maps outside the rows is caught, leaves entity null and opens nothing.
                entity = mArticleList.get(position - mLsvArticles.getHeaderViewsCount());
            }
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }

            if (!Helper.isNull(entity)){
            	ProjectHelper.switchToTopEntDetail(getActivity(), entity);
            }
        }
    };
    
    @Override
    public void targetViewScrollDown() {
    	hideLeftMenuButton();
    }
    
    @Override
    public void targetViewScrollUp() {
    	showLeftMenuButton();
    }

    @Override
    protected boolean isShowGlobalLoading()
    {
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Hides any message banner still showing whenever the fragment is hidden or shown.
        AppMsgHelper.hideAppMsg(mTxvMsg);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // 隐藏ActionBar
        ((BaseSlidingFragmentActivity) getActivity()).getSupportActionBar().hide();
        showLeftMenuButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // An empty date is sent on the very first refresh; onDestroy writes the latest value back.
        mUDate = PreferencesHelper.getInstance().getString("KEY_UDATE_REVIEW", ""); // 日期默认值
        // Paired with the unregister in onDestroy, so the receiver lives as long as the fragment
        // instance, not its view.
        registerLocalBroadCast();
    }

    @Override
    public void onDestroy()
    {
        unRegisterLocalBroadCast();

        PreferencesHelper.getInstance().putString("KEY_UDATE_REVIEW", mUDate);
        // Only written when a 1001 response succeeded or was restored from the cache, so an
        // earlier cached response is not replaced with nothing.
        if (Helper.isNotEmpty(mCacheContent))
        {
            CacheHelper.cacheChannelCommonList(FinalDb.create(getActivity()), getTag(), mCacheContent);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.common_pull_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        // Issued after initUI because the response handlers use mLsvArticles.
        requestCommonData();
    }

    private void initUI(View view)
    {
        mLsvArticles = (PullListView) view.findViewById(R.id.lsv_common_pull);
        mTxvMsg = (TextView) view.findViewById(R.id.txv_app_msg);

        mLsvArticles.setSelector(android.R.color.transparent);
        mLsvArticles.setOnItemClickListener(mItemClickListener);
        mLsvArticles.setRefreshListener(mRefreshListener);
        setScrollStateObserver(mLsvArticles);

        mLsvArticles.setAdapter(obtainFunDapter());
    }

    private void requestCommonData()
    {
        // Request code 1001 marks a refresh in both response handlers; it sends every id already
        // known plus mUDate, and on the first call mListId is still empty.
        post(1001,
                ProjectData.getRequestCommonList(new CommonListReqEntity("appent_reviewed",
                        ProjectHelper.getIdsString(mListId), mUDate)));
    }

    private void requestCommonMoreData()
    {
        // The page number is advanced before the request goes out; each failure path for 1002
        // undoes this with mPageNum--. An empty slice means no page remains, so the footer is
        // hidden and nothing is posted.
        String ids = ProjectHelper.getPagedIdsString(mListId, ++mPageNum, mPageSize);
        if (Helper.isEmpty(ids))
        {
            mLsvArticles.isShowLoadMoreView(false);
        }
        else
        {
            post(1002,
                    ProjectData.getRequestCommonMoreList(new CommonMoreListReqEntity("appent_reviewed", ids, 0)));
        }
    }

    @Override
    public boolean onResponseSuccess(int gact, String response, Object... extras)
    {
        // The base class returns true when it has dealt with the response itself; parsing happens
        // only when it returns false.
        if (!super.onResponseSuccess(gact, response, extras))
        {
            CommonListRespEntity commonListRespEntity = ProjectData.getResponseCommonList(response);
            if (Helper.isNull(commonListRespEntity))
            {
                // The error page is shown only while the full-screen loading view is visible, i.e.
                // during the initial load. Later, a refresh or load-more ends as on a network error.
                if (getGlobalView().isShown())
                {
                    hideGlobalLoading();
                    showGlobalError();
                    setGlobalErrorHint(R.string.hint_entity_null);
                }
                // Whichever pull indicator started the request is closed so the list does not stay
                // in its refreshing state, and a failed load-more gives back its page number.
                if (1001 == gact)
                {
                    mLsvArticles.onHeadRefreshComplete();
                }
                else if (1002 == gact)
                {
                    mPageNum--;
                    mLsvArticles.onFooterRefreshComplete();
                }

                return false;
            }

            List<ArticleItemRespEntity> list = commonListRespEntity.getArticleList();
            // An empty page is handled exactly like an unparseable response: the error page
            // appears only during the first load, and the pull state is unwound.
            if (Helper.isEmpty(list))
            {
                if (getGlobalView().isShown())
                {
                    hideGlobalLoading();
                    showGlobalError();
                    setGlobalErrorHint(R.string.hint_list_empty);
                }
                if (1001 == gact)
                {
                    mLsvArticles.onHeadRefreshComplete();
                }
                else if (1002 == gact)
                {
                    mPageNum--;
                    mLsvArticles.onFooterRefreshComplete();
                }

                return false;
            }

            if (1001 == gact) // 下拉刷新
            {
                // A refresh starts paging over: new id list, page 1, page size taken from this
                // page, and the new update date. The old rows are dropped here, so the addAll
                // below replaces rather than appends.
                mListId = commonListRespEntity.getiDs();
                mPageNum = 1;
                mPageSize = list.size();
                mUDate = commonListRespEntity.getUpdate().getUdate();
                mArticleList.clear();

                hideGlobalLoading();
            }

            // Paging ends once the rows loaded so far, page number times page size, reach the id
            // count. Example: 20 ids and a first page of 20 gives 1*20 >= 20, so the footer is
            // turned off right after the refresh.
            if (mPageNum * mPageSize >= mListId.size())
            {
                mLsvArticles.setIsEnableFooterPull(false);
                mLsvArticles.isShowLoadMoreView(false);
            }

            mArticleList.addAll(list);
            updateData();

            switch (gact)
            {
            case 1001:
                mLsvArticles.onHeadRefreshComplete();
                // Shows how many items the update reported, using the count from the response.
                AppMsgHelper.showUpDateMsg(mTxvMsg, commonListRespEntity.getUpdate().getCount());
                // Only the refresh response is kept, because it alone carries the id list, page
                // size and date that a later replay needs.
                mCacheContent = response;
                break;

            case 1002:
                mLsvArticles.onFooterRefreshComplete();
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onResponseError(int gact, String response, VolleyError error, Object... extras)
    {
        // With no rows shown yet, the failure came from the first load or from a refresh of an
        // empty list, so the cached response is tried.
        if (Helper.isEmpty(mArticleList)) // 初始加载失败
        {
            mCacheContent = CacheHelper.obtainChannelCommonList(FinalDb.create(getActivity()), getTag());
            if (Helper.isNotEmpty(mCacheContent)) // 有缓存
            {
                // The cache is replayed as a refresh success, which restores ids, page size, date
                // and rows; the method then returns true, so the base error handling is skipped.
                onResponseSuccess(1001, mCacheContent);
            }
            else
            // 无缓存
            {
                // With nothing cached, the base class decides how the failure is shown.
                return super.onResponseError(gact, response, error, extras);
            }
        }
        else
        {
            // Rows are already on screen, so they stay and only a brief network message is shown.
            AppMsgHelper.showNetWorkNotMsg(mTxvMsg, R.string.hint_retry_later);

            // A failed refresh only closes the header. A failed load-more also rolls back the page
            // number advanced in requestCommonMoreData. A failed collect (1005) leaves both.
            if (gact == 1001)
            {
                mLsvArticles.onHeadRefreshComplete();
            }
            else if (gact == 1002)
            {
                mPageNum--;
                mLsvArticles.onFooterRefreshComplete();
            }
        }

        return true;
    }

    @Override
    public void globalReload()
    {
        super.globalReload();

        // Called after the base reload has run, so the list is fetched again from scratch with
        // request 1001.
        requestCommonData();
    }

    @Override
    protected BindDictionary<ArticleItemRespEntity> buildDictionary()
    {
        BindDictionary<ArticleItemRespEntity> articleDictionary = new BindDictionary<ArticleItemRespEntity>();
        articleDictionary.addStringField(R.id.txv_article_title,
                new StringExtractor<ArticleItemRespEntity>()
                {
                    @Override
                    public String getStringValue(ArticleItemRespEntity item,
                            View view, int position)
                    {
                        // The title color is set on every bind, not only for read articles,
                        // because row views are reused and would otherwise keep the color of an
                        // earlier row.
                        if (view instanceof TextView)
                        {
                            if (ReadArticleHelper.isReadArticle(item.getId()))
                            {
                                ((TextView) view).setTextColor(getResources().getColor(
                                        R.color.gray_dark));
                            }
                            else
                            {
                                ((TextView) view).setTextColor(getResources().getColor(
                                        R.color.black_dark));
                            }
                        }

                        return item.getTitle();
                    }
                });

        articleDictionary.addStringField(R.id.txv_article_timestamp_day,
                new StringExtractor<ArticleItemRespEntity>()
                {
                    @Override
                    public String getStringValue(ArticleItemRespEntity item,
                            View view, int position)
                    {
                        // Takes the two characters after the last '-'. Example: if the last '-' is
                        // at index 7, the result is characters 8 and 9. With no '-' at all,
                        // lastIndexOf returns -1 and the first two characters are returned.
                        String timeStamp = item.getTimeStamp();
                        String day = timeStamp.substring(
                                timeStamp.lastIndexOf("-") + 1,
                                timeStamp.lastIndexOf("-") + 3);
                        return day;
                    }
                });

        articleDictionary.addStringField(R.id.txv_article_timestamp_week,
                new StringExtractor<ArticleItemRespEntity>()
                {
                    @Override
                    public String getStringValue(ArticleItemRespEntity item,
                            View view, int position)
                    {
                        String timeStamp = item.getTimeStamp();
                        // Keeps the timestamp from its start through the two characters after the
                        // last '-', cutting off anything that follows.
                        String dateString = timeStamp.substring(0,
                                timeStamp.lastIndexOf("-") + 3);
                        String dayOfWeek = ProjectHelper.getDayOfWeek(timeStamp);
                        // The formatted resource is parsed as HTML and turned back into plain
                        // text, so any markup in it is stripped and only its text reaches the
                        // TextView.
                        String html = String.format(getResources().getString(
                                R.string.html_article_timestamp, dayOfWeek, dateString));
                        Spanned week = Html.fromHtml(html);
                        return week.toString();
                    }
                });

        articleDictionary.addStringField(R.id.txv_article_digest,
                new StringExtractor<ArticleItemRespEntity>()
                {
                    @Override
                    public String getStringValue(ArticleItemRespEntity item,
                            View view, int position)
                    {
                        return item.getDigest();
                    }
                });

        articleDictionary.addStringField(R.id.txv_article_source,
                new StringExtractor<ArticleItemRespEntity>()
                {
                    @Override
                    public String getStringValue(ArticleItemRespEntity item,
                            View view, int position)
                    {
                        return item.getSource();
                    }
                });

        articleDictionary.addStringField(R.id.txv_article_viewcount,
                new StringExtractor<ArticleItemRespEntity>()
                {
                    @Override
                    public String getStringValue(ArticleItemRespEntity item,
                            View view, int position)
                    {
                        return String.valueOf(item.getViewCount());
                    }
                });

        articleDictionary.addDynamicImageField(R.id.imv_article_thumbnails,
                new StringExtractor<ArticleItemRespEntity>()
                {
                    @Override
                    public String getStringValue(ArticleItemRespEntity item,
                            View view, int position)
                    {
                        return item.getThumbnails();
                    }
                }, new DynamicImageLoader()
                {
                    @Override
                    public void loadImage(String url,
                            ImageView view)
                    {
                        // Thumbnails load through the host activity's FinalBitmap instance, shared
                        // by every row.
                        FinalBitmap finalBitmap = ((BaseSlidingFragmentActivity) getActivity()).getFinalBitmap();
                        finalBitmap.display(view, url);
                    }
                });

        articleDictionary.addStaticImageField(R.id.imb_review_article_collect,
                new StaticImageLoader<ArticleItemRespEntity>()
                {
                    @Override
                    public void loadImage(ArticleItemRespEntity item,
                            ImageView imageView, int position)
                    {
                        // When born() is false the button's selected state is not touched, so a
                        // reused row keeps whatever state it had before.
                        if (CurrentUser.getInstance().born())
                        {
                            List<OperateResultCacheEntity> list = CacheOperateResultHelper.findOperateResultCache(getActivity(), item.getId());

                            if (Helper.isEmpty(list))
                            {
                                imageView.setSelected(false);
                            }
                            else
                            {
                                // Only the first cached record counts; operate 1 shows the article
                                // as collected and any other value, such as 2, as not collected.
                                imageView.setSelected(list.get(0).getOperate() == 1);
                            }
                        }
                    }
                }).onClick(new ItemClickListener<ArticleItemRespEntity>()
        {
            @Override
            public void onClick(final ArticleItemRespEntity item,
                    int position, View view)
            {
                // When born() is false the collect action is replaced by a confirmation dialog,
                // and nothing is cached or posted.
                if (!CurrentUser.getInstance().born())
                {
                    DialogHelper.showConfirmDialog(getActivity(), "",
                            ResourceHelper.getString(R.string.dialog_message_collect_must_logined), true,
                            R.string.dialog_positive,
                            new ProjectHelper.PostiveClickListener(getActivity()),
                            R.string.dialog_negative, null);
                }
                else
                {
                    // The button's selected state is taken as the current collect state. Each
                    // branch deletes the cached record for the opposite action, saves its own,
                    // posts 1005 and updates the button right away, without waiting for the
                    // server.
                    if (view.isSelected())
                    {
                        // 操作结果缓存
                        CacheOperateResultHelper.deleteOperateResultByWhere(getActivity(),
                                OperateResultCacheEntity.class,
                                "targetId = ? AND operate = ?", item.getId(), 1);

                        // Operate 2 marks a cancelled collect, so the row shows as not collected
                        // when it is bound again.
                        final OperateResultCacheEntity entity = new OperateResultCacheEntity();
                        entity.setTargetId(item.getId());
                        entity.setOperate(2);
                        CacheOperateResultHelper.saveOperateResult(getActivity(), entity);

                        // 网络请求
                        post(1005,
                                ProjectData.getRequestCollectArticle(new CollectArticleReqEntity(
                                        0, String.valueOf(item.getId()))));

                        view.setSelected(false);
                        TopEntOperateHelper.showOperateResult(getActivity(),
                                R.string.toast_cancel_collect, R.drawable.ic_collected_error);
                    }
                    else
                    {
                        // 操作结果缓存
                        CacheOperateResultHelper.deleteOperateResultByWhere(getActivity(),
                                OperateResultCacheEntity.class,
                                "targetId = ? AND operate = ?", item.getId(), 2);

                        // Operate 1 marks a collect, the same value the static image loader and
                        // updateView treat as selected.
                        final OperateResultCacheEntity entity = new OperateResultCacheEntity();
                        entity.setTargetId(item.getId());
                        entity.setOperate(1);
                        CacheOperateResultHelper.saveOperateResult(getActivity(), entity);

                        // 网络请求
                        post(1005,
                                ProjectData.getRequestCollectArticle(new CollectArticleReqEntity(
                                        1, String.valueOf(item.getId()))));
                        
                        view.setSelected(true);
                        TopEntOperateHelper.showOperateResult(getActivity(),
                                R.string.toast_collect_success, R.drawable.ic_collected_success);
                    }

                    //友盟统计
                    ProjectHelper.sendUMengEvent(getActivity(), "001", "收藏");
                }
            }
        });

        return articleDictionary;
    }

    @Override
    protected int applyResId()
    {
        return R.layout.item_review_list;
    }

    @Override
    protected List<ArticleItemRespEntity> obtainListData()
    {
        return mArticleList;
    }

    /**
     * Each header pull state maps to its own banner text; only STATE_REFRESHING starts a request,
     * and STATE_DONE clears the banner.
     */
    private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener()
    {
        @Override
        public void onHeaderRefresh(int pullState)
        {
            switch (pullState)
            {
            case RefreshListView.STATE_PULL:
                AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_pull_refresh);
                break;

            case RefreshListView.STATE_RELEASE:
                AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_release_refresh);
                break;

            case RefreshListView.STATE_REFRESHING:
                AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_refreshing);
                requestCommonData();
                break;

            case RefreshListView.STATE_DONE:
                AppMsgHelper.hideAppMsg(mTxvMsg);
                break;

            default:
                break;
            }
        }

        @Override
        public void onFooterRefresh()
        {
            // Each footer pull asks for the next page of ids from mListId.
            requestCommonMoreData();
        }
    };

    private void registerLocalBroadCast()
    {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ARTICLE_IS_COLLECTED);
        filter.addAction("ARTICLE_READ_STATE_CHANGE");
        lm.registerReceiver(mReceiver, filter);
    }

    private void unRegisterLocalBroadCast()
    {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        lm.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A collect change is redrawn only when born() is true, since the collect buttons are
            // set only in that case; a read-state change always redraws, so titles get their new
            // color.
            if (ARTICLE_IS_COLLECTED.equals(intent.getAction()))
            {
                if (CurrentUser.getInstance().born())
                {
                    updateData();
                }
            }
            else if ("ARTICLE_READ_STATE_CHANGE".equals(intent.getAction()))
            {
                updateData();
            }
        }
    };
    
    /**
     * Refreshes one row's collect button without rebinding the whole list. The row index becomes a
     * child index by subtracting the first visible position; example: row 12 with position 10
     * first visible is child 2. Rows above the first visible one are skipped by the check below.
     */
    public void updateView(int itemIndex, int operate) {
    	if (itemIndex >= 0 && itemIndex < mArticleList.size()) {
    		int firstIndex = mLsvArticles.getFirstVisiblePosition();  
    		if(itemIndex-firstIndex >= 0) {  
    			View view = mLsvArticles.getChildAt(itemIndex-firstIndex);  
    			// the item may lie below the visible rows
    			if (view != null) {
    				ImageView imageView = (ImageView)view.findViewById(R.id.imb_review_article_collect);  
    				// Operate 1 shows the button as selected, the same rule the adapter applies
    				// from the cache.
    				imageView.setSelected(operate == 1);
    			}
    		}  
    	}
    }
}
