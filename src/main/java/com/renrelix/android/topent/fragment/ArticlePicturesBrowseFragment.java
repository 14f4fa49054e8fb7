/*
 * Shows a picture-gallery article as swipeable pages with a title, a description and an action bar
 * laid over them. Once the view exists it posts a detail request for the article id from the
 * arguments. A successful response with a non-empty attribute list fills the pager with one page
 * per attribute, sets the comment count and caches the raw response under that id. After that,
 * page changes refresh the title and description for the new index, photo taps show or hide the
 * overlay with slide animations, and one shared click listener handles back, comments, share,
 * collect and save. setCurrentPictureInfo and the share, collect and save actions rely on
 * mVipBrowse having an adapter and on mDetailEntity, and both are set only in onResponseSuccess.
 */
package com.renrelix.android.topent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.adapter.ImageBrowseAdapter;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.cache.ArticleDetailCacheEntity;
import com.renrelix.android.topent.entity.req.ArticleDetailReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleDetailRespEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.ContentAttributeRespEntity;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ReadArticleHelper;
import com.renrelix.android.topent.helper.ShareHelper;
import com.renrelix.android.topent.widget.NestedViewPager;

import java.util.List;

import me.everything.android.widget.OverScrollView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 类描述：图集详情主页面
 */
public class ArticlePicturesBrowseFragment extends BaseFragment {
    /**
     * 文章Id
     */
    private int                    mArticleId;
    /**
     * 文章详情实体
     */
    private ArticleDetailRespEntity mDetailEntity;
    /**
     * 文章列表实体
     */
    private ArticleItemRespEntity  mArticleItemEntity;
    /**
     * 图片浏览滑动控件
     */
    private NestedViewPager        mVipBrowse;
    /**
     * 进入评论列表
     */
    private TextView               mTxvPicComment;
    /**
     * 图片描述
     */
    private TextView               mTxvPicDistget;
    /**
     * 当前页面信息：页码、标题
     */
    private TextView               mTxvPicTitle;
    /**
     * 详情操作类型选择器栏 收藏 分享 下载
     */
    private RelativeLayout         mRelBottomOperate;
    /**
     * 图片描述滚动栏
     */
    private OverScrollView         mScvDistget;

    /**
     * 页面滑动监听器
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Swipe-back is enabled only while the first picture (position 0) is selected and disabled
        // on every other page; the title and description are then rewritten for the new index.
        @Override
        public void onPageSelected(int position) {
            FragmentActivity mainActivity = getActivity();
            if (Helper.isNotNull(mainActivity) || mainActivity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) mainActivity).setSwipeBackEnable(position == 0 ? true : false);
            }
            // 设置当前页面详情
            setCurrentPictureInfo(position);
        }
    };

    /**
     * 各按钮点击监听器
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        // Every press first goes through the double-click guard. Share, collect and save return
        // early while the pager has no adapter, which is the state until a response has loaded the
        // pictures.
        @Override
        public void onClick(View v) {
            // 防双击
            ProjectHelper.disableViewDoubleClick(v);
            switch (v.getId()) {
                case R.id.txv_pic_comment_count:
                    // 评论界面
                    Fragment fragment = getParentFragment();
                    // The page switch only happens when this fragment sits inside an
                    // ArticleTopFragment, where index 1 is its comment list page; the analytics
                    // event is sent either way.
                    if (Helper.isNotNull(fragment) && fragment instanceof ArticleTopFragment) {
                        ((ArticleTopFragment) fragment).setCurrentFragment(1);
                    }
                    // 点击评论量友盟统计，如有需要可画成函数直接调用
                    ProjectHelper.sendUMengEvent(getActivity(), "001", "图集－查看评论"); // 参数3为此Button按钮在友盟中的名字，尽量写得直观点
                    break;
                case R.id.imb_back:
                    // 返回
                    getActivity().onBackPressed();
                    break;
                case R.id.imb_pic_share:
                    // 分享
                    // 防空指针
                    if (Helper.isNull(mVipBrowse) || Helper.isNull(mVipBrowse.getAdapter()))
                        return;
                    // Empty defaults keep the message buildable when no list item entity was
                    // passed in the arguments.
                    String shareUrl = "";
                    String shareChannel = "";
                    String shareThumbnails = "";
                    if (Helper.isNotEmpty(mArticleItemEntity)){
                        shareUrl = mArticleItemEntity.getUrl();
                        shareChannel = mArticleItemEntity.getChannelName();
                        shareThumbnails = mArticleItemEntity.getThumbnails();
                    }
                    // For example, channel "News", share content "Hi" and url "u" produce "News
                    // Hi\nu"; with no item entity the result is " Hi\n". mDetailEntity is set here
                    // because the adapter guard only passes after onResponseSuccess has assigned
                    // both.
                    String msgContent = shareChannel + " " + mDetailEntity.getShareContent () + "\n" + shareUrl;
                    // 调用分享
                    ShareHelper.shareToPlatform(getActivity(), msgContent, shareThumbnails, 2);
                    // 友盟统计分享初始化
                    ProjectHelper.sendUMengEvent(getActivity(), "001", "分享图片"); // 参数3为此Button按钮在友盟中的名字，尽量写得直观点
                    break;
                // v is the tapped button itself, so the findViewById lookup below returns v.
                case R.id.imb_pic_collected:
                    // 收藏
                    // 防空指针
                    if (Helper.isNull(mVipBrowse) || Helper.isNull(mVipBrowse.getAdapter()))
                        return;

                    // 收藏按钮
                    ImageButton imageButton = (ImageButton) v.findViewById(R.id.imb_pic_collected);
                    // 调用收藏共用方法
                    ProjectHelper.collectArticleDetail(getActivity(), mDetailEntity, imageButton, 2);
                    break;
                case R.id.imb_pic_download:
                    // 下载
                    // 防空指针
                    if (Helper.isNull(mVipBrowse) || Helper.isNull(mVipBrowse.getAdapter()))
                        return;

                    // 获取当前图片转化成bitmap保存至系统相册
                    mVipBrowse.setDrawingCacheEnabled(true);
                    // The drawing cache is switched on just for this call and off afterwards, so
                    // what gets saved is the pager as currently rendered, not the downloaded image
                    // file.
                    ProjectHelper.saveImageToGallery(getActivity(), mVipBrowse.getDrawingCache());
                    mVipBrowse.setDrawingCacheEnabled(false);
                    // 保存图片友盟统计
                    ProjectHelper.sendUMengEvent(getActivity(), "001", "保存图片"); // 参数3为此Button按钮在友盟中的名字，尽量写得直观点

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 图片单击监听
     */
    private PhotoViewAttacher.OnPhotoTapListener  mPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {

        // Toggles based on the comment label: if it is shown the overlay hides, otherwise it
        // shows. isShown is also false when an ancestor is hidden.
        @Override
        public void onPhotoTap(View view, float x, float y) {
            // 显示不同状态的控件操作框
            isShowPicOperateViews(mTxvPicComment.isShown() ? false : true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 接收参数并保存到成员变量
        Bundle bundle = getArguments();
        // Arguments are optional; without a bundle mArticleId stays 0 and mArticleItemEntity stays
        // null.
        if (Helper.isNotNull(bundle)) {
            mArticleId = bundle.getInt("KEY_ARTICLE_ID");
            mArticleItemEntity = bundle.getParcelable("KEY_ARTICLE_ITEM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_pictures_browse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置背景色为黑色
        view.setBackgroundColor(getResources().getColor(android.R.color.black));

        // initUI has to run before the request, because the response handler writes into the views
        // it looks up.
        initUI(view);
        // 向服务器请求数据
        requestArticleDetail();
    }

    /**
     * Returns true when the base class handles the response or the gallery is shown, and false
     * when parsing yields null or the attribute list is empty.
     */
    @Override
    public boolean onResponseSuccess(int gact, String response, Object... extra) {
        // 调用父类方法
        if (super.onResponseSuccess(gact, response, extra)) {
            return true;
        }

        // 解析数据
        ArticleDetailRespEntity entity = ProjectData.getResponseArticleDetail(response);
        // Error text only replaces the loading state while the global view is visible; otherwise
        // the screen is left unchanged and false is returned.
        if (Helper.isNull(entity)) {
            // 全局显示
            if (getGlobalView().isShown()) {
                hideGlobalLoading();
                showGlobalError();
                setGlobalErrorHint(R.string.hint_entity_null);
            }
            return false;
        }
        List<ContentAttributeRespEntity> listAttribute = entity.getAttribute();
        if (Helper.isEmpty(listAttribute)) {
            // 全局显示
            if (getGlobalView().isShown()) {
                hideGlobalLoading();
                showGlobalError();
                setGlobalErrorHint(R.string.hint_list_empty);
            }
            return false;
        }
        // 设置阅读图片
        mVipBrowse.setAdapter(new ImageBrowseAdapter(getActivity(), listAttribute,
                ((BaseFragmentActivity) getActivity()).getFinalBitmap(), mPhotoTapListener));
        // The comment label is filled before mDetailEntity is stored; the pager adapter holds one
        // page per attribute.
        mTxvPicComment.setText(getString(R.string.model_comment_count, entity.getComCount()));

        // 保存当前实体，刷新界面
        mDetailEntity = entity;
        // 设置当前页面详情
        setCurrentPictureInfo(0);

        // 默认显示操作栏
        isShowPicOperateViews(true);

        // 保存已阅读文章
        ReadArticleHelper.addReadArticle(getActivity(), mArticleId);
        // 缓存到数据库
        ArticleDetailCacheEntity cacheEntity = new ArticleDetailCacheEntity();
        // The unparsed response string is stored under the article id, alongside marking the
        // article as read.
        cacheEntity.setArticleId(mArticleId);
        cacheEntity.setArticleContent(response);
        OfflineHelper.saveToArticleDetailDb(cacheEntity);
        return true;
    }

    /**
     * 初始化用户界面相关控件和布局
     * 
     * @param view
     */
    private void initUI(View view) {
        // 获取所有布置给控件的资源,如控件Id等
        mVipBrowse = (NestedViewPager) view.findViewById(R.id.vip_img_browse);
        mTxvPicComment = (TextView) view.findViewById(R.id.txv_pic_comment_count);
        mTxvPicDistget = (TextView) view.findViewById(R.id.txv_pic_disget);
        mTxvPicTitle = (TextView) view.findViewById(R.id.txv_pic_title);
        mRelBottomOperate = (RelativeLayout) view.findViewById(R.id.rel_pic_operate);
        mScvDistget = (OverScrollView) view.findViewById(R.id.scl_pic_disget);
        ImageButton imbPicShare = (ImageButton) view.findViewById(R.id.imb_pic_share);
        ImageButton imbPicCollected = (ImageButton) view.findViewById(R.id.imb_pic_collected);
        ImageButton imbPicDownload = (ImageButton) view.findViewById(R.id.imb_pic_download);
        ImageButton imbBack = (ImageButton) view.findViewById(R.id.imb_back);

        // 设置各按钮的监听器
        imbBack.setOnClickListener(mClickListener);
        imbPicCollected.setOnClickListener(mClickListener);
        imbPicDownload.setOnClickListener(mClickListener);
        imbPicShare.setOnClickListener(mClickListener);
        mTxvPicComment.setOnClickListener(mClickListener);

        mVipBrowse.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * 向服务器请求当前文章详情内容
     */
    private void requestArticleDetail() {
        // The request is built from mArticleId, which is 0 if no arguments were supplied.
        post(1010, ProjectData.getRequestArticleDetail(new ArticleDetailReqEntity(mArticleId)),
                new Object[0]);
    }

    /**
     * 显示或隐藏图集浏览窗口内的评论数，图片描述信息 及上下操作条
     * @param isShow true 显示 false 隐藏
     */
    private void isShowPicOperateViews(boolean isShow) {
        // When showing, the views become VISIBLE first and then slide in. When hiding, they stay
        // visible during the slide-out and only become GONE in the end callback of bottomOut,
        // which is shared by four views.
        if (isShow) {
            Animation bottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.pull2refresh_slide_in_from_bottom);
            Animation topIn = AnimationUtils.loadAnimation(getActivity(), R.anim.pull2refresh_slide_in_from_top);

            // 操作选择器栏
            mRelBottomOperate.setVisibility(View.VISIBLE);
            mTxvPicComment.setVisibility(View.VISIBLE);
            mTxvPicDistget.setVisibility(View.VISIBLE);
            mScvDistget.setVisibility(View.VISIBLE);
            mTxvPicTitle.setVisibility(View.VISIBLE);
            mRelBottomOperate.startAnimation(bottomIn);
            mScvDistget.startAnimation(bottomIn);
            mTxvPicDistget.startAnimation(bottomIn);
            mTxvPicTitle.startAnimation(bottomIn);
            mTxvPicComment.startAnimation(topIn);
            bottomIn.start();
            topIn.start();
        } else {
            Animation bottomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.pull2refresh_slide_out_to_bottom);
            Animation topOut = AnimationUtils.loadAnimation(getActivity(), R.anim.pull2refresh_slide_out_to_top);

            mRelBottomOperate.startAnimation(bottomOut);
            mScvDistget.startAnimation(bottomOut);
            mTxvPicTitle.startAnimation(bottomOut);
            mTxvPicDistget.startAnimation(bottomOut);
            mTxvPicComment.startAnimation(topOut);
            // Only bottomOut gets a listener, so its end callback also hides the comment label
            // that runs topOut.
            bottomOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRelBottomOperate.setVisibility(View.GONE);
                    mTxvPicComment.setVisibility(View.GONE);
                    mScvDistget.setVisibility(View.GONE);
                    mTxvPicTitle.setVisibility(View.GONE);
                    mTxvPicDistget.setVisibility(View.GONE);
                }
            });
            bottomOut.start();
            topOut.start();
        }
    }
    
    /**
     * 设置当前显示的图片名
     * @param index 页码
     */
    private void setCurrentPictureInfo(int index){
        // The index must lie between 0 and count - 1. With 5 pictures, index 5 returns without
        // changes, and index 2 shows page 3 of 5 followed by the article title.
        int picCount = mVipBrowse.getAdapter().getCount();
        if ((index < 0) || (index > picCount - 1)){
            return;
        }
        // 标题
        mTxvPicTitle.setText(getString(R.string.model_browse_pic_title, index + 1, picCount,
                mDetailEntity.getTitle()));
        // 图片描述
        ContentAttributeRespEntity attributeEntity = null;
        // A null attribute list or an out-of-range index is caught and leaves attributeEntity
        // null.
        try {
            attributeEntity = mDetailEntity.getAttribute().get(index);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // When no attribute is found, the description keeps the text of the previous page.
        if (!Helper.isEmpty(attributeEntity)) {
            mTxvPicDistget.setText(attributeEntity.getValue().getDesc());
        }
    }
}
