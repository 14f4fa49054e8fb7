/*
 * Displays the user's collected apps in a pull-to-load list that pages by id. The first request,
 * code 1001, returns the first batch of apps and the full list of ids. The size of that batch
 * becomes the page size. Each footer pull then sends a 1002 request for the next slice of ids,
 * built by ProjectHelper.getPagedIdsString from mIdList, mPageNum and mPageSize. onResponseSuccess
 * appends each batch to mCollectedAppList, which obtainListData hands to the base list fragment,
 * and it turns paging off once mPageNum times mPageSize covers every id. initView must run before
 * any response arrives, because the handlers use the list view and the empty-text view that it
 * sets up.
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

import com.amigold.fundapter.BindDictionary;
import com.amigold.fundapter.extractors.StringExtractor;
import com.amigold.fundapter.interfaces.DynamicImageLoader;
import com.android.volley.VolleyError;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.BaseListFragment;
import com.renrelix.android.topent.BaseSlidingFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.AppRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyCollectedAppFragment extends BaseListFragment<AppRespEntity>
{
    /**
     * 收藏App数据
     */
    private List<AppRespEntity> mCollectedAppList = new ArrayList<AppRespEntity>();

    /**
     * Every collected id from the latest 1001 response; load-more slices are cut from it, and its
     * size decides when paging stops.
     */
    private List<IdRespEntity> mIdList = new ArrayList<IdRespEntity>();
    /**
     * 1-based number of the last page requested: requestCommonMoreData raises it before cutting
     * the id slice, and failed or empty 1002 replies lower it again, so a later pull retries the
     * same page.
     */
    private int mPageNum = 1;
    /**
     * Item count of the first 1001 reply, reused as the page size for every later slice; it is 0
     * before that reply and 0 if that reply held no apps.
     */
    private int mPageSize;

    private BindDictionary<AppRespEntity> mAppDictionary;
    private PullListView mLsvApp;
    private TextView mTxvEmpty;

    /**
     * item单击事件监听
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Only guards the tapped row against a quick second tap; no other action is taken on a
            // tap.
            ProjectHelper.disableViewDoubleClick(view);
        }
    };

    private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener()
    {
        @Override
        public void onHeaderRefresh(int pullState)
        {
            // Starts over from page one; the 1001 reply resets mIdList, mPageNum, mPageSize and
            // the shown list.
            requestCommonData();
        }


        @Override
        public void onFooterRefresh()
        {
            // Asks for the next slice of ids, or hides the load-more view when the slice comes
            // back empty.
            requestCommonMoreData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The title is set only when the activity and its action bar exist; the cast requires the
        // host to be a BaseFragmentActivity.
        if (Helper.isNotNull(getActivity()) && Helper.isNotNull(((BaseFragmentActivity) getActivity()).getSupportActionBar()))
            ((BaseFragmentActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_my_collected_app);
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

        // initView comes before the first request, so that mLsvApp and mTxvEmpty exist when the
        // reply is handled.
        initView(view);

        requestCommonData();

    }

    private void requestCommonData()
    {
        // 1001：首页列表请求
        CommonListReqEntity req = new CommonListReqEntity("appent_mineapp", null, null);
        // 1001 comes back as gact in the response callbacks, where it selects the path that resets
        // paging and replaces the list.
        post(ProjectHelper.getUserAgent1(), 1001, ProjectData.getRequestCommonList(req));
    }

    private void requestCommonMoreData()
    {
        // Pre-incremented so that the slice is for the page after the last one loaded; an empty
        // string means no ids are left, and nothing is posted.
        String requestIds = ProjectHelper.getPagedIdsString(mIdList, ++mPageNum, mPageSize);
        if (Helper.isEmpty(requestIds))
        {
            mLsvApp.isShowLoadMoreView(false);
        } 
        else
        {
            // 1002：加载更多请求
            CommonMoreListReqEntity req = new CommonMoreListReqEntity("appent_mineapp", requestIds, 0);
            post(ProjectHelper.getUserAgent1(), 1002, ProjectData.getRequestCommonMoreList(req));
        }
    }

    private void initView(View view)
    {
        /* 列表 */
        mLsvApp = (PullListView) view.findViewById(R.id.lsv_common_pull);
        mLsvApp.setDivider(getResources().getDrawable(R.drawable.bg_horizontal_line));
        // One density-independent pixel in device pixels: density 2.0 gives 2, and the int cast
        // truncates 1.5 to 1.
        mLsvApp.setDividerHeight((int) (1 * getResources().getDisplayMetrics().density));
        mLsvApp.setAdapter(obtainFunDapter());
        // Header pulls are off and footer pulls are on, so the list only grows downward.
        mLsvApp.setIsEnableHeadRefresh(false);
        mLsvApp.setRefreshListener(mRefreshListener);
        mLsvApp.setOnItemClickListener(mItemClickListener);
        mLsvApp.setIsEnableFooterPull(true);

        ProjectHelper.setListViewEmptyView(mLsvApp, obtainEmptyView());
    }

    private View obtainEmptyView()
    {
        // Inflated without a parent; ProjectHelper.setListViewEmptyView then attaches it to the
        // list.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view_comment_list, null);
        mTxvEmpty = (TextView) emptyView.findViewById(R.id.txv_empty_comment);

        final ImageView imvCommentEmpty = (ImageView) emptyView.findViewById(R.id.imv_empty_comment);
        // Posting defers the animation start until the view's message queue runs it, after the
        // empty view has been handed to the list.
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
        // The base class returns true when it has already handled the reply; only otherwise is the
        // body parsed here.
        if (!super.onResponseSuccess(gact, jsonString, params))
        {
            CommonListRespEntity entity = ProjectData.getResponseCommonList(jsonString);
            // Starts empty, so a gact other than 1001 or 1002 falls into the empty-list branch
            // below and returns false.
            List<AppRespEntity> appList = new ArrayList<AppRespEntity>();
            if (Helper.isNull(entity))
            {
                success = false;
                // The global error overlay is used only while the global view is visible;
                // otherwise the existing list stays as it is.
                if (getGlobalView().isShown())
                {
                    hideGlobalLoading();
                    showGlobalError();
                    setGlobalErrorHint(R.string.hint_entity_null);
                }
                if (1002 == gact)
                {
                    mPageNum--;
                    mLsvApp.onFooterRefreshComplete();
                }
            } 
            else
            {
                if (1001 == gact)
                {
                    appList = entity.getApps();
                    mIdList = entity.getiDs();
                    mPageNum = 1;
                    mPageSize = appList.size();
                    // The list is cleared here but refilled only in the non-empty branch, so a
                    // 1001 reply with no apps leaves it empty and shows the label set below.
                    mCollectedAppList.clear();

                    // Example: 8 ids with a first page of 10 apps means everything has already
                    // arrived, so auto load-more and its footer view are switched off.
                    if (mIdList.size() <= mPageSize)
                    {
                        mLsvApp.setIsEnabledAutoLoadMore(false);
                        mLsvApp.isShowLoadMoreView(false);
                    }

                    if (Helper.isEmpty(appList))
                        mTxvEmpty.setText(R.string.label_empty_collected);
                }
                else if (1002 == gact)
                {
                    appList = entity.getApps();
                }

                if (Helper.isEmpty(appList))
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
                        mLsvApp.onFooterRefreshComplete();
                    }
                } 
                else
                {
                    // Example: 25 ids and a page size of 10. After page 2, 20 is less than 25, so
                    // pulling stays on. After page 3, 30 is at least 25, so the footer pull is
                    // disabled.
                    if (mPageNum * mPageSize >= mIdList.size())
                    {
                        mLsvApp.setIsEnableFooterPull(false);
                        mLsvApp.isShowLoadMoreView(false);
                    }

                    mCollectedAppList.addAll(appList);

                    updateData();
                    mLsvApp.onFooterRefreshComplete();
                }
            }
        }

        return success;
    }

    /**
     * With nothing shown, the base class handles the error. Otherwise a failed reload only closes
     * the header refresh and keeps the current list, and a failed load-more ends until the next pull.
     */
    @Override
    public boolean onResponseError(int gact, String jsonString, VolleyError volleyError, Object... params)
    {
        // Defaults to true: when items are already shown, the error counts as handled here and no
        // global error appears.
        boolean handle = true;
        if (Helper.isEmpty(mCollectedAppList))
        {
            // 数据列表为空时， 进行通用错误处理
            handle = super.onResponseError(gact, jsonString, volleyError, params);
        } 
        else
        {
            if (1001 == gact)
            {
                // 刷新出错时，只需要把下拉刷新的组件关闭即可，不用显示Global Error
                mLsvApp.onHeadRefreshComplete();
            } 
            else
            {
                // Undoes the increment of the failed request, so the user's next pull asks for the
                // same ids again.
                mPageNum--;
                mLsvApp.onFooterRefreshComplete();
            }
        }

        return handle;
    }

    @Override
    public void globalReload()
    {
        super.globalReload();
        // Reloads from page one after the base class has done its own reload step.
        requestCommonData();
    }

    @Override
    protected List<AppRespEntity> obtainListData()
    {
        // Returns the same list instance that this fragment clears and appends to, not a copy.
        return mCollectedAppList;
    }

    @Override
    protected int applyResId()
    {
        return R.layout.item_my_collected_app;
    }

    @Override
    protected BindDictionary<AppRespEntity> buildDictionary()
    {
        // Binds four views of each row: the icon through the image loader below, and the name,
        // price and comment as text.
        mAppDictionary = new BindDictionary<AppRespEntity>();

        /* 图标 */
        mAppDictionary.addDynamicImageField(R.id.imv_my_collected_app_icon, new StringExtractor<AppRespEntity>()
        {
            @Override
            public String getStringValue(AppRespEntity myCollectedApp, View view, int position)
            {
                return myCollectedApp.getIconUrl();
            }
        }, new DynamicImageLoader()
        {

            @Override
            public void loadImage(String url, ImageView imv)
            {
                // The cast requires the host activity to be a BaseSlidingFragmentActivity; its
                // FinalBitmap loads the icon URL into the row's ImageView.
                FinalBitmap finalBitmap = ((BaseSlidingFragmentActivity) getActivity()).getFinalBitmap();
                finalBitmap.display(imv, url);
            }
        });

        /* 应用名称 */
        mAppDictionary.addStringField(R.id.txv_my_collected_app_name, new StringExtractor<AppRespEntity>()
        {
            @Override
            public String getStringValue(AppRespEntity myCollectedApp, View view, int position)
            {
                return myCollectedApp.getAppName();
            }
        });

        /* 应用价格 */
        mAppDictionary.addStringField(R.id.txv_my_collected_app_price, new StringExtractor<AppRespEntity>()
        {
            @Override
            public String getStringValue(AppRespEntity myCollectedApp, View view, int position)
            {

                return String.valueOf(myCollectedApp.getPrice());
            }
        });

        /* 备注 */
        mAppDictionary.addStringField(R.id.txv_my_collected_app_comment, new StringExtractor<AppRespEntity>()
        {
            @Override
            public String getStringValue(AppRespEntity myCollectedApp, View view, int position)
            {
                return myCollectedApp.getComment();
            }
        });

        return mAppDictionary;
    }

    @Override
    public void targetViewScrollUp()
    {
    }

    @Override
    public void targetViewScrollDown()
    {

    }
}
