/*
 * Shows the user's messages in a pull-to-refresh list that loads one page at a time. The
 * first-page request (code 1001) returns a page of messages plus the full list of message ids.
 * Each footer pull advances mPageNum and asks for the next slice of those ids (code 1002). Both
 * responses come back through onResponseSuccess or onResponseError, which append to mListMessages,
 * the adapter's data source returned by obtainListData. The same handlers finish the pull
 * animation and roll back the page counter when a page fails or comes back empty.
 */
package com.renrelix.android.topent.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.entity.resp.MessageRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 描述：消息页
 */
public class MessagesListFragment extends BaseListFragment<MessageRespEntity> {

    /**
     * 消息列表
     */
    private List<MessageRespEntity> mListMessages = new ArrayList<MessageRespEntity>();
    /**
     * 消息id集合
     */
    private List<IdRespEntity> mListIds = new ArrayList<IdRespEntity>();
    /**
     * 消息Listview
     */
    private PullListView mLsvMessages;
    /**
     * 页码及每页条数
     */
    private int mPageNum = 1, mPageSize;
    /**
     * 空白页文本框
     */
    private TextView mTxvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a BaseFragmentActivity; the null checks skip hiding when
        // the fragment has no activity yet or the host has no support action bar.
        if (Helper.isNotNull(getActivity())
                && Helper.isNotNull(((BaseFragmentActivity) getActivity())
                .getSupportActionBar())) {
            ((BaseFragmentActivity) getActivity()).getSupportActionBar()
                    .hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.back_pull_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before requestCommonData, because the response handlers use
        // mLsvMessages and mTxvEmpty, which are only assigned here.
        initView(view);
        requestCommonData();
    }

    /**
     * 初始化View
     *
     * @param view fragment的View对象
     */
    private void initView(View view) {
        mLsvMessages = (PullListView) view.findViewById(R.id.lsv_common_pull);
        ImageButton imbBack = (ImageButton) view.findViewById(R.id.imb_back);

        // obtainEmptyView also assigns mTxvEmpty, which an empty first page later changes to the
        // no-messages hint.
        ProjectHelper.setListViewEmptyView(mLsvMessages, obtainEmptyView());
        mLsvMessages.setAdapter(obtainFunDapter());
        mLsvMessages.setRefreshListener(mRefreshListener);
        mLsvMessages.setOnItemClickListener(mItemClickListener);
        // Footer pull starts enabled; every successful first page enables it again, and reaching
        // the last id turns it off.
        mLsvMessages.setIsEnableFooterPull(true);

        imbBack.setOnClickListener(mClickListener);

    }

    /**
     * Listview Item点击监听器
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    };

    /**
     * 构建空白View
     *
     * @return 空白View
     */
    private View obtainEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(
                R.layout.empty_view_comment_list, null);
        mTxvEmpty = (TextView) emptyView.findViewById(R.id.txv_empty_comment);
        final ImageView imvCommentEmpty = (ImageView) emptyView
                .findViewById(R.id.imv_empty_comment);

        // The animation is started from a posted Runnable so it runs once the view is attached and
        // laid out; an AnimationDrawable started earlier may show only its first frame.
        imvCommentEmpty.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = imvCommentEmpty.getBackground();
                // The instanceof check already fails for a null background, so either missing or
                // non-animated backgrounds are simply left alone.
                if (Helper.isNotNull(drawable)
                        && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        });

        return emptyView;
    }

    /**
     * 点击监听
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ProjectHelper.disableViewDoubleClick(v);

            switch (v.getId()) {
                case R.id.imb_back:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    /**
     * Listview刷新监听
     */
    private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener() {

        @Override
        public void onHeaderRefresh(int pullState) {
            // A header pull always restarts from page one; the 1001 branch in onResponseSuccess
            // resets the counter and replaces the list instead of appending.
            requestCommonData();
        }

        @Override
        public void onFooterRefresh() {
            requestCommonMoreData();
        }
    };

    /**
     * 初次请求Common数据
     */
    private void requestCommonData() {
        // The request code 1001 is what the response handlers use to tell a first-page reply from
        // a load-more reply.
        post(1001, ProjectData
                .getRequestCommonList(new CommonListReqEntity(
                        "appent_msg", "", "")));
    }

    /**
     * 更多Common请求
     */
    private void requestCommonMoreData() {
        // The pre-increment moves to the next page before the ids are sliced. For example, after a
        // first page of 10 messages, the first footer pull passes page 2 and size 10. A failed or
        // empty reply later steps mPageNum back.
        String moreIds = ProjectHelper.getPagedIdsString(mListIds,
                ++mPageNum, mPageSize);

        // No ids left for that page means the list is already complete, so only the load-more view
        // is hidden and no request is sent.
        if (Helper.isEmpty(moreIds)) {
            mLsvMessages.isShowLoadMoreView(false);

        } else {
            post(1002, ProjectData
                    .getRequestCommonMoreList(new CommonMoreListReqEntity(
                            "appent_msg", moreIds, 0)));
        }

    }

    @Override
    public boolean onResponseSuccess(int gact, String response, Object... extras) {
        // A true result means the base class has already handled this response, so none of the
        // list logic below runs.
        if (super.onResponseSuccess(gact, response, extras)) {
            return true;
        }
        boolean isParseSuccess = true;

        // 解析响应实体
        CommonListRespEntity listRespEntity = ProjectData
                .getResponseCommonList(response);
        List<MessageRespEntity> listResult = new ArrayList<MessageRespEntity>();

        // 处理
        if (Helper.isNull(listRespEntity)) {
            // 如果全屏Loading即将显示
            if (getGlobalView().isShown()) {
                hideGlobalLoading();
                showGlobalError();
                setGlobalErrorHint(R.string.hint_entity_null);
            }
            // Only the refresh that is actually running is finished. A failed footer load also
            // undoes the page advance made in requestCommonMoreData.
            if (gact == 1001) {
                mLsvMessages.onHeadRefreshComplete();
            } else {
                mPageNum -= 1;
                mLsvMessages.onFooterRefreshComplete();
            }
            isParseSuccess = false;
        } else {
            listResult = listRespEntity.getMsgList();
            if (Helper.isEmpty(listResult)) {
                // 如果初次请求,隐藏滑动加载更多
                if (1001 == gact) {
                    // Only an empty first page changes the empty-view text. An empty later page
                    // ends the load-more as a failed one does.
                    mLsvMessages.isShowLoadMoreView(false);
                    // 调整空白页文本
                    mTxvEmpty
                            .setText(R.string.hint_empty_messages);
                    mLsvMessages.onHeadRefreshComplete();
                } else {
                    mPageNum -= 1;
                    mLsvMessages.onFooterRefreshComplete();
                }

                isParseSuccess = false;
            } else {
                // 如果初次请求
                if (1001 == gact) {
                    // A first page resets all paging state. The id list is replaced, the page goes
                    // back to 1, and the page size becomes the number of messages returned. Old
                    // messages are cleared so a header refresh does not duplicate rows.
                    mListIds = listRespEntity.getiDs();
                    mPageNum = 1;
                    mLsvMessages.setIsEnableFooterPull(true);
                    mPageSize = listResult.size();
                    mListMessages.clear();
                }

                // 如果判断已到列表底部,则不支持底部下拉事件
                if (mPageNum * mPageSize >= mListIds.size()) {
                    mLsvMessages.setIsEnableFooterPull(false);
                    mLsvMessages.isShowLoadMoreView(false);
                }

                // 处理数据源
                mListMessages.addAll(listResult);

                // 刷新数据
                updateData();

                // Both completions are called because this branch serves header and footer replies
                // alike, and either indicator may be active.
                mLsvMessages.onHeadRefreshComplete();
                mLsvMessages.onFooterRefreshComplete();
            }
        }

        // The method returns false when the entity is null or the page is empty, and true once
        // items were added.
        return isParseSuccess;
    }

    @Override
    public boolean onResponseError(int gact, String response,
                                   VolleyError error, Object... extras) {
        boolean isParseSuccess = true;

        // 如果当前列表Adapter非空数据状态,则不显示错误视图
        if (Helper.isNull(mLsvMessages)
                || Helper.isNull(mLsvMessages.getAdapter())
                || mLsvMessages.getAdapter().getCount() == 0) {
            isParseSuccess = super.onResponseError(gact, response, error, extras);
        } else {
            if (gact == 1001) {
                mLsvMessages.onHeadRefreshComplete();
            } else {
                // Steps the page back because requestCommonMoreData steps it forward again, so the
                // user's next pull asks for the same page.
                mPageNum -= 1;
                mLsvMessages.onFooterRefreshComplete();
            }
        }

        return isParseSuccess;
    }

    @Override
    public void targetViewScrollUp() {

    }

    @Override
    public void targetViewScrollDown() {

    }

    @Override
    public void globalReload() {
        // Retrying from the global error view reissues the first-page request, so the paging state
        // starts over.
        super.globalReload();
        requestCommonData();
    }

    /**
     * Binds each MessageRespEntity to the row layout given by applyResId: a thumbnail URL, digest
     * text and publish time.
     */
    @Override
    protected BindDictionary<MessageRespEntity> buildDictionary() {
        BindDictionary<MessageRespEntity> dicMessages = new BindDictionary<MessageRespEntity>();
        // 映射缩略图
        dicMessages.addDynamicImageField(R.id.imv_messages_thumbnails,
                new StringExtractor<MessageRespEntity>() {

                    @Override
                    public String getStringValue(MessageRespEntity data,
                                                 View view, int position) {
                        return data.getThumbnails();
                    }
                }, new DynamicImageLoader() {

                    @Override
                    public void loadImage(String url, ImageView view) {
                        // Thumbnails are loaded through the host activity's FinalBitmap, so this
                        // cast assumes the host is a BaseSlidingFragmentActivity.
                        FinalBitmap finalBitmap = ((BaseSlidingFragmentActivity) getActivity())
                                .getFinalBitmap();
                        finalBitmap.display(view, url);
                    }
                });
        // 映射缩述文本
        dicMessages.addStringField(R.id.txv_messages_digest,
                new StringExtractor<MessageRespEntity>() {

                    @Override
                    public String getStringValue(MessageRespEntity data,
                                                 View view, int position) {
                        return data.getDigest();
                    }
                });
        // 映射文章发布时间
        dicMessages.addStringField(R.id.txv_messages_ptime,
                new StringExtractor<MessageRespEntity>() {

                    @Override
                    public String getStringValue(MessageRespEntity data,
                                                 View view, int position) {
                        return data.getpTime();
                    }
                });
        return dicMessages;
    }

    @Override
    protected int applyResId() {
        return R.layout.item_messages_list;
    }

    @Override
    protected List<MessageRespEntity> obtainListData() {
        return mListMessages;
    }
}
