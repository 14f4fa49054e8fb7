/*
 * Shows one article as a list header (picture or animated image, title, up/down, collect, share)
 * above a paged comment list, with an input row for posting new comments. The article entity comes
 * from the fragment arguments in onCreate; onViewCreated builds the header and list, then requests
 * the first comment page, whose reply arrives in onResponseSuccess. Later pages use the id list
 * and page size saved from that first reply. Tapping the picture zooms it into a full-size
 * PhotoView over the list, and tapping the zoomed photo shrinks it back. The article is broadcast
 * in onPause and returned as the activity result on home, so callers can refresh their rows.
 */
package com.renrelix.android.topent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.NetworkHelper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.adapter.HeadCommentListAdapter;
import com.renrelix.android.topent.constant.ProjectConstant;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.req.PublishCommentReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommentRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ShareHelper;
import com.renrelix.android.topent.helper.TopEntOperateHelper;
import com.renrelix.android.topent.impl.ZoomViewBackKeyObserverImpl;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 带头部的评论输入和图片集为一体的发表评论Fragment。<br/>
 * 该Fragment为图片放大显示。<br/>
 * 其中<code>this.onResponseSuccess()</code>通用请求获取
 * {@link #requestCommonList()}和
 * 加载更多{@link #requestMoreCommonList()}，回调返回数据更新
 * {@link #onResponseSuccess(int, String, Object...)}。<br/>
 */
public class HeadCommentListFragment extends BaseFragment implements
        ZoomViewBackKeyObserverImpl {
    /**
     * Header views (mImvJpgPicture, mTxvUp, mTxvDown, mImbCollect) are only assigned inside
     * obtainHeadView, so they stay null when no article entity was passed.
     */
    private EditText mEdtInput;
    private TextView mBtnSend;
    private PullListView mLsvComment;
    private HeadCommentListAdapter mAdapter;
    private ImageView mImvJpgPicture;

    private PhotoView mImvZoomThumb;
    private FrameLayout mFrlContainer;
    private RelativeLayout mRelListViewContainer;
    /**
     * The zoom animation now running, or null; each zoom in or out cancels it first so two
     * animations never drive mImvZoomThumb at once.
     */
    private Animator mCurrentAnimator;

    private TextView mTxvUp;
    private TextView mTxvDown;
    private ImageButton mImbCollect;

    /**
     * 1-based page of comments loaded so far; reset to 1 by each first-page reply and
     * pre-incremented before each load-more request.
     */
    private int mPageNum = 1;
    /**
     * Page size taken from the number of comments in the first-page reply, not a constant; later
     * pages are sliced from mListID with this size.
     */
    private int mPageSize;
    /**
     * Every comment id of the article, from the first-page reply; load more pages by slicing this
     * list.
     */
    private List<IdRespEntity> mListID;
    /**
     * The adapter is built on this same list instance, so clearing or adding here changes what the
     * list shows.
     */
    private List<CommentRespEntity> mListComment = new ArrayList<CommentRespEntity>();
    private ArticleItemRespEntity mEntity;
    private String mUpClickedId = "";
    private String mDownClickedId = "";
    private String mArticleId = "";
    private String mUDate;

    /**
     * Zoom geometry shared between zooming in and out: thumbnail bounds relative to mFrlContainer,
     * and the scale that makes the full view fit those bounds.
     */
    private Rect mStartBounds;
    private float mStartScale;
    private float mFinalScale;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the activity and its support action bar are checked, so the title is only set when
        // a bar exists.
        if (Helper.isNotNull(getActivity()) && Helper.isNotNull(((BaseFragmentActivity) getActivity()).getSupportActionBar())) {
            ((BaseFragmentActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_comment);
        }

        //获取Bundle传递的实体
        Bundle bundle = getArguments();
        if (Helper.isNotNull(bundle)) {
            mEntity = bundle.getParcelable("KEY_ARTICEL_ITEM_ENTITY");
        }

        // mArticleId stays "" without an entity; the up/down selected tests in obtainHeadView then
        // match no entry.
        if (Helper.isNotEmpty(mEntity)) {
            mArticleId = String.valueOf(mEntity.getId());
        }

        // Each preference holds all clicked article ids as one string; the header later marks
        // up/down as selected when this string holds mArticleId as one of its "id," entries.
        mUpClickedId = PreferencesHelper.getInstance("SP_ARTICLEID").getString(
                "KEY_UP_CLICKED_ARTICLEID");
        mDownClickedId = PreferencesHelper.getInstance("SP_ARTICLEID").getString(
                "KEY_DOWN_CLICKED_ARTICLEID");
    }

    @Override
    public void onPause() {
        super.onPause();

        //保存图片先项数据
        Intent intent = null;
        // Requires mEntity from the arguments. An article with exactly one attribute sends the
        // words broadcast; zero or two or more attributes send the picture broadcast.
        switch (mEntity.getAttributes().size()) {
            case 1:
                intent = new Intent("WORDS_UPDATE_BROWSE_ITEM");
                break;
            default:
                intent = new Intent("PICTURE_UPDATE_BROWSE_ITEM");
                break;
        }

        intent.putExtra("KEY_ARTICEL_ITEM_ENTITY", mEntity);
        // The clicked list position from the arguments is passed back, -1 when absent, so the
        // receiver can find its row.
        intent.putExtra("KEY_LISTVIEW_CLICK_POSITION",
                getArguments().getInt("KEY_LISTVIEW_CLICK_POSITION", -1));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_head_comment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUI must run first: requestCommonList's reply writes to mLsvComment, and the observer
        // below needs mImvZoomThumb.
        initUI(view);
        requestCommonList();

        ((BaseFragmentActivity) getActivity()).setZoomViewObserver(this, mImvZoomThumb);
    }

    @Override
    public boolean onResponseSuccess(int gact, String response, Object... extras) {
        // The base class gets the reply first; if it reports it handled it, nothing here runs.
        if (super.onResponseSuccess(gact, response, extras)) {
            return true;
        }

        CommonListRespEntity entity = ProjectData.getResponseCommonList(response);
        // A reply that does not parse, or has no comments, returns false and leaves the list
        // unchanged.
        if (Helper.isNull(entity)) {
            return false;
        } else {
            List<CommentRespEntity> list = entity.getComments();
            if (Helper.isEmpty(list)) {
                return false;
            } else {
                // Only gact 1001 (first page) resets state; any other gact, such as 1002 load
                // more, just appends below.
                switch (gact) {
                    case 1001:
                        mListComment.clear();
                        // 全部评论ID与首页条数，加载更多按此分页；initUI 隐藏了加载更多，有数据后再显示
                        mListID = entity.getiDs();
                        mPageSize = list.size();
                        mPageNum = 1;
                        mLsvComment.isShowLoadMoreView(true);
                        // Load more is turned off when the first page already holds every id, e.g.
                        // 8 comments for 8 ids; with 10 comments for 25 ids it stays on with
                        // mPageSize 10.
                        if (Helper.isEmpty(list) || list.size() >= entity.getiDs().size()) {
                            mLsvComment.setIsEnabledAutoLoadMore(false);
                            mLsvComment.isShowLoadMoreView(false);
                        }
                        break;
                }

                // Appends to the list the adapter holds; onFooterRefreshComplete ends the footer
                // loading state.
                mListComment.addAll(list);
                mLsvComment.onFooterRefreshComplete();
            }

            return true;
        }
    }

    /**
     * 初始化UI
     */
    private void initUI(View view) {
        mFrlContainer = (FrameLayout) view.findViewById(R.id.frl_container);
        mImvZoomThumb = (PhotoView) view.findViewById(R.id.imv_scale_thumb);
        mRelListViewContainer = (RelativeLayout) view.findViewById(R.id.rel_listview);

        mEdtInput = (EditText) view.findViewById(R.id.edt_comment_input);
        mBtnSend = (TextView) view.findViewById(R.id.btn_comment_send);

        mLsvComment = (PullListView) view.findViewById(R.id.lsv_common_pull);
        mLsvComment.setSelector(getResources().getDrawable(R.drawable.bg_translation));
        // The header is added before setAdapter, as ListView on older Android requires; with no
        // article it is null and skipped.
        View headView = obtainHeadView();
        if (Helper.isNotNull(headView)) {
            mLsvComment.addHeaderView(headView);
        }

        mAdapter = new HeadCommentListAdapter(getActivity(), mListComment, ((BaseFragmentActivity) getActivity()).getFinalBitmap());
        mLsvComment.setAdapter(mAdapter);

        //隐藏上拉加载更多
        mLsvComment.isShowLoadMoreView(false);

        // Pull-to-refresh and footer pull are both off, so loading depends on the auto load-more
        // footer.
        mLsvComment.setIsEnableHeadRefresh(false);
        mLsvComment.setIsEnableFooterPull(false);

        //事件侦听器
        mBtnSend.setOnClickListener(mClickListener);

        mLsvComment.setRefreshListener(mRefreshListener);

        mImvZoomThumb.setOnPhotoTapListener(mPhotoTapListener);
    }

    /**
     * 发表评论
     */
    private void sendCommentArticle(String content) {
        // With no article nothing is sent; the caller still adds its local comment row.
        if (Helper.isNull(mEntity)) {
        } else {
            // gact 1006 with extra 1; the new comment's full item is built locally in
            // buildCommentOrReviewItem.
            post(1006,
                    ProjectData.getRequestPublishComment(new PublishCommentReqEntity(mEntity.getId(), content)),
                    1);
        }
    }

    /**
     * 请求通用评论列表数据
     */
    private void requestCommonList() {
        if (Helper.isNull(mEntity)) {
        } else {
            String ids = "";
            // On the first load mListID is empty and ids stays ""; after a first reply, page 1 of
            // the known ids is asked for again.
            if (Helper.isNotEmpty(mListID)) {
                //获取请求后的 id 参数序列
                ids = ProjectHelper.getPagedIdsString(mListID, 1, mPageSize);
            }
            post(1001, ProjectData.getRequestCommonList(new CommonListReqEntity(
                            "appent_coments", mEntity.getId(), ids, mUDate)),
            new Object[0]);
        }
    }

    /**
     * 加载更多
     */
    private void requestMoreCommonList() {
        if (Helper.isNull(mEntity)) {
        } else {
            //获取请求后的 id 参数序列
            String ids = ProjectHelper.getPagedIdsString(mListID, ++mPageNum, mPageSize);
            // An empty slice means no ids are left: the footer is hidden and no request goes out,
            // though mPageNum keeps its increment.
            if (Helper.isEmpty(ids)) {
                mLsvComment.isShowLoadMoreView(false);
                return;
            }

            // The more-list request carries only the id slice, not the article id; its reply is
            // appended in onResponseSuccess.
            post(1002,
                    ProjectData.getRequestCommonMoreList(new CommonMoreListReqEntity("appent_coments", ids, 0)),
                    new Object[0]);
        }
    }

    /**
     * 构建评论/吐槽列表项.<br/>
     * 因为增加评论的返回，没有新增评论的完整Item；因此构建一个，然后添加到已存在的{@link #mListComment}中
     */
    private CommentRespEntity buildCommentOrReviewItem() {
        CommentRespEntity entity = new CommentRespEntity();
        entity.setReviewType(1);
        // A signed-in user supplies nickname and avatar; otherwise a placeholder nickname is used
        // and the avatar stays unset.
        if (CurrentUser.getInstance().born()) {
            entity.setNickName(CurrentUser.getInstance().getNickName());
            entity.setProfileImageUrl(CurrentUser.getInstance().getProfileImageUrl());
        } else {
            entity.setNickName(getString(R.string.label_empty_nickname));
        }
        entity.setUdate(getString(R.string.label_just_now));
        // Reads the input box, so this must run before the send handler clears it.
        entity.setReviewContent(mEdtInput.getText().toString());

        return entity;
    }

    /**
     * 初始化列表的ListView的头
     *
     * @return 返回头的View或者null
     */
    private View obtainHeadView() {
        View headView = null;
        // Without an article no header is inflated and null is returned.
        if (Helper.isNull(mEntity)) {
        } else {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            headView = inflater.inflate(R.layout.head_comment_list, null);

            WebView webGifPicture = (WebView) headView.findViewById(R.id.web_picture_gif);
            mImvJpgPicture = (ImageView) headView.findViewById(R.id.imv_picture_jpg);
            TextView txvCategory = (TextView) headView.findViewById(R.id.txv_picture_category);
            TextView txvPublishTime = (TextView) headView.findViewById(R.id.txv_picture_publish_time);
            mTxvDown = (TextView) headView.findViewById(R.id.txv_picture_down);
            mTxvUp = (TextView) headView.findViewById(R.id.txv_picture_up);
            TextView txvTitle = (TextView) headView.findViewById(R.id.txv_picture_title);
            ImageButton imbShare = (ImageButton) headView.findViewById(R.id.imb_picture_share);
            mImbCollect = (ImageButton) headView.findViewById(R.id.imb_picture_collected);

            // Attribute 0 holds the title text and attribute 1 the picture; type 1 shows a static
            // image, type 2 loads the URL in a WebView, anything else hides both.
            if (mEntity.getAttributes().size() >= 2) {
                int type = mEntity.getAttributes().get(1).getType();
                if (1 == type) {
                    mImvJpgPicture.setVisibility(View.VISIBLE);
                    webGifPicture.setVisibility(View.GONE);

                    //更新图片显示大小
                    int height = AppHelper.getScreenWidth()
                            * mEntity.getAttributes().get(1).getHeight()
                            / mEntity.getAttributes().get(1).getWidth();
                    // Fills the screen width and keeps the picture's aspect ratio in integer math,
                    // e.g. 1080 wide screen with a 600x400 image gives 1080*400/600 = 720.
                    RelativeLayout.LayoutParams jpg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    jpg.addRule(RelativeLayout.BELOW, R.id.txv_picture_title);
                    mImvJpgPicture.setLayoutParams(jpg);

                    // Up is laid out again below the image so it sits under the resized picture.
                    RelativeLayout.LayoutParams up = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    up.addRule(RelativeLayout.BELOW, R.id.imv_picture_jpg);
                    mTxvUp.setLayoutParams(up);

                    ((BaseFragmentActivity) getActivity()).getFinalBitmap().display(mImvJpgPicture,
                            mEntity.getAttributes().get(1).getImgUrl());
                } else if (2 == type) {
                    mImvJpgPicture.setVisibility(View.GONE);
                    webGifPicture.setVisibility(View.VISIBLE);

                    webGifPicture.loadUrl(mEntity.getAttributes().get(1).getImgUrl());
                } else {
                    mImvJpgPicture.setVisibility(View.GONE);
                    webGifPicture.setVisibility(View.GONE);
                }
            } else {
                mImvJpgPicture.setVisibility(View.GONE);
                webGifPicture.setVisibility(View.GONE);
            }

            txvCategory.setText(mEntity.getSource());
            // A count of zero shows no number; down counts get a leading "-".
            if (0 == mEntity.getUpCount()) {
                mTxvUp.setText("");
            } else {
                mTxvUp.setText(String.valueOf(mEntity.getUpCount()));
            }
            //计算Up的选择状态
            mTxvUp.setSelected(("," + mUpClickedId).contains("," + mArticleId + ","));

            if (0 == mEntity.getDownCount()) {
                mTxvDown.setText("");
            } else {
                mTxvDown.setText("-".concat(
                        String.valueOf(mEntity.getDownCount())));
            }
            //计算Down的选择状态
            mTxvDown.setSelected(("," + mDownClickedId).contains("," + mArticleId + ","));

            txvPublishTime.setText(mEntity.getpTime());
            txvTitle.setText(mEntity.getAttributes().get(0).getDesc());

            // Collected state comes from the article, with 1 meaning collected.
            mImbCollect.setSelected(1 == mEntity.getIsCollected());

            //事件侦听器
            mImbCollect.setOnClickListener(mClickListener);
            imbShare.setOnClickListener(mClickListener);
            mTxvUp.setOnClickListener(mClickListener);
            mTxvDown.setOnClickListener(mClickListener);
            mImvJpgPicture.setOnClickListener(mClickListener);
        }

        return headView;
    }

    /**
     * 图片放大
     */
    private void zoomImageFromThumb() {
        // A running zoom is cancelled so its end listener clears mCurrentAnimator before the new
        // one starts.
        if (Helper.isNotNull(mCurrentAnimator)) {
            mCurrentAnimator.cancel();
        }

        mStartBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        // Both rects are in screen coordinates; subtracting the container's offset makes them
        // relative to mFrlContainer, the space in which x and y of mImvZoomThumb are set.
        mImvJpgPicture.getGlobalVisibleRect(mStartBounds);
        mFrlContainer.getGlobalVisibleRect(finalBounds, globalOffset);
        mStartBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) mStartBounds.width() / mStartBounds.height()) {
            // Extend start bounds horizontally
            mStartScale = (float) mStartBounds.height() / finalBounds.height();
            float startWidth = mStartScale * finalBounds.width();
            float deltaWidth = (startWidth - mStartBounds.width()) / 2;
            // Rect fields are ints, so the compound assignment truncates the float delta.
            mStartBounds.left -= deltaWidth;
            mStartBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            mStartScale = (float) mStartBounds.width() / finalBounds.width();
            float startHeight = mStartScale * finalBounds.height();
            float deltaHeight = (startHeight - mStartBounds.height()) / 2;
            mStartBounds.top -= deltaHeight;
            mStartBounds.bottom += deltaHeight;
        }

        // Show the zoomed-in view. When the animation begins, it will
        // position the zoomed-in view in the place of the thumbnail.
        mImvZoomThumb.setVisibility(View.VISIBLE);

        ((BaseFragmentActivity) getActivity()).setSwipeBackEnable(false);

        //显示大图
        AnimatorSet animSet = new AnimatorSet();
        // A 1 ms set moves the pivot to the top-left so scaling grows from the same corner that x
        // and y place, and restores alpha after a fade-out zoom-out left it at 0.1.
        animSet.setDuration(1);
        animSet.play(ObjectAnimator.ofFloat(mImvZoomThumb, "pivotX", 0.0F))
                .with(ObjectAnimator.ofFloat(mImvZoomThumb, "pivotY", 0.0F))
                .with(ObjectAnimator.ofFloat(mImvZoomThumb, "alpha", 1.0F));
        animSet.start();

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        // The list fades out while the photo moves from the thumbnail bounds to the container and
        // scales from mStartScale up to 1.
        ObjectAnimator containAlphaAnimator = ObjectAnimator.ofFloat(mRelListViewContainer, "alpha", 1.0F, 0.0F);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mImvZoomThumb, "x", mStartBounds.left, finalBounds.left);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mImvZoomThumb, "y", mStartBounds.top, finalBounds.top);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mImvZoomThumb, "scaleX", mStartScale, 1.0F);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mImvZoomThumb, "scaleY", mStartScale, 1.0F);
        set.play(containAlphaAnimator)
                .with(animatorX)
                .with(animatorY)
                .with(animatorScaleX)
                .with(animatorScaleY);

        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();

        mCurrentAnimator = set;

        // Saved so zooming out can scale back to the thumbnail size.
        mFinalScale = mStartScale;
    }

    /**
     * 缩小时变换效果参数
     *
     * @return 是否成功获取起始边界
     */
    private boolean getScaleFinalBounds() {
        mStartBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        // If mImvJpgPicture is null (no header) the call throws and false sends the caller to the
        // fade-out path.
        try {
            mImvJpgPicture.getGlobalVisibleRect(mStartBounds);
        } catch (Exception e) {
            return false;
        }
        mFrlContainer.getGlobalVisibleRect(finalBounds, globalOffset);
        mStartBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) mStartBounds.width() / mStartBounds.height()) {
            // Extend start bounds horizontally
            mStartScale = (float) mStartBounds.height() / finalBounds.height();
            float startWidth = mStartScale * finalBounds.width();
            float deltaWidth = (startWidth - mStartBounds.width()) / 2;
            mStartBounds.left -= deltaWidth;
            mStartBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            mStartScale = (float) mStartBounds.width() / finalBounds.width();
            float startHeight = mStartScale * finalBounds.height();
            float deltaHeight = (startHeight - mStartBounds.height()) / 2;
            mStartBounds.top -= deltaHeight;
            mStartBounds.bottom += deltaHeight;
        }

        mFinalScale = mStartScale;

        return true;
    }

    /**
     * Zooms out: the observer registered in onViewCreated and a tap on the zoomed photo both call
     * this.
     */
    @Override
    public void zoomThumbViewClick() {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        boolean scaleResult = getScaleFinalBounds();

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        AnimatorSet as = new AnimatorSet();
        ObjectAnimator containAlphaAnimator = ObjectAnimator.ofFloat(mRelListViewContainer, "alpha", 0.0F, 1.0F);
        // Single-value animators run from the current value to this target: back to the thumbnail
        // position and scale, with the list fading in again.
        if (scaleResult) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(mImvZoomThumb, "x", mStartBounds.left);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(mImvZoomThumb, "y", mStartBounds.top);
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mImvZoomThumb, "scaleX", mFinalScale);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mImvZoomThumb, "scaleY", mFinalScale);
            as.play(containAlphaAnimator)
                    .with(animatorX)
                    .with(animatorY)
                    .with(animatorScaleX)
                    .with(animatorScaleY);
        } else {
            // Without thumbnail bounds the photo just fades to 0.1 while the list fades in.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mImvZoomThumb, "alpha", 0.1F);
            as.play(alphaAnimator)
                    .with(containAlphaAnimator);
        }

        as.setDuration(300);
        as.setInterpolator(new DecelerateInterpolator());
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ended or cancelled, the zoom view is hidden; only a finished zoom-out turns
                // swipe-back on again.
                mImvZoomThumb.clearAnimation();
                mImvZoomThumb.setVisibility(View.GONE);
                ((BaseFragmentActivity) getActivity()).setSwipeBackEnable(true);

                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mImvZoomThumb.clearAnimation();
                mImvZoomThumb.setVisibility(View.GONE);

                mCurrentAnimator = null;
            }
        });
        as.start();

        mCurrentAnimator = as;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The article, with any up/down/collect/comment-count changes, is returned under
                // "entity" before the activity closes.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity", mEntity);
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                getActivity().onBackPressed();

                break;
            default:
                break;
        }

        // Runs for home too, after the activity is finished.
        return super.onOptionsItemSelected(item);
    }

    private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onHeaderRefresh(int pullState) {
            switch (pullState) {
                // Only STATE_REFRESHING reloads the first page.
                case RefreshListView.STATE_REFRESHING:
                    requestCommonList();
                    break;
            }
        }

        @Override
        public void onFooterRefresh() {
            //加载更多
            requestMoreCommonList();
        }
    };

    /**
     * 事件侦听器
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blocks fast repeated taps on the same view.
            ProjectHelper.disableViewDoubleClick(v);

            // Every action, local ones like zoom and send included, needs a network; offline taps
            // do nothing.
            if (NetworkHelper.isNetworkAvailable(getActivity())) {
                switch (v.getId()) {
                    case R.id.imb_picture_share:
                        // Share text is the title text followed by the detail URL ending in the
                        // article id.
                        String shareContent = mEntity
                                .getAttributes().get(0).getDesc().concat(
                                        ProjectConstant.Url.ENT_DETAIL + mEntity.getId());
                        ShareHelper.shareToPlatform(getActivity(),
                                shareContent, "", 1);
                        break;
                    case R.id.imv_picture_jpg:
                        //显示大图切换
                        ((BaseFragmentActivity) getActivity()).getFinalBitmap().display(mImvZoomThumb,
                                mEntity.getAttributes().get(1).getImgUrl());
                        zoomImageFromThumb();
                        break;
                    case R.id.txv_picture_up:
                        // The helper gets the article and the view so it can update counts and
                        // selected state; 1 is passed as the last argument for all three.
                        ProjectHelper.upArticle(getActivity(), mEntity, mTxvUp, 1);
                        break;
                    case R.id.txv_picture_down:
                        ProjectHelper.downArticle(getActivity(), mEntity, mTxvDown, 1);
                        break;
                    case R.id.imb_picture_collected:
                        ProjectHelper.collectArticle(getActivity(), mEntity, mImbCollect, 1);
                        break;

                    case R.id.btn_comment_send:
                        ProjectHelper.sendUMengEvent(getActivity(), "004",
                                "\u6211\u8981\u8bc4\u8bba");
                        String commentContent = mEdtInput.getText().toString();
                        // Whitespace-only input is ignored; the untrimmed text is what gets sent.
                        if (!Helper.isEmpty(commentContent.trim())) {
                            //发表评论
                            sendCommentArticle(commentContent);

                            //添加当前已发表的评论的数据
                            CommentRespEntity entity = buildCommentOrReviewItem();
                            if (Helper.isNotNull(entity)) {
                                mListComment.add(entity);
                                mEntity.setCommentCount(mEntity.getCommentCount() + 1);
                            }

                            mLsvComment.onFooterRefreshComplete();
                            try {
                                // Scrolls to the last row: headers plus adapter items minus one,
                                // e.g. 1 header and 5 comments give position 5.
                                mLsvComment.setSelection(mLsvComment.getHeaderViewsCount() + mAdapter.getCount() - 1);

                                // Input is cleared and the toast shown only if setSelection did
                                // not throw.
                                mEdtInput.setText("");

                                // 提示
                                TopEntOperateHelper.showOperateResult(getActivity(),
                                        R.string.hint_comment_success,
                                        R.drawable.ic_operate_success);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * 图片缩略图点击事件侦听
     */
    private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            // A tap anywhere on the zoomed photo zooms out.
            zoomThumbViewClick();
        }
    };
}
