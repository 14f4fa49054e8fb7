/*
 * Displays collected articles in a pull-to-load list and opens an article's detail screen when a
 * row is tapped. A 1001 request returns the first batch and every collected id. The size of that
 * batch becomes the page size, and each footer pull sends a 1002 request for the next slice of
 * mIdList. Successful batches are appended to mCollectedArticleList, which CollectedArticleAdapter
 * was given in onCreate, and notifyDataSetChanged then redraws the list. The adapter is created in
 * onCreate and attached in initView; initView must also precede the first request, because the
 * response handlers use the list view and the empty-text view.
 */
package com.renrelix.android.topent.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.adapter.CollectedArticleAdapter;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectedArticleFragment extends BaseFragment
{
    /**
     * 收藏文章数据
     */
    private List<ArticleItemRespEntity> mCollectedArticleList = new ArrayList<ArticleItemRespEntity>();
    /**
     * Full id list from the latest 1001 reply; later slices come from it, and its size marks the
     * last page.
     */
    private List<IdRespEntity> mIdList = new ArrayList<IdRespEntity>();
    /**
     * Page most recently requested, starting at 1; raised before each load-more and lowered again
     * when that load fails or returns nothing.
     */
    private int mPageNum = 1;
    /**
     * Size of the first 1001 batch, used as the page size; 0 until that reply arrives.
     */
    private int mPageSize;

    private PullListView mLsvArticle;
    private TextView mTxvEmpty;
    /**
     * Built in onCreate around mCollectedArticleList, so appending to that list and notifying the
     * adapter is enough to show new rows.
     */
    private CollectedArticleAdapter mAdapter;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Blocks a rapid second tap before the detail screen opens.
            ProjectHelper.disableViewDoubleClick(view);
            ArticleItemRespEntity item = null;
            try
            {
                // A position outside the list is caught, and item stays null, so nothing opens.
                item = mCollectedArticleList.get(position);
            } 
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
            if (!Helper.isNull(item))
            {
                ProjectHelper.switchToTopEntDetail(getActivity(), item);
            }
        }
    };

    private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener()
    {
        @Override
        public void onHeaderRefresh(int pullState)
        {
            // Reloads only when the pull has reached the refreshing state, not on other header
            // states.
            if (pullState == RefreshListView.STATE_REFRESHING)
            {
                requestCommonData();
            }
        }


        @Override
        public void onFooterRefresh()
        {
            requestCommonMoreData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Helper.isNotNull(getActivity()) && Helper.isNotNull(((BaseFragmentActivity) getActivity()).getSupportActionBar()))
            ((BaseFragmentActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_my_collected_article);

        // Runs before onViewCreated, so initView can attach this adapter to the list view.
        mAdapter = new CollectedArticleAdapter(savedInstanceState, mCollectedArticleList);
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

        // The views must exist before the request, since its reply updates them.
        initView(view);
        requestCommonData();
    }

    private void requestCommonData()
    {
        // 1001：首页列表请求
        CommonListReqEntity req = new CommonListReqEntity("appent_minearticle", null, null);
        post(ProjectHelper.getUserAgent1(), 1001, ProjectData.getRequestCommonList(req));
    }

    private void requestCommonMoreData()
    {
        // Raises the page before slicing; an empty slice means every id has been requested, and
        // only the load-more view is hidden.
        String requestIds = ProjectHelper.getPagedIdsString(mIdList, ++mPageNum, mPageSize);
        if (Helper.isEmpty(requestIds))
        {
            mLsvArticle.isShowLoadMoreView(false);
        } 
        else
        {
            // 1002：加载更多请求
            CommonMoreListReqEntity req = new CommonMoreListReqEntity("appent_minearticle", requestIds, 0);
            post(ProjectHelper.getUserAgent1(), 1002, ProjectData.getRequestCommonMoreList(req));
        }
    }

    private void initView(View view)
    {
        /* 列表 */
        mLsvArticle = (PullListView) view.findViewById(R.id.lsv_common_pull);
        mLsvArticle.setDivider(getResources().getDrawable(R.drawable.bg_horizontal_line));
        // Converts 1 dp to pixels and truncates, so density 3.0 gives 3 and 1.5 gives 1.
        mLsvArticle.setDividerHeight((int) (1 * getResources().getDisplayMetrics().density));
        mLsvArticle.setIsEnableHeadRefresh(false);
        // The adapter is bound to the list here rather than through setAdapter.
        mAdapter.setAdapterView(mLsvArticle);
        mLsvArticle.setRefreshListener(mRefreshListener);
        mLsvArticle.setOnItemClickListener(mItemClickListener);
        mLsvArticle.setIsEnableFooterPull(true);

        ProjectHelper.setListViewEmptyView(mLsvArticle, obtainEmptyView());
    }

    private View obtainEmptyView()
    {
        // Inflated with no parent; ProjectHelper installs it as the list's empty view.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view_comment_list, null);
        mTxvEmpty = (TextView) emptyView.findViewById(R.id.txv_empty_comment);

        final ImageView imvCommentEmpty = (ImageView) emptyView.findViewById(R.id.imv_empty_comment);
        // The AnimationDrawable background is started from a posted runnable instead of directly
        // in this method.
        imvCommentEmpty.post(new Runnable()
        {
            @Override
            public void run()
            {
                Drawable background = imvCommentEmpty.getBackground();
                if (Helper.isNotNull(background) && background instanceof AnimationDrawable)
                {
                    ((AnimationDrawable) background).start();
                }
            }
        });
        return emptyView;
    }

    @Override
    public boolean onResponseSuccess(int gact, String jsonString, Object... params)
    {
        boolean success = true;
        // Parsing happens only when the base class has not consumed the reply itself.
        if (!super.onResponseSuccess(gact, jsonString, params))
        {
            CommonListRespEntity entity = ProjectData.getResponseCommonList(jsonString);
            // An unknown gact leaves this empty, which sends it to the empty-list branch and
            // returns false.
            List<ArticleItemRespEntity> articleList = new ArrayList<ArticleItemRespEntity>();
            if (Helper.isNull(entity))
            {
                success = false;
                if (getGlobalView().isShown())
                {
                    hideGlobalLoading();
                    showGlobalError();
                    setGlobalErrorHint(R.string.hint_entity_null);
                }
                if (1002 == gact)
                {
                    mPageNum--;
                    mLsvArticle.onFooterRefreshComplete();
                }
            } 
            else
            {
                if (1001 == gact)
                {
                    articleList = entity.getArticleList();
                    mIdList = entity.getiDs();
                    mPageNum = 1;
                    mPageSize = articleList.size();
                    // Only a non-empty reply refills the cleared list, so an empty 1001 reply
                    // leaves the empty view showing.
                    mCollectedArticleList.clear();

                    // Example: 5 ids with a first batch of 5 leaves nothing to fetch, so auto
                    // load-more and its view are turned off.
                    if (mIdList.size() <= mPageSize)
                    {
                        mLsvArticle.setIsEnabledAutoLoadMore(false);
                        mLsvArticle.isShowLoadMoreView(false);
                    }

                    if (Helper.isEmpty(articleList))
                    {
                        mTxvEmpty.setText(R.string.label_empty_collected);
                    }
                } 
                else if (1002 == gact)
                {
                    articleList = entity.getArticleList();
                }

                // An empty batch returns false; for 1002 the page counter is rolled back and the
                // footer is closed.
                if (Helper.isEmpty(articleList))
                {
                    success = false;
                    if (getGlobalView().isShown())
                    {
                        hideGlobalLoading();
                        showGlobalError();
                        setGlobalErrorHint(R.string.hint_list_empty);
                    }
                    if (1002 == gact)
                    {
                        mPageNum--;
                        mLsvArticle.onFooterRefreshComplete();
                    }
                } 
                else
                {
                    // Example: a page size of 6 with 14 ids. Page 2 reaches 12, which is less than
                    // 14, so pulling stays on. Page 3 reaches 18, which is at least 14, so the
                    // footer pull is disabled.
                    if (mPageNum * mPageSize >= mIdList.size())
                    {
                        mLsvArticle.setIsEnableFooterPull(false);
                        mLsvArticle.isShowLoadMoreView(false);
                    }

                    mCollectedArticleList.addAll(articleList);
                    // The adapter holds this same list, so notifying it is what shows the appended
                    // rows.
                    mAdapter.notifyDataSetChanged();
                    mLsvArticle.onFooterRefreshComplete();
                }
            }
        }

        return success;
    }

    /**
     * With nothing shown, the base class handles the error. Otherwise a failed reload keeps the
     * list, and a failed load-more ends until the next pull.
     */
    @Override
    public boolean onResponseError(int gact, String jsonString, VolleyError volleyError, Object... params)
    {
        // True unless the list is empty, in which case the base class decides.
        boolean handle = true;
        if (Helper.isEmpty(mCollectedArticleList))
        {
            // 数据列表为空时， 进行通用错误处理
            handle = super.onResponseError(gact, jsonString, volleyError, params);
        } 
        else
        {
            if (gact == 1001)
            {
                // 刷新出错时，只需要把下拉刷新的组件关闭即可，不用显示Global Error
                mLsvArticle.onHeadRefreshComplete();
            } 
            else
            {
                // Undoes the failed increment, so the user's next pull asks for the same page.
                mPageNum--;
                mLsvArticle.onFooterRefreshComplete();
            }
        }

        return handle;
    }

    @Override
    public void globalReload()
    {
        super.globalReload();
        // After the base reload, paging restarts at page one.
        requestCommonData();
    }
}
