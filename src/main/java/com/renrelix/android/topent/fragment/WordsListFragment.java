/*
 * Shows a pull-to-refresh, pull-up-to-load list of text entries from the "appent_words" channel,
 * with up, down, comment, collect and share actions on each row. onCreate restores the saved
 * update stamp and registers a local broadcast receiver, and onViewCreated builds the list and
 * posts refresh request 1001. Pulling up posts 1002 for the next page of ids. onResponseSuccess
 * and onResponseError share mWordsList, mListId, mPageNum and mPageSize, branching on those two
 * codes. onDestroy unregisters the receiver, saves the stamp and caches the last good refresh,
 * which onResponseError replays when the list is still empty.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amigold.fundapter.BindDictionary;
import com.amigold.fundapter.extractors.StringExtractor;
import com.amigold.fundapter.interfaces.ItemClickListener;
import com.amigold.fundapter.interfaces.StaticImageLoader;
import com.android.volley.VolleyError;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseListFragment;
import com.renrelix.android.topent.BaseSlidingFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.constant.ProjectConstant;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.helper.AppMsgHelper;
import com.renrelix.android.topent.helper.CacheHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ShareHelper;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class WordsListFragment extends BaseListFragment<ArticleItemRespEntity> {

    /**
     * Used both as the receiver's IntentFilter action and as the action checked in onReceive, so
     * senders must use this exact string.
     */
    public static final String WORDS_UPDATE_BROWSE_ITEM = "WORDS_UPDATE_BROWSE_ITEM";
    /**
     * Backing list handed to the adapter through obtainListData; every change to it is followed by
     * updateData() so the rows redraw.
     */
    private List<ArticleItemRespEntity> mWordsList = new ArrayList<ArticleItemRespEntity>();
    private PullListView mLsvWords;
    /**
     * Full id list from the last successful refresh; paging slices it by mPageNum and mPageSize
     * instead of asking the server for a count.
     */
    private List<IdRespEntity> mListId = new ArrayList<>();
    private TextView mTxvMsg;
    /**
     * Update stamp sent with each refresh, replaced from each refresh response and persisted under
     * "KEY_UDATE_WORDS" across instances.
     */
    private String mUDate;
    // 已顶的文章Id
    private String mUpClickedId = "";
    // 已踩的文章Id
    private String mDownClickedId = "";
    // 当前页
    private int mPageNum = 1;
    // 分页的数量
    private int mPageSize;
    /**
     * Raw text of the last successful refresh, or the cache loaded after a failed first load;
     * written to the cache in onDestroy when not empty.
     */
    private String mCacheContent;

    @Override
    public void targetViewScrollDown() {
        // Scrolling down hides the left menu button and scrolling up shows it again.
        hideLeftMenuButton();
    }

    @Override
    public void targetViewScrollUp() {
        showLeftMenuButton();
    }

    /**
     * 是否展示全局的加载图像
     */
    @Override
    protected boolean isShowGlobalLoading() {
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides any pull or update message whenever this fragment is shown or hidden, so a hint
        // never lingers over another screen.
        AppMsgHelper.hideAppMsg(mTxvMsg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_pull_listview, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ((BaseSlidingFragmentActivity) getActivity()).getSupportActionBar().hide();
        showLeftMenuButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // The first load is a normal refresh (1001), so the global loading view stays up until
        // onResponseSuccess or onResponseError handles it.
        requestCommonData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before registering the receiver so the first refresh can send the stamp from
        // the previous session.
        mUDate = PreferencesHelper.getInstance().getString("KEY_UDATE_WORDS", "");
        registerLocalBroadCast();
    }

    @Override
    public void onDestroy() {
        // Unregistering first pairs with the registration in onCreate; saving and caching run
        // before super.onDestroy while getActivity() is still used for the database.
        unRegisterLocalBroadCast();
        PreferencesHelper.getInstance().putString("KEY_UDATE_WORDS", mUDate);
        if (Helper.isNotEmpty(mCacheContent)) {
            CacheHelper.cacheChannelCommonList(FinalDb.create(getActivity()), getTag(),
                    mCacheContent);
        }
        super.onDestroy();
    }

    /**
     * 初始化UI
     */
    private void initUI(View view) {
        mLsvWords = (PullListView) view.findViewById(R.id.lsv_common_pull);
        mTxvMsg = (TextView) view.findViewById(R.id.txv_app_msg);
        // Adapter built from buildDictionary and applyResId, reading rows from mWordsList.
        mLsvWords.setAdapter(obtainFunDapter());
        mLsvWords.setRefreshListener(mRefreshListener);
        setScrollStateObserver(mLsvWords);
        // Footer pulling starts enabled; onResponseSuccess turns it off once every id in mListId
        // is covered by the loaded pages.
        mLsvWords.setIsEnableFooterPull(true);
    }

    /**
     * 发起网络请求，获取数据
     */
    private void requestCommonData() {
        // Code 1001 marks a refresh; the response handlers use it to replace rather than append.
        // It sends all known ids and the stamp.
        post(ProjectHelper.getUserAgent1(), 1001, ProjectData.getRequestCommonList(new CommonListReqEntity("appent_words",
                ProjectHelper.getIdsString(mListId), mUDate)));
    }

    private void requestCommonMoreData() {
        // The page number is advanced before the request; each failure path for 1002 subtracts one
        // again so a retry asks for the same page.
        String ids = ProjectHelper.getPagedIdsString(mListId, ++mPageNum, mPageSize);
        // An empty id string means no ids remain beyond the loaded pages, so the load-more view is
        // hidden and nothing is posted.
        if (Helper.isEmpty(ids))
            mLsvWords.isShowLoadMoreView(false);
        else
            post(ProjectHelper.getUserAgent1(), 1002,
                    ProjectData.getRequestCommonMoreList(new CommonMoreListReqEntity("appent_words", ids, 0)));
    }

    @Override
    public boolean onResponseSuccess(int gact, String content, Object... extras) {
        boolean result = true;
        // When the base class has already handled this response, the method stops here and reports
        // success.
        if (super.onResponseSuccess(gact, content, extras)) {
            return result;
        }

        CommonListRespEntity commonListRespEntity = ProjectData.getResponseCommonList(content);
        List<ArticleItemRespEntity> list = new ArrayList<>();
        if (Helper.isNull(commonListRespEntity)) {
            // The full-screen error only replaces the global loading view on a first load. Once
            // items are shown, an empty or unparsable response ends the pull as a network error
            // does and returns false.
            if (getGlobalView().isShown()) {
                hideGlobalLoading();
                showGlobalError();
                setGlobalErrorHint(R.string.hint_entity_null);
            }
            // Whichever pull started the request must be ended, or the header or footer stays in
            // its loading state; a failed page also rolls mPageNum back.
            if (gact == 1001) {
                mLsvWords.onHeadRefreshComplete();
            } else {
                mPageNum = mPageNum - 1;
                mLsvWords.onFooterRefreshComplete();
            }
            return false;
        } else {
            // 下拉刷新请求时，替换总标识符列表
            if (1001 == gact) {
                list = commonListRespEntity.getArticleItemList();
                // 替换标识符列表
                mListId = commonListRespEntity.getiDs();
                // 初始化当前页为第一页
                mPageNum = 1;
                mLsvWords.setIsEnableFooterPull(true);
                // 初始化分页数量
                mPageSize = list.size();
                // 获取更新时间戳
                mUDate = commonListRespEntity.getUpdate().getUdate();
                mWordsList.clear();
                hideGlobalLoading();
            }
            // 上拉加载请求，后台返回分页的信息
            else if (1002 == gact) {
                // A page load only appends; the id list, stamp and page size from the last refresh
                // stay as they were.
                list = commonListRespEntity.getArticleList();
            }
            if (Helper.isEmpty(list)) {
                if (getGlobalView().isShown()) {
                    hideGlobalLoading();
                    showGlobalError();
                    setGlobalErrorHint(R.string.hint_list_empty);
                }
                // a refresh has cleared the list
                updateData();
                if (gact == 1001) {
                    mLsvWords.onHeadRefreshComplete();
                } else {
                    mPageNum = mPageNum - 1;
                    mLsvWords.onFooterRefreshComplete();
                }
                return false;
            }
            // 当前页乘以分页数大于等于总数时关闭上拉加载
            if (mPageNum * mPageSize >= mListId.size()) {
                mLsvWords.setIsEnableFooterPull(false);
                mLsvWords.isShowLoadMoreView(false);
            }

            mWordsList.addAll(list);
            updateData();
            switch (gact) {
                case 1001:
                    mLsvWords.onHeadRefreshComplete();
                    // Only a refresh shows the count of new items and keeps its raw text for the
                    // cache; a page load just ends the footer pull.
                    AppMsgHelper.showUpDateMsg(mTxvMsg, commonListRespEntity.getUpdate().getCount());
                    mCacheContent = content;
                    break;
                case 1002:
                    mLsvWords.onFooterRefreshComplete();
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean onResponseError(int gact, String content, VolleyError error, Object... extras) {
        boolean result = true;
        // With nothing on screen, cached text from an earlier session is replayed as if it were a
        // refresh response; only when no cache exists does the base class show its error.
        if (Helper.isEmpty(mWordsList)) {
            // 尝试加载缓存
            mCacheContent = CacheHelper.obtainChannelCommonList(FinalDb.create(getActivity()), getTag());
            if (Helper.isNotEmpty(mCacheContent)) {
                onResponseSuccess(1001, mCacheContent);
            } else {
                result = super.onResponseError(gact, content, error, extras);
            }
        } else {
            // With rows already shown, they are kept and only a retry hint appears, while the pull
            // that started the request is ended.
            AppMsgHelper.showNetWorkNotMsg(mTxvMsg, R.string.hint_retry_later);
            // 刷新请求时
            if (gact == 1001) {
                mLsvWords.onHeadRefreshComplete();
            }
            // 加载请求时
            else {
                // 当前页减1
                mPageNum = mPageNum - 1;
                mLsvWords.onFooterRefreshComplete();
            }
        }

        return result;
    }

    /**
     * 重新加载
     */
    @Override
    public void globalReload() {
        super.globalReload();
        // After the base class resets its global views, the refresh request is sent again.
        requestCommonData();
    }

    @Override
    protected BindDictionary<ArticleItemRespEntity> buildDictionary() {
        BindDictionary<ArticleItemRespEntity> wordsDictionary = new BindDictionary<ArticleItemRespEntity>();

        //绑定发表时间
        wordsDictionary.addStringField(R.id.txv_words_ptime, new StringExtractor<ArticleItemRespEntity>() {
            @Override
            public String getStringValue(ArticleItemRespEntity item, View view, int position) {
                return item.getpTime();
            }
        });

        //绑定内容
        wordsDictionary.addStringField(R.id.txv_words_content, new StringExtractor<ArticleItemRespEntity>() {
            @Override
            public String getStringValue(ArticleItemRespEntity item, View view, int position) {
                // Shows the description of the first attribute, so every item must carry at least
                // one attribute.
                return item.getAttributes().get(0).getDesc();
            }
        });

        //绑定顶
        wordsDictionary.addStringField(R.id.txv_words_up, new StringExtractor<ArticleItemRespEntity>() {
            @Override
            public String getStringValue(ArticleItemRespEntity item, View view, int position) {
                // Ids already voted up are read from preferences on each bind, so a vote saved
                // elsewhere shows the next time the row is drawn.
                mUpClickedId = PreferencesHelper.getInstance("SP_ARTICLEID").getString("KEY_UP_CLICKED_ARTICLEID");
                String articleId = String.valueOf(mWordsList.get(position).getId());
                // The stored ids are matched as comma-separated entries: with "12,45," stored,
                // ",12,45," contains ",45," for id 45, but id 4 gives ",4," and no match, so each
                // stored id must be followed by a comma.
                view.setSelected(("," + mUpClickedId).contains("," + articleId + ","));
                int upCount = mWordsList.get(position).getUpCount();
                // A zero count shows nothing rather than "0".
                return upCount == 0 ? "" : String.valueOf(mWordsList.get(position).getUpCount());
            }
        }).onClick(new ItemClickListener<ArticleItemRespEntity>() {
            @Override
            public void onClick(ArticleItemRespEntity item, int position, View view) {
                ProjectHelper.disableViewDoubleClick(view);
                ProjectHelper.upArticle(getActivity(), mWordsList.get(position), view, 1);
            }
        });

        //绑定踩
        wordsDictionary.addStringField(R.id.txv_words_down, new StringExtractor<ArticleItemRespEntity>() {
            @Override
            public String getStringValue(ArticleItemRespEntity item, View view, int position) {
                ((TextView) view).setText("");
                mDownClickedId = PreferencesHelper.getInstance("SP_ARTICLEID").getString("KEY_DOWN_CLICKED_ARTICLEID");
                String articleId = String.valueOf(mWordsList.get(position).getId());
                view.setSelected(("," + mDownClickedId).contains("," + articleId + ","));
                int downCount = mWordsList.get(position).getDownCount();
                // Down votes are shown with a leading minus sign, e.g. 7 becomes "-7"; zero shows
                // nothing.
                return downCount == 0 ? "" : "-".concat(String.valueOf(mWordsList.get(position).getDownCount()));
            }
        }).onClick(new ItemClickListener<ArticleItemRespEntity>() {
            @Override
            public void onClick(ArticleItemRespEntity item, int position, View view) {
                ProjectHelper.disableViewDoubleClick(view);
                ProjectHelper.downArticle(getActivity(), mWordsList.get(position), view, 1);
            }
        });

        //绑定评
        wordsDictionary.addStringField(R.id.txv_words_comment, new StringExtractor<ArticleItemRespEntity>() {
            @Override
            public String getStringValue(ArticleItemRespEntity item, View view, int position) {
                int commentCount = item.getCommentCount();
                // With no comments the label "评" is shown in place of a number.
                return commentCount <= 0 ? "评" : String.valueOf(item.getCommentCount());
            }
        }).onClick(new ItemClickListener<ArticleItemRespEntity>() {
            @Override
            public void onClick(ArticleItemRespEntity item, int position, View view) {
                ProjectHelper.disableViewDoubleClick(view);
                ProjectHelper.sendUMengEvent(getActivity(), "004", "查看评论");
                ProjectHelper.switchToHeadCommentList(getActivity(), item, position);
            }
        });

        //绑定收藏
        wordsDictionary.addStaticImageField(R.id.imb_words_collect, new StaticImageLoader<ArticleItemRespEntity>() {
            @Override
            public void loadImage(ArticleItemRespEntity item, ImageView imageView, int position) {
                // An item counts as collected only when the flag equals 1.
                imageView.setSelected(item.getIsCollected() == 1);
            }
        }).onClick(new ItemClickListener<ArticleItemRespEntity>() {
            @Override
            public void onClick(ArticleItemRespEntity item, int position, View view) {
                ProjectHelper.disableViewDoubleClick(view);
                ImageButton imbCollected = (ImageButton) view;
                ProjectHelper.collectArticle(getActivity(), item, imbCollected, 1);
            }
        });

        //转发
        wordsDictionary.addBaseField(R.id.imv_words_at).onClick(new ItemClickListener<ArticleItemRespEntity>() {
            @Override
            public void onClick(ArticleItemRespEntity item, int position, View view) {
                ProjectHelper.disableViewDoubleClick(view);
                // The shared text is the first attribute's description followed by the detail URL
                // with the item id appended.
                String shareContent = item.getAttributes().get(0).getDesc()
                        .concat(ProjectConstant.Url.ENT_DETAIL + item.getId());
                ShareHelper.shareToPlatform(getActivity(), shareContent, "", 1);
            }
        });
        return wordsDictionary;
    }

    @Override
    protected int applyResId() {
        return R.layout.item_words_list;
    }

    @Override
    protected List<ArticleItemRespEntity> obtainListData() {
        return mWordsList;
    }

    /**
     * 刷新界面
     *
     * @param itemIndex      选项的索引
     * @param entity 更新后的数据
     */
    public void updateView(final int itemIndex, ArticleItemRespEntity entity) {

        // Indexes outside the list, such as the -1 sent when the broadcast carries no position,
        // are ignored.
        if (itemIndex < 0
                || itemIndex >= mWordsList.size())
            return;
        // The list is updated first so a row drawn later by the adapter also shows the new values,
        // even when it is off screen now.
        mWordsList.set(itemIndex, entity);
        String upClickIds = PreferencesHelper.getInstance("SP_ARTICLEID").getString("KEY_UP_CLICKED_ARTICLEID");
        String downClickIds = PreferencesHelper.getInstance("SP_ARTICLEID").getString("KEY_DOWN_CLICKED_ARTICLEID");
        //用于得到可见项的第一条数据
        int visiblePosition = mLsvWords.getFirstVisiblePosition();
        // The list only holds views for visible rows, so the child is found by offset from the
        // first visible one: first visible 10 and index 13 give child 3. Rows above the screen
        // give a negative offset and are skipped.
        if (itemIndex - visiblePosition >= 0) {
            View view = mLsvWords.getChildAt(itemIndex - visiblePosition);
            // 选项不在可见范围内时无需刷新
            if (view == null) {
                return;
            }
            TextView txvUp = (TextView) view.findViewById(R.id.txv_words_up);
            TextView txvDown = (TextView) view.findViewById(R.id.txv_words_down);
            TextView txvComment = (TextView) view.findViewById(R.id.txv_words_comment);
            ImageButton imbCollect = (ImageButton) view.findViewById(R.id.imb_words_collect);

            int id = entity.getId();
            //更新顶
            int upCount = entity.getUpCount();
            if (upCount == 0) {
                txvUp.setText("");
            } else {
                txvUp.setText(String.valueOf(entity.getUpCount()));
            }
            // Same comma-bounded id match as in buildDictionary, so the in-place update and a full
            // rebind mark votes the same way.
            txvUp.setSelected(("," + upClickIds).contains("," + id + ","));

            //更新踩
            int downCount = entity.getDownCount();
            if (downCount == 0) {
                txvDown.setText("");
            } else {
                txvDown.setText("-".concat(String.valueOf(downCount)));
            }
            txvDown.setSelected(("," + downClickIds).contains("," + id + ","));

            //更新评
            int commentCount = entity.getCommentCount();
            // Only exactly zero shows the "评" label here, whereas the bound field uses it for any
            // count of zero or less.
            if (commentCount == 0) {
                txvComment.setText("评");
            } else {
                txvComment.setText(String.valueOf(commentCount));
            }

            //更新收藏
            imbCollect.setSelected(entity.getIsCollected() == 1);
        }
    }

    /**
     * 下拉刷新及上拉加载监听
     */
    private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onHeaderRefresh(int pullState) {
            // Only STATE_REFRESHING starts a network refresh. The other states just change or hide the
            // hint text.
            switch (pullState) {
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
            }
        }

        @Override
        public void onFooterRefresh() {
            // Every footer pull goes through requestCommonMoreData, which may hide the load-more
            // view instead of sending a request.
            requestCommonMoreData();
        }
    };
    /**
     * 更新列表广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Helper.isNull(intent))
                return;
            if (WORDS_UPDATE_BROWSE_ITEM.equals(intent.getAction())) {
                ArticleItemRespEntity entity = intent.getParcelableExtra("KEY_ARTICEL_ITEM_ENTITY");
                // A missing position defaults to -1, which updateView rejects, and a missing
                // entity means no row is changed.
                int position = intent.getIntExtra("KEY_LISTVIEW_CLICK_POSITION", -1);
                if (!Helper.isNull(entity)) {
                    updateView(position, entity);
                }

            }
        }
    };

    /**
     * 注册广播
     */
    private void registerLocalBroadCast() {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        lm.registerReceiver(mReceiver, new IntentFilter(WORDS_UPDATE_BROWSE_ITEM));
    }

    /**
     * 注销广播
     */
    private void unRegisterLocalBroadCast() {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        lm.unregisterReceiver(mReceiver);
    }
}
