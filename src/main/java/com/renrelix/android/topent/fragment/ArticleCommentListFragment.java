/*
 * Shows the comments of one article, loads them in pages, and lets the user post a comment, reply
 * to one, vote a comment up or down, or share it. The first request (code 1001) returns the full
 * list of comment IDs and the first page; each footer refresh sends request 1002 with the next
 * page's IDs. Both responses flow through onResponseSuccess into processCommentList. Tapping a
 * comment opens a reused popup and stores that comment's ID and position in mReviewId and
 * mReviewPosition, which the send button and the vote handlers read and then reset. Posts (1006)
 * and votes (1008) change the list and the row right after the request is posted, without waiting
 * for a reply.
 */
package com.renrelix.android.topent.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.NetworkHelper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.adapter.CommentListAdapter;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.req.OperateCommentReqEntity;
import com.renrelix.android.topent.entity.req.PublishCommentReqEntity;
import com.renrelix.android.topent.entity.req.ReplyCommentReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommentRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.entity.resp.OperateResultCacheEntity;
import com.renrelix.android.topent.helper.CacheOperateResultHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ShareHelper;
import com.renrelix.android.topent.helper.TopEntOperateHelper;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章评论
 */
public class ArticleCommentListFragment extends BaseFragment {

    //评论列表
    private PullListView      mLsvComment;
    /**
     * Comment rows in display order. This instance is handed to the adapter in initUI and is only
     * cleared and refilled, never replaced. A list index equals the list-view position minus the
     * header count.
     */
    private List<CommentRespEntity> mListComments;
    //评论适配器
    private CommentListAdapter    mAdapter;

    //评论输入框
    private EditText mEdtCommentInput;
    //评论发送按钮
    private TextView mTxvCommentSend;
    //评论弹出菜单
    private PopupWindow mPopWindow;
    //评论顶
    private TextView    mTxvCommentUp;
    //评论踩
    private TextView    mTxvCommentDown;

    //empty_view按钮
    private TextView mTxvCommentEmpty;

    //ID集合
    private List<IdRespEntity> mListIDs;

    //评论Id
    private int mReviewId;
    //文章Id
    private int mArticleId;

    //分页加载，当前页
    private int     mPageNum;
    //分页加载大小
    private int     mPageSize;
    //评论更新时间
    private String  mUDate;
    //评论或者回复的位置
    private int     mReviewPosition;
    //传递过来的文章信息，分享使用
    private ArticleItemRespEntity mArticleEntity;

    /**
     * Start state: mReviewId -1 means no comment is selected, so the send button posts a plain
     * article comment. mReviewPosition 0 means no row is selected, which makes the vote handler
     * skip its update. mUDate is null until a first-page response supplies an update time.
     */
    public ArticleCommentListFragment() {
        mReviewId = -1;
        mPageNum = 1;
        mReviewPosition = 0;
        mUDate = null;

        mListIDs = new ArrayList<IdRespEntity>();
        mListComments = new ArrayList<CommentRespEntity>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the article ID stays 0 and mArticleEntity stays null, so the share
        // text gets no title or URL.
        Bundle args = getArguments();
        if (Helper.isNotNull(args)) {
            mArticleId = args.getInt("KEY_ARTICLE_ID");
            mArticleEntity = args.getParcelable("KEY_ARTICLE_ITEM");
        }
    }

    @Override
    public void onPause() {
        // A popup that is showing is dismissed and dropped, so the next comment tap inflates and
        // sizes a new one.
        if (Helper.isNotNull(mPopWindow) && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_comment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUI must run before the first request, because the response and error handlers use
        // the list view and the empty-view text that it sets up.
        initUI(view);
        //请求评论列表
        requestCommentCommon();
    }

    @Override
    public boolean onResponseSuccess(int gact, String response, Object... args) {
        // The base class gets the first chance, and codes it reports as handled are not looked at
        // here. Post (1006) and vote (1008) replies fall through and return false.
        if (super.onResponseSuccess(gact, response, args)) return true;
        switch (gact) {
            case 1001:
            case 1002:
                return processCommentList(gact, response);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onResponseError(int gact, String response, VolleyError error, Object... args) {
        // Every error returns true. When no comments are shown yet, the empty view becomes a retry
        // button wired to mClickListener, whose empty-view branch requests the first page again.
        if (gact == 1001
                || gact == 1002) {
            if (Helper.isEmpty(mListComments)) {
                mTxvCommentEmpty.setText(R.string.label_global_view_error);
                if (Helper.isNotNull(mLsvComment.getEmptyView())) {
                    mLsvComment.getEmptyView().setOnClickListener(mClickListener);
                    mTxvCommentEmpty.setText(R.string.label_global_view_error);
                }
            } else {
                // On a failed page request with comments already shown, the page number is stepped
                // back and the footer ends its loading, so the next load more asks for the same
                // page again.
                mPageNum--;
                mLsvComment.onFooterRefreshComplete();
            }
        }
        return true;
    }

    //初始化View
    private void initUI(View view) {
        mEdtCommentInput = (EditText) view.findViewById(R.id.edt_comment_input);
        mTxvCommentSend = (TextView) view.findViewById(R.id.btn_comment_send);

        mLsvComment = (PullListView) view.findViewById(R.id.lsv_common_pull);
        mLsvComment.setSelector(android.R.color.transparent);

        View viewSticky = view.findViewById(R.id.inc_head_view);
        View viewHead = obtainHeadView();
        // The inflated header is added invisible, so it only reserves space at the top of the
        // list. The separate view from the layout goes to setHeadView, and list positions start
        // after getHeaderViewsCount rows.
        viewHead.setVisibility(View.INVISIBLE);
        mLsvComment.addHeaderView(viewHead);
        mLsvComment.setHeadView(viewSticky);

        // The adapter is built on mListComments, so processCommentList and the post handler change
        // what it shows by editing that list.
        mAdapter = new CommentListAdapter(getActivity(), mListComments, ((BaseFragmentActivity) getActivity()).getFinalBitmap());
        //设置空评论
        ProjectHelper.setListViewEmptyView(mLsvComment, obtainEmptyView());
        //设置Adapter
        mLsvComment.setAdapter(mAdapter);
        //设置RefreshListView的相关属性
        mLsvComment.setIsEnableHeadRefresh(false);
        // Head refresh is turned off, so only the footer callback does anything; it calls
        // requestMoreCommentCommon.
        mLsvComment.setRefreshListener(mRefreshListener);
        //设置RefreshListView的监听器
        mLsvComment.setOnItemClickListener(mItemClickListener);
        //设置点击监听器
        mTxvCommentSend.setOnClickListener(mClickListener);
    }

    //初始化头部View
    private View obtainHeadView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.head_article_comment_list, null);
    }

    //初始化空评论
    private View obtainEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view_comment_list, null);
        // mTxvCommentEmpty is assigned here, so the error and list handlers can only change the
        // empty text after initUI has run.
        mTxvCommentEmpty = (TextView) view.findViewById(R.id.txv_empty_comment);
        final ImageView imvCommentEmpty = (ImageView) view.findViewById(R.id.imv_empty_comment);
        // The frame animation starts in a posted Runnable, so it runs after the image view is
        // attached. It only starts if the background really is an AnimationDrawable.
        imvCommentEmpty.post(new Runnable() {
            @Override
            public void run() {
                Drawable frameAnim = imvCommentEmpty.getBackground();
                if (Helper.isNotNull(frameAnim) && frameAnim instanceof AnimationDrawable) {
                    ((AnimationDrawable) frameAnim).start();
                }
            }
        });
        return view;
    }

    /**
     * 初次加载评论
     */
    private void requestCommentCommon() {
        // The first page is requested with the article ID and the last known update time, which is
        // null on the very first load.
        CommonListReqEntity entity = new CommonListReqEntity("appent_coments", mArticleId, "", mUDate);
        post(1001, ProjectData.getRequestCommonList(entity), new Object[]{});
    }

    /**
     * 分页加载评论
     */
    private void requestMoreCommentCommon() {
        // The page number is advanced before ProjectHelper builds the ID string from the stored
        // IDs, the new page number and the first page's size. An empty result ends paging by
        // hiding the load-more view.
        String moreIds = ProjectHelper.getPagedIdsString(mListIDs, ++mPageNum, mPageSize);
        if (Helper.isEmpty(moreIds)) {
            //没有更多数据时隐藏加载点
            mLsvComment.isShowLoadMoreView(false);
        } else {
            CommonMoreListReqEntity entity = new CommonMoreListReqEntity("appent_coments", moreIds, 0);
            post(1002, ProjectData.getRequestCommonMoreList(entity), new Object[]{});
        }
    }

    /**
     * 发表文章评论
     */
    private void sendCommentArticle(String content) {
        PublishCommentReqEntity entity = new PublishCommentReqEntity(mArticleId, content);
        // The extra argument 1 marks an article comment and 2 in sendReviewComment marks a reply,
        // the same codes processCommentOrReviewResult takes as reviewType.
        post(1006, ProjectData.getRequestPublishComment(entity), new Object[]{1});
    }

    /**
     * 发表回复评论
     */
    private void sendReviewComment(String content) {
        // mReviewId holds the comment last tapped, so the reply targets that comment.
        ReplyCommentReqEntity entity = new ReplyCommentReqEntity(mArticleId, content, mReviewId);
        post(1006, ProjectData.getRequestReplyComment(entity), new Object[]{2});
    }

    /**
     * 发送评论的操作
     *
     * @param reviewId      评论id
     * @param operateResult good or bad
     */
    private void sendOperateComment(int reviewId, String operateResult) {
        // Any value other than "good" is sent with the extra argument 2, so the popup's "bad"
        // button uses that path.
        if ("good".equals(operateResult)) {
            post(1008, ProjectData.getRequestOperateComment(
                    new OperateCommentReqEntity(reviewId, operateResult)), new Object[]{1});
        } else {
            post(1008, ProjectData.getRequestOperateComment(
                    new OperateCommentReqEntity(reviewId, operateResult)), new Object[]{2});
        }
    }

    //构建评论的Item
    private CommentRespEntity buildCommentOrReviewItem(int reviewType) {
        CommentRespEntity entity = new CommentRespEntity();
        entity.setReviewType(reviewType);
        // born() decides whether the current user's nickname and avatar are shown; otherwise a
        // default nickname is set and no avatar URL.
        if (CurrentUser.getInstance().born()) {
            entity.setNickName(CurrentUser.getInstance().getNickName());
            entity.setProfileImageUrl(CurrentUser.getInstance().getProfileImageUrl());
        } else {
            entity.setNickName(getString(R.string.label_empty_nickname));
        }
        entity.setUdate(getString(R.string.label_just_now));
        // The text is read from the input box, so this must run before
        // processCommentOrReviewResult clears the box at its end.
        entity.setReviewContent(mEdtCommentInput.getText().toString());
        return entity;
    }

    //加载评论列表成功处理
    private boolean processCommentList(int gact, String responseData) {
        // Returns true only when the response parses and holds at least one comment. A reply that
        // fails to parse, or an empty one, returns false.
        boolean processResult = false;
        CommonListRespEntity entity = ProjectData.getResponseCommonList(responseData);
        if (!Helper.isNull(entity)) {
            List<CommentRespEntity> comments = entity.getComments();
            if (Helper.isEmpty(comments)) {
                //设置失败业务逻辑
                if (1001 == gact && Helper.isNotNull(mTxvCommentEmpty)) {
                    mTxvCommentEmpty.setText(R.string.label_empty_comment);
                    mLsvComment.setIsEnabledAutoLoadMore(false);
                    mLsvComment.isShowLoadMoreView(false);
                }
            } else {
                //设置成功业务逻辑
                if (1001 == gact) {
                    //每次开始加载都要重置数据
                    mListIDs.clear();
                    // A first-page response replaces all paging state: the full ID list, the rows,
                    // the page counter, and the page size, which is taken from the number of
                    // comments on the first page.
                    mListIDs.addAll(entity.getiDs());
                    mListComments.clear();
                    mPageNum = 1;
                    mPageSize = comments.size();
                    //每次刷新成功类表需要更新内容更新时间
                    if (Helper.isNotNull(entity.getUpdate())) {
                        // The server's update time is kept and sent with the next first-page
                        // request.
                        mUDate = entity.getUpdate().getUdate();
                    }
                    //首页已包含全部评论时关闭加载更多
                    if (mListIDs.size() <= mPageSize) {
                        // Example: 12 IDs with a first page of 12 comments leaves nothing more to
                        // load, so auto-load and the load-more view are turned off. With 45 IDs
                        // and 20 comments they stay on.
                        mLsvComment.setIsEnabledAutoLoadMore(false);
                        mLsvComment.isShowLoadMoreView(false);
                    }
                }
                // Later pages (1002) are appended to the end; a first page fills the list that was
                // just cleared.
                mListComments.addAll(comments);

                //请求结束
                mLsvComment.onFooterRefreshComplete();
                processResult = true;
            }
        }
        return processResult;
    }

    //评论或者回复结果处理
    private boolean processCommentOrReviewResult(int reviewType) {
        //清空评论ID
        mReviewId = -1;

        // reviewType 1 is an article comment and 2 is a reply. mReviewId was reset just above, so
        // the next send is an article comment again unless another comment is selected.
        CommentRespEntity entity = buildCommentOrReviewItem(reviewType);
        switch (reviewType) {
            case 1: //评论
                TopEntOperateHelper.showOperateResult(getActivity(), R.string.hint_comment_success, R.drawable.ic_operate_success);
                //直接在第一位添加数据
                mListComments.add(0, entity);
                // Scrolls to the first row after the headers, where the new comment now sits.
                mLsvComment.setSelection(mLsvComment.getHeaderViewsCount());
                break;
            case 2: //回复
                TopEntOperateHelper.showOperateResult(getActivity(), R.string.hint_review_success, R.drawable.ic_operate_success);
                //在被回复的评论之后添加数据
                try {
                    // mReviewPosition is the tapped position plus one, so subtracting the header
                    // count gives the index right after the replied comment. Example: with one
                    // header, a tap at position 3 (index 2) stores 4, and the reply goes in at
                    // index 3. An out-of-range index drops the reply row and only logs.
                    mListComments.add(mReviewPosition - mLsvComment.getHeaderViewsCount(), entity);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // The selection is cleared and the footer is completed after the list change. The input
        // box is emptied last because buildCommentOrReviewItem read it above.
        mReviewPosition = 0;
        mLsvComment.onFooterRefreshComplete();

        mEdtCommentInput.setText("");
        return true;
    }

    //评论的顶和踩操作结果处理
    private boolean processCommentOperateResult(int operateType) {
        // mReviewPosition minus one is the tapped position. When nothing is selected the value is
        // -1, the check fails and nothing changes. Otherwise only a row at or below the first
        // visible position is updated.
        int visiblePosition = mLsvComment.getFirstVisiblePosition();
        if (mReviewPosition - 1 >= visiblePosition) {
            CommentRespEntity entity = null;
            View itemView = null;
            TextView operateView = null;
            try {
                // The data index subtracts the header count and the child index subtracts the
                // first visible position. Example: one header, a tap at position 5, first visible
                // 3: entity index 4, child 2. A row scrolled off the bottom gives a null child,
                // and the resulting exception is caught.
                entity = mListComments.get(mReviewPosition - 1 - mLsvComment.getHeaderViewsCount());
                itemView = mLsvComment.getChildAt(mReviewPosition - 1 - visiblePosition);
                operateView = (TextView) itemView.findViewById(R.id.txv_comment_operate);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // If any lookup failed, the method returns false without caching the vote or resetting
            // the selection.
            if (Helper.isNull(entity) || Helper.isNull(itemView) || Helper.isNull(operateView)) {
                //出现这种运行时异常的判断
                return false;
            }

            switch (operateType) {
                case 1: //顶
                    // The row text shows the new count first, then the entity keeps that count so
                    // later popups show it too.
                    operateView.setText(getString(R.string.model_comment_operate, entity.getUpCount() + 1, entity.getDownCount()));
                    entity.setUpCount(entity.getUpCount() + 1);
                    TopEntOperateHelper.showCommentUpDown(getActivity(), itemView, 1, 0);
                    break;
                case 2: //踩
                    operateView.setText(getString(R.string.model_comment_operate, entity.getUpCount(), entity.getDownCount() + 1));
                    entity.setDownCount(entity.getDownCount() + 1);
                    TopEntOperateHelper.showCommentUpDown(getActivity(), itemView, 2, 0);
                    break;
                default:
                    break;
            }

            //存储评论操作结果
            OperateResultCacheEntity cacheEntity = new OperateResultCacheEntity();
            // The vote is stored under mReviewId, the comment from the last tap, so
            // showCommentOperatePop turns off both vote buttons for it next time.
            cacheEntity.setTargetId(mReviewId);
            cacheEntity.setOperate(operateType);
            CacheOperateResultHelper.saveOperateResult(getActivity(), cacheEntity);
            //数据还原
            mReviewId = -1;
            mReviewPosition = 0;
        }
        return true;
    }

    //显示评论弹出菜单
    private void showCommentOperatePop(CommentRespEntity entity, View view, boolean isVisibleFirstPosition) {
        if (!Helper.isNull(entity) && !Helper.isNull(view)) {
            // The popup is built once and reused until onPause drops it.
            if (Helper.isNull(mPopWindow)) {
                View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_comment_operate, null);

                mTxvCommentUp = (TextView) popView.findViewById(R.id.txv_comment_up);
                mTxvCommentDown = (TextView) popView.findViewById(R.id.txv_comment_down);

                // 300 dp converted to pixels, capped at the screen width minus 20 px. Example:
                // density 3 gives 900 px; on a 720 px screen the width becomes 700.
                int popWidth = (int) (300 * getResources().getDisplayMetrics().density);

                int screenWidth = AppHelper.getScreenWidth();
                if (popWidth > screenWidth) {
                    popWidth = screenWidth - 20;
                }

                mPopWindow = new PopupWindow(popView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_translation));
                mPopWindow.setAnimationStyle(R.style.PopupAnimation);
                mPopWindow.setOutsideTouchable(true);
            }

            //设置按钮事件，每次显示时绑定当前评论
            View popContentView = mPopWindow.getContentView();
            TextView txvReview = (TextView) popContentView.findViewById(R.id.txv_comment_review);
            TextView txvShare = (TextView) popContentView.findViewById(R.id.txv_comment_share);
            // The listeners are rebound on every show, so the buttons act on the comment just
            // tapped and not on the one the popup was built for.
            mTxvCommentDown.setOnClickListener(new PopClickListener(entity));
            mTxvCommentUp.setOnClickListener(new PopClickListener(entity));

            txvReview.setOnClickListener(new PopClickListener(entity));
            txvShare.setOnClickListener(new PopClickListener(entity));

            List<OperateResultCacheEntity> listEntity = CacheOperateResultHelper.findOperateResultCache(getActivity(), entity.getReviewId());

            // Any cached vote for this comment turns off both vote buttons. The first cached entry
            // decides which button shows the already-voted label.
            boolean isOperate = Helper.isNotEmpty(listEntity);

            //设置popList的属性
            if (isOperate) {
                OperateResultCacheEntity operateEntity = listEntity.get(0);
                switch (operateEntity.getOperate()) {
                    case 1: //已顶
                        mTxvCommentDown.setText(getString(R.string.model_comment_down, entity.getDownCount()));
                        mTxvCommentUp.setText(R.string.label_is_up);
                        break;
                    case 2: //已踩
                        mTxvCommentDown.setText(R.string.label_is_down);
                        mTxvCommentUp.setText(getString(R.string.model_comment_up, entity.getUpCount()));
                        break;
                    default:
                        break;
                }
            } else {
                mTxvCommentDown.setText(getString(R.string.model_comment_down, entity.getDownCount()));
                mTxvCommentUp.setText(getString(R.string.model_comment_up, entity.getUpCount()));
            }

            mTxvCommentDown.setEnabled(!isOperate);
            mTxvCommentUp.setEnabled(!isOperate);

            //设置背景图
            if (isVisibleFirstPosition) {
                // The first visible row gets the popup below it with the up-pointing background.
                // Any other row gets it at its own top edge with the down-pointing background.
                mPopWindow.getContentView().setBackgroundResource(R.drawable.bg_comment_pop_up);
            } else {
                mPopWindow.getContentView().setBackgroundResource(R.drawable.bg_comment_pop_down);
            }
            // Applies the new background to a popup that may already exist.
            mPopWindow.update();

            int[] xyArray = new int[2];
            view.getLocationOnScreen(xyArray);
            int yPosition = xyArray[1];

            if (isVisibleFirstPosition) {
                yPosition += view.getHeight();
            }

            mPopWindow.showAtLocation(view, Gravity.TOP, 0, yPosition);
        }
    }

    //上拉加载刷新事件
    private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onHeaderRefresh(int refreshCode) {
        }

        @Override
        public void onFooterRefresh() {
            requestMoreCommentCommon();
        }
    };

    //点击评论和回复事件
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap while the popup is showing only closes it and clears the selection, so that
            // tap never opens another popup.
            if (Helper.isNotNull(mPopWindow) && mPopWindow.isShowing()) {
                mPopWindow.dismiss();
                //重置清空
                mReviewId = -1;
                mReviewPosition = 0;
            } else {
                CommentRespEntity entity = null;
                try {
                    // Header and footer taps give an index outside the list; the exception is
                    // caught and entity stays null, so these taps are ignored like reply rows.
                    entity = mListComments.get(position - mLsvComment.getHeaderViewsCount());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (Helper.isNull(entity) || entity.getReviewType() == 2) {
                    //回复类型的条目不响应事件
                    return;
                }
                //存储ID
                mReviewId = entity.getReviewId();
                // Position plus one is stored so that 0 can mean nothing is selected. The reply
                // and vote handlers undo this offset.
                mReviewPosition = position + 1;

                // Whether the tapped row is the top visible one decides whether the popup opens
                // below the row or at its top.
                boolean isVisibleFirstPosition = mLsvComment.getFirstVisiblePosition() == position;
                showCommentOperatePop(entity, view, isVisibleFirstPosition);
            }
        }
    };

    //空评论和发送按钮点击事件
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ProjectHelper.disableViewDoubleClick(view);
            switch (view.getId()) {
                case R.id.rel_empty_comment:
                    //点击加载时候置空
                    if (Helper.isNotNull(mLsvComment.getEmptyView())) {
                        // The retry listener is removed at once so that repeated taps don't start
                        // more requests. onResponseError attaches it again if this request also
                        // fails.
                        mLsvComment.getEmptyView().setOnClickListener(null);
                    }
                    //点击加载
                    mTxvCommentEmpty.setText(R.string.label_global_view_hint);
                    requestCommentCommon();
                    break;
                case R.id.btn_comment_send:
                    // The network is checked first, then text that is blank after trimming is
                    // ignored without a message.
                    if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                        TopEntOperateHelper.showOperateResult(getActivity(), R.string.hint_operate_fail, R.drawable.ic_operate_fail);
                        return;
                    }
                    String contentText = mEdtCommentInput.getText().toString();
                    if (Helper.isEmpty(contentText.trim())) {
                        //禁止评论空白内容
                        return;
                    }
                    // A selected comment with ID 0 is refused with the failure notice. -1 means
                    // nothing is selected and posts an article comment; any other ID posts a reply
                    // to that comment.
                    if (mReviewId == 0) {
                        //当评论的是空的CommentItem的时候，直接提示失败
                        TopEntOperateHelper.showOperateResult(getActivity(), R.string.hint_operate_fail, R.drawable.ic_operate_fail);
                        return;
                    }
                    if (mReviewId == -1) {
                        sendCommentArticle(contentText);
                        // The local row is added right after the request is posted, with the same
                        // 1/2 code used for the request.
                        processCommentOrReviewResult(1);
                        //友盟事件统计
                        ProjectHelper.sendUMengEvent(getActivity(), "001", "发表评论");
                    } else {
                        sendReviewComment(contentText);
                        processCommentOrReviewResult(2);
                        //友盟事件统计
                        ProjectHelper.sendUMengEvent(getActivity(), "001", "发表回复");
                    }
                    break;
            }
        }
    };

    //popWindow按钮点击事件
    private class PopClickListener implements View.OnClickListener {
        private CommentRespEntity mEntity;

        public PopClickListener(CommentRespEntity entity) {
            // Each listener keeps the comment it was made for, and the vote handlers send that
            // comment's ID.
            mEntity = entity;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                TopEntOperateHelper.showOperateResult(getActivity(), R.string.hint_operate_fail, R.drawable.ic_operate_fail);
                return;
            }
            switch (v.getId()) {
                case R.id.txv_comment_up:
                    sendOperateComment(mEntity.getReviewId(), "good");
                    // The request uses this listener's comment. processCommentOperateResult
                    // updates the row found through mReviewPosition and caches the vote under
                    // mReviewId, both set by the same tap.
                    processCommentOperateResult(1);
                    //友盟事件统计
                    ProjectHelper.sendUMengEvent(getActivity(), "001", "顶评论");
                    break;
                case R.id.txv_comment_down:
                    sendOperateComment(mEntity.getReviewId(), "bad");
                    processCommentOperateResult(2);
                    //友盟事件统计
                    ProjectHelper.sendUMengEvent(getActivity(), "001", "踩评论");
                    break;
                case R.id.txv_comment_review:
                    //弹出键盘操作
                    showInputMethod();
                    break;
                case R.id.txv_comment_share:
                    //文章的标题+@昵称+评论内容+分享页面地址
                    String shareUrl = "";
                    String shareTitle = "";
                    if (Helper.isNotEmpty(mArticleEntity)) {
                        shareUrl = mArticleEntity.getUrl();
                        shareTitle = mArticleEntity.getTitle();
                    }
                    // Example: title T, nickname N, content C and URL U give "T  @N", a line
                    // break, then "C  U". Without article data the title and URL parts are empty.
                    String shareContent = shareTitle + "  @" + mEntity.getNickName() + "\n" + mEntity.getReviewContent() + "  " + shareUrl;
                    //分享
                    ShareHelper.shareToPlatform(getActivity(), shareContent, "", 2);
                    break;
                default:
                    break;
            }
            //点击按钮之后popWindow禁止显示
            if (Helper.isNotNull(mPopWindow) && mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        }
    }

    public void showInputMethod() {
        // Only asks the input method to show for the comment box; it does not request focus first.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEdtCommentInput, 0);
    }
}
