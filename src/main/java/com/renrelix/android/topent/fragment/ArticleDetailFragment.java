/*
 * Shows one article in a WebView built from a local HTML template, with a full-screen image pager
 * and a bottom bar for back, collect and share. After the view is created it posts request 1010
 * for the article and, when a vote ID is set, request 1020 for the vote. Each successful answer
 * stores its entity and rebuilds the template from all the article, vote and media data held at
 * that moment, then loads the generated file. When the page finishes loading, the web client sets
 * up the pager, starts one chained download that runs through image thumbnails, then video
 * thumbnails, then vote images, and replays cached up/down and vote state into the page through
 * JavaScript. Page scripts call back through five JavaScript interfaces, and UI work from those
 * calls is posted to the UI thread.
 */
package com.renrelix.android.topent.fragment;

import static com.renrelix.android.fw2.utils.Helper.isEmpty;
import static com.renrelix.android.fw2.utils.Helper.isNotEmpty;
import static com.renrelix.android.fw2.utils.Helper.isNotNull;
import static com.renrelix.android.fw2.utils.Helper.isNull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.BaseScrollStateFragment;
import com.renrelix.android.topent.BaseWebViewClient;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.callback.ArticleDetailCallBackImpl;
import com.renrelix.android.topent.callback.ImageBrowseCallBackImpl;
import com.renrelix.android.topent.callback.VideoBrowseCallBackImpl;
import com.renrelix.android.topent.callback.VoteCallBackImpl;
import com.renrelix.android.topent.callback.VoteResultCallBackImpl;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.cache.ArticleDetailCacheEntity;
import com.renrelix.android.topent.entity.req.ArticleDetailReqEntity;
import com.renrelix.android.topent.entity.req.OperateArticleReqEntity;
import com.renrelix.android.topent.entity.req.VoteDetailReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleDetailRespEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.ContentAttributeRespEntity;
import com.renrelix.android.topent.entity.resp.MediaRespEntity;
import com.renrelix.android.topent.entity.resp.OperateResultCacheEntity;
import com.renrelix.android.topent.entity.resp.VoteProjectRespEntity;
import com.renrelix.android.topent.entity.resp.VoteResultRespEntity;
import com.renrelix.android.topent.helper.CacheOperateResultHelper;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ReadArticleHelper;
import com.renrelix.android.topent.helper.ShareHelper;
import com.renrelix.android.topent.helper.WebImageHelper;
import com.renrelix.android.topent.helper.WebImageHelper.DownLoadCallBack;
import com.renrelix.android.topent.helper.WebTemplateHelper;
import com.renrelix.android.topent.impl.ZoomViewBackKeyObserverImpl;
import com.renrelix.android.topent.widget.NestedViewPager;
import com.renrelix.android.topent.widget.ScrollStateWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

/**
 * 文章详情
 * 
 */
public class ArticleDetailFragment extends BaseScrollStateFragment implements ZoomViewBackKeyObserverImpl {

	/* 控件定义 */
	private ScrollStateWebView mWebArticle; // 文章详情
	/**
	 * Full-size image pager fed from mImageList once the page has loaded; it is also handed to the
	 * activity together with this fragment as the zoom view.
	 */
	private NestedViewPager mVipImageBrowse; // 单个文章图片的浏览
	/**
	 * Holds the pager and its indicator; it is shown in place of the WebView while images are
	 * browsed.
	 */
	private RelativeLayout mRelImageBrowse; // 单个文章图片浏览对应的相对布局
	private TextView mTxvImageBrowseIndicator; // 单个图片浏览的指示文本

	/**
	 * Bottom bar holding the back, collect and share buttons; targetViewScrollDown and
	 * targetViewScrollUp slide it in and out.
	 */
	private View mViewBottom; // 底部View
	private ImageButton mImbBack; // 返回
	private ImageButton mImbCollected; // 收藏
	private ImageButton mImbShare; // 分享
	/**
	 * This button and the next one belong to the image browser and are looked up on the root view,
	 * not inside the bottom bar.
	 */
	private ImageButton mImbPictureDownload; // 下载
	private ImageButton mImbPictureShare; // 分享图片

	/* 数据定义 */
	private int mArticleId; // 文章ID
	/**
	 * Vote ID from the arguments; 0 means no vote, which skips the vote request, the cached-vote
	 * replay and vote caching.
	 */
	private int mVoteId; // 投票ID
	/**
	 * Index of the image being browsed. browseWebImage and pager swipes set it, and image share
	 * uses it to pick the URL and to build the "n/total" text.
	 */
	private int mPosition; // 当前位置

	/**
	 * Last article parsed from a 1010 answer; it is null until then, which is why the share
	 * handlers check it first.
	 */
	private ArticleDetailRespEntity mDetailEntity; // 文章详情
	/**
	 * Article item passed in the arguments; its URL is appended to the shared article text.
	 */
	private ArticleItemRespEntity mArticleItemEntity; // 文章项

	/**
	 * Last vote parsed from a 1020 answer; it stays null when no vote was requested.
	 */
	private VoteProjectRespEntity mVoteEntity; // 文章投票详情
	/**
	 * Article attributes whose media has a non-empty URL. obtainWebMedia refills this list in
	 * place, and the pager adapter holds this same instance, so any change here changes what the
	 * pager shows.
	 */
	private List<ContentAttributeRespEntity> mImageList = new ArrayList<ContentAttributeRespEntity>(); // 图片列表
	/**
	 * Article attributes whose media URL is empty; positions from the page's video callback index
	 * into this list.
	 */
	private List<ContentAttributeRespEntity> mVideoList = new ArrayList<ContentAttributeRespEntity>(); // 视频列表
	/**
	 * Vote results; obtainVoteMedia replaces the reference with the vote entity's list instead of
	 * filling this one.
	 */
	private List<VoteResultRespEntity> mVoteResultList = new ArrayList<VoteResultRespEntity>(); // 所有的投票结果

	/* 其他定义 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			ProjectHelper.disableViewDoubleClick(v);

			switch (v.getId()) {
			case R.id.imb_back:
				// 返回
				getActivity().onBackPressed();
				break;

			case R.id.imb_article_collected:
				// 收藏文章
				{
					// The branch below reads mImbCollected's selected state after this helper has
					// run with the same button.
					ProjectHelper.collectArticleDetail(getActivity(), mDetailEntity, mImbCollected, 2);
					ProjectHelper.sendUMengEvent(getActivity(), "001", "收藏");

					/* 已收藏、未收藏 */
					Intent intent = new Intent("ARTICLE_IS_COLLECTED");
					intent.putExtra("KEY_ARTICLE_ID", mDetailEntity.getArticleId());
					// An unselected button is recorded as operate 2 and a selected one as operate
					// 1, both in the cache row and in the broadcast extra.
					if (!mImbCollected.isSelected()) {
						// The earlier cached row for this target ID is deleted before the new one
						// is saved, so this path leaves one row per article.
						CacheOperateResultHelper.deleteOperateResultByWhere(getActivity(), OperateResultCacheEntity.class,
								String.format("targetId = %d", mDetailEntity.getArticleId()));

						OperateResultCacheEntity entity = new OperateResultCacheEntity();
						entity.setTargetId(mDetailEntity.getArticleId());
						entity.setOperate(2);
						CacheOperateResultHelper.saveOperateResult(getActivity(), entity);

						intent.putExtra("KEY_COLLECTED_OPERATE", 2);
					} else {
						CacheOperateResultHelper.deleteOperateResultByWhere(getActivity(), OperateResultCacheEntity.class,
								String.format("targetId = %d", mDetailEntity.getArticleId()));

						OperateResultCacheEntity entity = new OperateResultCacheEntity();
						entity.setTargetId(mDetailEntity.getArticleId());
						entity.setOperate(1);
						CacheOperateResultHelper.saveOperateResult(getActivity(), entity);

						intent.putExtra("KEY_COLLECTED_OPERATE", 1);
					}

					// Sent to any local receiver registered for ARTICLE_IS_COLLECTED, carrying the
					// article ID and the operate value.
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				}
				break;

			case R.id.imb_article_share:
				// 分享文章
				if (isNotNull(mDetailEntity)) {
					String jumpUrl = "";
					String imageUrl = "";
					if (isNotEmpty(mArticleItemEntity)) {
						jumpUrl = mArticleItemEntity.getUrl();
					}

					// The text is "#shareContent# digest", a newline, then the item URL. For
					// example, share content "A", digest "B" and URL "u" give "#A# B\nu"; with no
					// item the text ends after the newline.
					String shareContent = "#" + mDetailEntity.getShareContent() + "# " + mDetailEntity.getDigest() + "\n" + jumpUrl;
					// The first attribute's media URL becomes the share image; with no attributes
					// the image URL stays empty.
					if (mDetailEntity.getAttribute().size() > 0) {
						imageUrl = mDetailEntity.getAttribute().get(0).getValue().getUrl();
					}

					ShareHelper.shareToPlatform(getActivity(), shareContent, imageUrl, 2);
				}
				// The event is sent even when there is no article to share.
				ProjectHelper.sendUMengEvent(getActivity(), "001", "分享");
				break;

			case R.id.imb_web_image_download:
				// 图片下载
				if (isNull(mVipImageBrowse)) {
					return;
				}

				if (isNull(mVipImageBrowse)) {
					return;
				}

				// The drawing cache is on only long enough to take a bitmap of the visible pager
				// page for the gallery saver; turning it off again drops the cached bitmap.
				mVipImageBrowse.setDrawingCacheEnabled(true);
				ProjectHelper.saveImageToGallery(getActivity(), mVipImageBrowse.getDrawingCache());
				mVipImageBrowse.setDrawingCacheEnabled(false);

				ProjectHelper.sendUMengEvent(getActivity(), "001", "保存图片");
				break;

			case R.id.imb_web_image_share:
				// 分享图片
				if (isNotNull(mDetailEntity)) {
					String indicator = "";
					String imageUrl = "";
					if (isNotEmpty(mImageList)) {
						// For example, mPosition 2 with 5 images gives "3/5" and shares the third
						// image's URL.
						indicator = (mPosition + 1) + "/" + mImageList.size();
						imageUrl = mImageList.get(mPosition).getValue().getUrl();
					}

					// With no images, both the indicator and the image URL are empty and only the
					// share content plus " 图" is sent.
					String shareContent = mDetailEntity.getShareContent() + " 图" + indicator;
					ShareHelper.shareToPlatform(getActivity(), shareContent, imageUrl, 2);
				}
				ProjectHelper.sendUMengEvent(getActivity(), "001", "分享图片");
				break;

			default:
				break;
			}
		}
	};

	/* 其他定义 */
	private OnPageChangeListener mPagerChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(final int position) {
			// Keeps mPosition in step with swiping, so image share uses the image that is on
			// screen.
			mPosition = position;

			// An index or null failure while reading the image key is caught and printed, so the
			// indicator below is still updated.
			try {
				// 获取图片Id
				String documentId = ProjectHelper.obtainWebDocumentID(mImageList.get(position).getKey());
				isNotEmpty(documentId);

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			// The format gets the one-based current item and the adapter count; for example, item
			// 0 of 4 pages passes 1 and 4.
			mTxvImageBrowseIndicator.setText(String.format(getString(R.string.model_web_image_indicator), mVipImageBrowse.getCurrentItem() + 1,
					mVipImageBrowse.getAdapter().getCount()));
		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(final int state) {

		}
	};

	@Override
	protected boolean isShowGlobalLoading() {
		// Puts this fragment into the base class's global loading state, which onResponseSuccess
		// hides once the template page loads.
		return true;
	}

	@Override
	public void globalReload() {
		// The retry posts both requests again; the vote request still returns early when mVoteId
		// is 0.
		super.globalReload();

		// 请求数据
		requestArticleDetail();
		requestVoteDetail();
	}

	@Override
	public void zoomThumbViewClick() {
		// Runs on a photo tap in the pager and through the zoom observer. It brings the article
		// back and turns swipe-back on again after browseWebImage turned it off.
		mWebArticle.setVisibility(View.VISIBLE);
		mRelImageBrowse.setVisibility(View.GONE);
		((BaseFragmentActivity) getActivity()).setSwipeBackEnable(true);
	}

	@Override
	public void targetViewScrollDown() {
		// 显示底部View
		if (!mViewBottom.isShown()) {
			mViewBottom.setVisibility(View.VISIBLE);

			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pull2refresh_slide_in_from_bottom);
			mViewBottom.startAnimation(anim);
			anim.start();
		}
	}

	@Override
	public void targetViewScrollUp() {
		// 移除底部View
		if (mViewBottom.isShown()) {
			final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pull2refresh_slide_out_to_bottom);
			mViewBottom.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {

				}

				@Override
				public void onAnimationRepeat(final Animation animation) {

				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					mViewBottom.setVisibility(View.GONE);
				}
			});
			anim.start();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The article item is read as a parcelable. Without arguments, both IDs stay 0 and the
		// item stays null.
		Bundle bundle = getArguments();
		if (isNotNull(bundle)) {
			mArticleId = bundle.getInt("KEY_ARTICLE_ID");
			// A missing vote ID defaults to 0, meaning no vote.
			mVoteId = bundle.getInt("KEY_VOTE_ID", 0);
			mArticleItemEntity = bundle.getParcelable("KEY_ARTICLE_ITEM");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_article_detail, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views must be bound before the requests are posted, because the answers write into
		// mImbCollected and mWebArticle.
		initUI(view);

		requestArticleDetail();
		requestVoteDetail();

		((BaseFragmentActivity) getActivity()).setZoomViewObserver(this, mVipImageBrowse);
	}

	@Override
	public boolean onResponseSuccess(final int gact, final String response, final Object... extras) {
		// The base class handles the answer first; if it reports the answer as handled, this
		// method returns at once.
		if (super.onResponseSuccess(gact, response, extras)) {
			return true;
		}

		switch (gact) {
		case 1010:
			// 文章详情
			ArticleDetailRespEntity articleEntity = ProjectData.getResponseArticleDetail(response);
			if (isNotNull(articleEntity)) {
				mDetailEntity = articleEntity;

				// 是否已收藏
				boolean isCollected = false;
				// Only the value 1 counts as collected; any other value leaves the button
				// unselected.
				if (mDetailEntity.getIsCollected() == 1) {
					isCollected = true;
				}
				mImbCollected.setSelected(isCollected);

				obtainWebMedia();

				// The raw response is stored under mArticleId for offline reading.
				ArticleDetailCacheEntity entity = new ArticleDetailCacheEntity();
				entity.setArticleId(mArticleId);
				entity.setArticleContent(response);
				OfflineHelper.saveToArticleDetailDb(entity);

			} else {
				// A parse failure shows the global error and returns false without building the
				// page.
				showGlobalError();
				return false;
			}
			break;

		case 1020:
			// 投票详情
			VoteProjectRespEntity voteEntity = ProjectData.getResponseVoteDetail(response);
			if (isNotNull(voteEntity)) {
				mVoteEntity = voteEntity;
				// obtainVoteMedia reads the vote results that the template draws.
				obtainVoteMedia();
			} else {
				showGlobalError();
				return false;
			}
			break;

		// Vote submissions and other answers, such as the 1003 up/down posts, return before the
		// rebuild, so the loaded page keeps its state.
		case 1021:
			// 投票提交
			return true;

		default:
			// 顶踩等其他应答不重建页面
			return true;
		}

		// Reached only after 1010 or 1020. The page is rebuilt from everything held, so when a
		// vote exists it is built once per answer in whichever order they arrive, and the other
		// entity may still be null at that point. The helper's return value decides whether
		// anything is loaded.
		boolean isSuccess = WebTemplateHelper.buildArticleDetailWeb(getActivity(), mDetailEntity, mVoteId, mVoteEntity, mImageList, mVideoList,
				mVoteResultList);
		if (isSuccess) {
			// Loading the generated file eventually calls ArticleDetailWebClient.onPageFinished,
			// which starts media loading.
			mWebArticle.loadUrl("file://".concat(WebTemplateHelper.getTemplatorSuccessPath()));
			ReadArticleHelper.addReadArticle(getActivity(), mArticleId);

			hideGlobalLoading();
			targetViewScrollDown();
		}

		// Returns true even when the build fails, in which case the global loading view stays
		// visible.
		return true;
	}

	@Override
	public boolean onResponseError(final int gact, final String response, final VolleyError error, final Object... extras) {

		// Failed vote submissions are absorbed here, so the base class never shows the global
		// error for them.
		if (gact == 1021) {
			return true;
		}

		return super.onResponseError(gact, response, error, extras);
	}

	private void initUI(final View view) {

		mWebArticle = (ScrollStateWebView) view.findViewById(R.id.web_article_detail);
		mVipImageBrowse = (NestedViewPager) view.findViewById(R.id.vip_web_image_browse);
		mRelImageBrowse = (RelativeLayout) view.findViewById(R.id.rel_web_image_browse);
		mTxvImageBrowseIndicator = (TextView) view.findViewById(R.id.txv_web_image_indicator);

		mViewBottom = view.findViewById(R.id.inc_article_bottom);
		// The back, collect and share buttons are found inside the included bottom bar, not on the
		// root view.
		mImbBack = (ImageButton) mViewBottom.findViewById(R.id.imb_back);
		mImbCollected = (ImageButton) mViewBottom.findViewById(R.id.imb_article_collected);
		mImbShare = (ImageButton) mViewBottom.findViewById(R.id.imb_article_share);
		mImbPictureDownload = (ImageButton) view.findViewById(R.id.imb_web_image_download);
		mImbPictureShare = (ImageButton) view.findViewById(R.id.imb_web_image_share);

		mImbBack.setOnClickListener(mClickListener);
		mImbCollected.setOnClickListener(mClickListener);
		mImbShare.setOnClickListener(mClickListener);
		mImbPictureDownload.setOnClickListener(mClickListener);
		mImbPictureShare.setOnClickListener(mClickListener);

		// Settings, the client and the JavaScript interfaces are all in place before any URL is
		// loaded.
		buildWebView();
		setJsInterface();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void buildWebView() {
		mWebArticle.getSettings().setSupportZoom(false); // 不支持缩放
		mWebArticle.getSettings().setPluginState(PluginState.ON); // 插件状态
		mWebArticle.getSettings().setBuiltInZoomControls(false); // 不显示缩放工具
		mWebArticle.getSettings().setJavaScriptEnabled(true); // 使用JavaScript
		// The page does not fetch network images itself; thumbnails are downloaded natively and
		// swapped in through replaceWebImage.
		mWebArticle.getSettings().setBlockNetworkImage(true); // 阻止网络图片加载
		mWebArticle.getSettings().setUseWideViewPort(true); // 适应当前屏幕分辨率
		mWebArticle.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The client gets the base class's global views for BaseWebViewClient, and its
		// onPageFinished drives the media loading chain.
		mWebArticle.setWebViewClient(new ArticleDetailWebClient(getGlobalView(), getGlobalLoading(), getGlobalError(), getGlobalErrorHint()));
	}

	private void setJsInterface() {
		// 设置网页中的JavaScript接口
		mWebArticle.addJavascriptInterface(new ArticleDetailCallBack(), "articledetail");
		mWebArticle.addJavascriptInterface(new ImageBrowseCallBack(), "imagebrowse");
		mWebArticle.addJavascriptInterface(new VideoBrowseCallBack(), "videobrowse");
		mWebArticle.addJavascriptInterface(new VoteCallBack(), "votedetail");
		mWebArticle.addJavascriptInterface(new VoteResultCallBack(), "voteresult");
	}

	/**
	 * 请求文章详情数据（GACT 1010）
	 */
	private void requestArticleDetail() {
		String request = ProjectData.getRequestArticleDetail(new ArticleDetailReqEntity(mArticleId));
		// The request code 1010 is matched in onResponseSuccess.
		post(1010, request);
	}

	/**
	 * 请求投票详情数据（GACT 1020）
	 */
	private void requestVoteDetail() {
		// Without a vote ID, no 1020 request is made, and the page is built from the article
		// answer alone.
		if (mVoteId == 0) {
			return;
		}

		String request = ProjectData.getRequestVoteDetail(new VoteDetailReqEntity(mVoteId));
		post(1020, request);
	}

	/**
	 * 把网页中的图片和视频添加到本地的图片列表和视频列表
	 */
	private void obtainWebMedia() {
		if (isNull(mDetailEntity)) {
			return;
		}

		// Attributes are split by media URL. For example, [image a, video with empty URL, image b]
		// gives mImageList [a, b] and mVideoList [video]. Page positions index into these lists,
		// and entries with null media go to neither list.
		List<ContentAttributeRespEntity> attributeList = mDetailEntity.getAttribute();
		// The lists are cleared, not replaced, so the pager adapter keeps seeing the same
		// instance.
		mImageList.clear();
		mVideoList.clear();
		for (ContentAttributeRespEntity attributeEntity : attributeList) {
			MediaRespEntity mediaEntity = attributeEntity.getValue();
			if (isNotNull(mediaEntity)) {
				String imageUrl = mediaEntity.getUrl();
				if (isEmpty(imageUrl)) {
					mVideoList.add(attributeEntity);
				} else {
					mImageList.add(attributeEntity);
				}
			}
		}
	}

	/**
	 * 获得投票中的图片和视频
	 */
	private void obtainVoteMedia() {
		if (isNull(mVoteEntity)) {
			return;
		}

		// The field now refers to the vote entity's own result list.
		mVoteResultList = mVoteEntity.getResult();
	}

	/**
	 * 设置单个图片浏览的适配器
	 */
	private void setVipBrowseAdapter() {
		// With no images, no adapter is set on the pager.
		if (isEmpty(mImageList)) {
			return;
		}

		// A fresh adapter over the shared mImageList is set each time the page finishes loading.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mVipImageBrowse.setAdapter(new WebImageBrowseAdapter(getActivity(), mImageList));
				mVipImageBrowse.setOnPageChangeListener(mPagerChangeListener);
			}
		});
	}

	/**
	 * 分别加载文章详情的图片、视频缩略图和投票图片
	 * 
	 * @param position
	 * @param imageType
	 *            0 图片、1 视频、2 投票图片
	 */
	private void performLoadWebImage(final int position, final int imageType) {

		switch (imageType) {
		case 0:
			// An empty list or an out-of-range position moves to the next stage at index 0, from
			// images to videos to vote images. So the single call performLoadWebImage(0, 0) walks
			// through all three lists.
			if (!isNotEmpty(mImageList) || position < 0 || position >= mImageList.size()) {
				performLoadWebImage(0, 1);
				return;
			}

			ContentAttributeRespEntity attributeEntity = mImageList.get(position);
			String url = attributeEntity.getValue().getUrl();
			// Only one download runs at a time: its callback starts the next index. The document
			// ID taken from the attribute key names the page element to replace.
			WebImageHelper.startDownLoadImg(url, new ImageDownloadCallBack(position, imageType),
					ProjectHelper.obtainWebDocumentID(attributeEntity.getKey()));
			break;

		case 1:
			if (!isNotEmpty(mVideoList) || position < 0 || position >= mVideoList.size()) {
				performLoadWebImage(0, 2);
				return;
			}

			attributeEntity = mVideoList.get(position);
			// For videos, the thumbnail comes from getImgUrl, because getUrl is empty for every
			// entry in this list.
			url = attributeEntity.getValue().getImgUrl();
			WebImageHelper.startDownLoadImg(url, new ImageDownloadCallBack(position, imageType),
					ProjectHelper.obtainWebDocumentID(attributeEntity.getKey()));
			break;

		case 2:
			performLoadVoteResultImage(position);
			break;

		default:
			break;
		}
	}

	/**
	 * 加载投票结果图片
	 * 
	 * @param position
	 */
	private void performLoadVoteResultImage(final int position) {
		// An out-of-range position ends the whole chain silently.
		if (!isNotEmpty(mVoteResultList) || position < 0 || position >= mVoteResultList.size()) {
			return;
		}

		VoteResultRespEntity entity = mVoteResultList.get(position);
		// Results of type 0 are skipped by recursing to the next position; the others download
		// with the ID "vote_result_<position>". For example, types [0, 1] starting at position 0
		// skip to 1 and download with "vote_result_1".
		if (entity.getType() == 0) {
			performLoadVoteResultImage(position + 1);
		} else {

			String url = entity.getImageUrl();
			WebImageHelper.startDownLoadImg(url, new ImageDownloadCallBack(position, 2),
					"vote_result_" + position);
		}
	}

	/**
	 * 判断文章是否有缓存，如果有说明此文章点过顶或踩，并显示
	 */
	private void isArticleUpDown() {
		List<OperateResultCacheEntity> list = CacheOperateResultHelper.findOperateResultCache(getActivity(), mArticleId);
		if (isEmpty(list)) {
			return;
		}

		// Only the first cached row for the article is used; operate 1 replays 'topOf', operate 2
		// replays 'stepOn', and any other value does nothing.
		OperateResultCacheEntity entity = list.get(0);
		switch (entity.getOperate()) {
		case 1:
			mWebArticle.loadUrl("javascript:getToolsDate('topOf');");
			break;

		case 2:
			mWebArticle.loadUrl("javascript:getToolsDate('stepOn');");
			break;

		default:
			break;
		}
	}

	/**
	 * 判断是否有缓存，如果有说明此投票点过结果了，并显示
	 */
	private void isShowArticleVoteResult() {
		if (mVoteId == 0) {
			return;
		}

		// The cached row for the vote ID holds the string saved by cacheVoteResult.
		List<OperateResultCacheEntity> list = CacheOperateResultHelper.findOperateResultCache(getActivity(), mVoteId);
		if (isEmpty(list)) {
			return;
		}

		OperateResultCacheEntity entity = list.get(0);
		// String.valueOf turns a null attribute into the text "null" before escaping.
		mWebArticle.loadUrl("javascript:getVoteData('" + escapeJsString(String.valueOf(entity.getAttribute())) + "');");
	}

	/**
	 * 将字符串转义为JavaScript单引号字符串字面量的内容
	 * 
	 * @param value
	 *            原始字符串
	 * @return 转义后的字符串
	 */
	private static String escapeJsString(final String value) {
		StringBuilder builder = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				builder.append(c);
			} else {
				String hex = Integer.toHexString(c);
				builder.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					builder.append('0');
				}
				builder.append(hex);
			}
		}
		return builder.toString();
	}

	/**
	 * 替换网页中的图片或视频Url
	 * 
	 * @param imgUrl
	 *            图片URl
	 * @param documentID
	 *            文档ID
	 */
	private void replaceWebImage(final String imgUrl, final String documentID) {
		// An empty URL or ID leaves the page unchanged; failed downloads reach this method with a
		// null URL.
		if (isEmpty(imgUrl) || isEmpty(documentID)) {
			return;
		}

		String jsFunction = "javascript:repalce('" + escapeJsString(documentID) + "', " + "'"
				+ escapeJsString("file://" + WebImageHelper.getImageCachePath(imgUrl)) + "');";
		mWebArticle.loadUrl(jsFunction);

		// Because the adapter returns POSITION_NONE, this rebuilds the pager's pages, so a newly
		// cached image becomes visible and zoomable.
		if (!isNull(mVipImageBrowse) && !isNull(mVipImageBrowse.getAdapter())) {
			mVipImageBrowse.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * 点击了文章中的“评论”
	 */
	private void hasSomethingToSay() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 切换到评论界面
				Fragment fragment = getParentFragment();
				if (isNull(fragment)) {
					return;
				}

				// Only an ArticleTopFragment parent is switched; any other parent is ignored.
				if (fragment instanceof ArticleTopFragment) {
					((ArticleTopFragment) fragment).hasSomethingToSay();
				}
			}
		});
	}

	/**
	 * 点击了文章中的“查看全部评论”
	 */
	private void seeAllComment() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 切换到评论界面
				Fragment fragment = getParentFragment();
				if (isNull(fragment)) {
					return;
				}

				if (fragment instanceof ArticleTopFragment) {
					((ArticleTopFragment) fragment).setCurrentFragment(1);
				}
			}
		});

		// The event is sent when the call is made, before the posted switch runs.
		ProjectHelper.sendUMengEvent(getActivity(), "001", "查看评论");
	}

	/**
	 * 查看原文
	 */
	private void seeSourceArticle() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isNull(mDetailEntity)) {
					return;
				}

				Bundle fragmentBundle = new Bundle();
				// The source URL is opened in WebNavigationFragment inside a detail activity.
				fragmentBundle.putString("KEY_WEB_DETAIL_URL", mDetailEntity.getSourceUrl());
				ProjectHelper.switchToDetailActivity(getActivity(), WebNavigationFragment.class.getName(), fragmentBundle);
			}
		});
	}

	/**
	 * 处理相关文章
	 * 
	 * @param url
	 *            相关文章超链接
	 */
	private void handleRelativeNews(final String url) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (isEmpty(url)) {
					return;
				}

				// Reads the detailType and id query parameters; for example, "?detailType=2&id=35"
				// gives type 2 and id 35. Integer.parseInt throws NumberFormatException on a
				// missing or non-numeric value, and type is parsed first, so a bad type also
				// leaves id at -1.
				Uri uri = Uri.parse(url);
				int id = -1;
				int type = -1;

				try {
					type = Integer.parseInt(uri.getQueryParameter("detailType"));
					id = Integer.parseInt(uri.getQueryParameter("id"));
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					// 文章ID或文章类型无法转换
					e.printStackTrace();
				}

				if (isEmpty(id)) {
					return;
				}

				// The item is built from the link alone, including the link as its URL.
				ArticleItemRespEntity entity = new ArticleItemRespEntity();
				entity.setId(id);
				entity.setDetailType(type);
				entity.setUrl(url);

				ProjectHelper.switchToTopEntDetail(getActivity(), entity);
			}
		});
	}

	/**
	 * 点过顶或踩（本地保存并提交到服务器）
	 * 
	 * @param attribute
	 *            "topOf" or "stepOn"
	 */
	private void cacheArticleUpDownResult(final String attribute) {
		if (isEmpty(attribute)) {
			return;
		}

		final OperateResultCacheEntity entity = new OperateResultCacheEntity();
		entity.setTargetId(mArticleId);

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A "topOf" prefix saves operate 1 and posts 1003 with "good"; a "stepOn" prefix
				// saves operate 2 and posts "bad"; any other value does nothing. The 1003 answer
				// reaches the default case, so the page is not rebuilt.
				if (attribute.startsWith("topOf")) {
					entity.setOperate(1);
					CacheOperateResultHelper.saveOperateResult(getActivity(), entity);
					String request = ProjectData.getRequestOperateArticle(new OperateArticleReqEntity(mArticleId, "good"));
					post(1003, request);
					ProjectHelper.sendUMengEvent(getActivity(), "001", "顶文章");

				} else if (attribute.startsWith("stepOn")) {
					entity.setOperate(2);
					CacheOperateResultHelper.saveOperateResult(getActivity(), entity);
					String request = ProjectData.getRequestOperateArticle(new OperateArticleReqEntity(mArticleId, "bad"));
					post(1003, request);
					ProjectHelper.sendUMengEvent(getActivity(), "001", "踩文章");
				}
			}
		});
	}

	/**
	 * 缓存投票结果
	 * 
	 * @param result
	 *            投票结果
	 */
	private void cacheVoteResult(final String result) {
		// Nothing is cached without a vote ID or a result.
		if (isEmpty(result) || mVoteId == 0) {
			return;
		}

		final OperateResultCacheEntity entity = new OperateResultCacheEntity();

		entity.setTargetId(mVoteId);
		// isShowArticleVoteResult later hands this string to getVoteData when the page reloads.
		entity.setAttribute(result);

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CacheOperateResultHelper.saveOperateResult(getActivity(), entity);
			}
		});
	}

	/**
	 * 浏览图片
	 * 
	 * @param position
	 *            图片位置
	 */
	private void browseWebImage(final int position) {
		// mPosition is set before the range check, and the valid range comes from the adapter's
		// page count.
		mPosition = position;
		if (isNull(mVipImageBrowse) || position < 0 || position > mVipImageBrowse.getAdapter().getCount() - 1) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The item is shown without scroll animation. The WebView is made INVISIBLE rather
				// than GONE, and swipe-back is turned off while browsing.
				mVipImageBrowse.setCurrentItem(position, false);
				mRelImageBrowse.setVisibility(View.VISIBLE);
				mWebArticle.setVisibility(View.INVISIBLE);
				mTxvImageBrowseIndicator.setText(String
						.format(getString(R.string.model_web_image_indicator), position + 1, mVipImageBrowse.getAdapter().getCount()));

				((BaseFragmentActivity) getActivity()).setSwipeBackEnable(false);
			}
		});
	}

	/**
	 * 播放视频
	 * 
	 * @param position
	 *            视频位置
	 */
	private void browseWebVideo(final int position) {
		// Acts only for a valid index with a non-empty play URL; the original play URL is passed
		// along with it.
		if (!isEmpty(mVideoList) && position >= 0 && position <= mVideoList.size() - 1) {

			ContentAttributeRespEntity attributeEntity = mVideoList.get(position);
			if (isNull(attributeEntity)) {
				return;
			}

			MediaRespEntity mediaEntity = attributeEntity.getValue();
			if (isNull(mediaEntity)) {
				return;
			}

			final String playUrl = mediaEntity.getPlayUrl();
			final String originPlayUrl = mediaEntity.getOriginPlayUrl();
			if (!isEmpty(playUrl)) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ProjectHelper.switchToVideoPlay(getActivity(), playUrl, originPlayUrl);
					}
				});
			}
		}
	}

	/**
	 * 播放投票中的视频
	 * 
	 * @param position
	 *            视频位置
	 */
	private void browseVoteVideo(final int position) {
		// The position indexes mVoteResultList, the same list the vote images are loaded from.
		if (!isEmpty(mVoteResultList) && position >= 0 && position <= mVoteResultList.size() - 1) {

			VoteResultRespEntity entity = mVoteResultList.get(position);
			if (isNull(entity)) {
				return;
			}

			final String playUrl = entity.getPlayUrl();
			final String originPlayUrl = entity.getOriginPlayUrl();
			if (!isEmpty(playUrl)) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ProjectHelper.switchToVideoPlay(getActivity(), playUrl, originPlayUrl);
					}
				});
			}
		}
	}

	/**
	 * 浏览大图
	 *
	 */
	private class WebImageBrowseAdapter extends PagerAdapter {

		private Context mContext;
		/**
		 * Holds the fragment's mImageList itself, so the page count follows that list.
		 */
		private List<ContentAttributeRespEntity> mList;

		public WebImageBrowseAdapter(final Context context, final List<ContentAttributeRespEntity> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(final Object object) {
			// POSITION_NONE makes every notifyDataSetChanged recreate all pages, which is how a
			// replaced thumbnail shows up in the pager.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {

			PhotoView imvItem = obtainBrowseItem(position);
			container.addView(imvItem);

			return imvItem;
		}

		/**
		 * 获取大图浏览的单个View
		 * 
		 * @param position
		 *            View位置
		 * @return View
		 */
		private PhotoView obtainBrowseItem(final int position) {

			PhotoView imvItem = new PhotoView(mContext);
			// The page shows the cached file for the image URL; when no cached file exists, the
			// page is empty and cannot be zoomed.
			String path = WebImageHelper.getImageCachePath(mList.get(position).getValue().getUrl());
			File file = new File(path);
			boolean isExists = file.exists();

			// 判断本地是否已有缓存
			imvItem.setZoomable(isExists);
			if (isExists) {
				imvItem.setImageBitmap(BitmapFactory.decodeFile(path));
			}

			// 设置点击事件
			imvItem.setOnPhotoTapListener(new OnPhotoTapListener() {

				@Override
				public void onPhotoTap(final View view, final float x, final float y) {
					// A tap on any page closes the browser.
					zoomThumbViewClick();
				}
			});
			return imvItem;
		}
	}

	// WebViewClient
	private class ArticleDetailWebClient extends BaseWebViewClient {

		public ArticleDetailWebClient(final View globalView, final View globalLoading, final View globalError, final TextView globalErrorHint) {
			super(globalView, globalLoading, globalError, globalErrorHint);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);

			// The page can finish loading after the fragment is detached, so the whole chain is
			// skipped without an activity.
			if (isNull(getActivity())) {
				return;
			}

			// 设置大图浏览的adapter
			setVipBrowseAdapter();

			// 加载文章详情图片缩略图
			performLoadWebImage(0, 0);

			// 文章顶踩的初始值
			isArticleUpDown();

			// 文章投票的投票初始值
			isShowArticleVoteResult();
		}

	}

	// 图片下载回调函数
	private class ImageDownloadCallBack implements DownLoadCallBack {

		/**
		 * This is the callback's own index and type, not the fragment's mPosition.
		 */
		private int mPosition;
		private int mImageType;

		public ImageDownloadCallBack(final int position, final int imageType) {
			mPosition = position;
			mImageType = imageType;
		}

		@Override
		public void onLoading(final long current, final Object... extras) {

		}

		/**
		 * Forwards a null response, so replaceWebImage returns early and the chain still moves on.
		 */
		@Override
		public void onFail(final String errorNo, final Object... extras) {
			// 下载失败时不替换图片，仍继续加载后面的图片
			onSuccess(null, extras);
		}

		@Override
		public void onSuccess(final String response, final Object... extras) {
			try {
				// 用下载好的图片替换网页中的缩略图
				replaceWebImage(response, String.valueOf(extras[0]));
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			// For example, finishing image 2 of 3 gives position 3, which is out of range, so the
			// chain moves to videos at index 0 if videos or vote results exist.
			int position = mPosition + 1;
			switch (mImageType) {
			case 0:
				// 加载文章的下一张图片
				if (!(position < 1 || position >= mImageList.size())) {
					performLoadWebImage(position, 0);
					break;
				}

				// 加载文章视频缩略图（没有视频时加载投票分组图片）
				if (isNotEmpty(mVideoList) || isNotEmpty(mVoteResultList)) {
					performLoadWebImage(0, 1);
				}
				break;

			case 1:
				// 加载文章的下一张视频缩略图
				if (!(position < 1 || position >= mVideoList.size())) {
					performLoadWebImage(position, 1);
					break;
				}

				// 加载投票分组图片
				if (isNotEmpty(mVoteResultList)) {
					performLoadWebImage(0, 2);
				}
				break;

			case 2:
				// 加载下一张投票分组图片
				performLoadVoteResultImage(position);
				break;
			default:
				break;
			}
		}
	}

	public class VoteCallBack implements VoteCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(final String arr, final String result) {
			// addJavascriptInterface methods are called on a WebView thread, not the UI thread, so
			// the request is posted with runOnUiThread.
			if (isNull(getActivity())) {
				return;
			}

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// result is inserted raw as a JSON value while voteid is quoted; for example,
					// vote 7 with result "[1,2]" gives {"voteid":"7","result":[1,2]}.
					String request = String.format("{\"voteid\":\"%d\",\"result\":%s}", mVoteId, result);
					post(1021, request);
				}
			});

			// arr is cached so the vote can be replayed into the page on a later load.
			cacheVoteResult(arr);
		}

	}

	public class VoteResultCallBack implements VoteResultCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(final int position) {
			if (isNull(getActivity())) {
				return;
			}

			// The position indexes mVoteResultList.
			browseVoteVideo(position);
		}

	}

	public class VideoBrowseCallBack implements VideoBrowseCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(final int position) {
			if (isNull(getActivity())) {
				return;
			}

			// The position indexes mVideoList as built by obtainWebMedia.
			browseWebVideo(position);
		}
	}

	public class ImageBrowseCallBack implements ImageBrowseCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(final int position) {
			if (isNull(getActivity())) {
				return;
			}

			// The position indexes the pager pages, which follow mImageList.
			browseWebImage(position);
		}
	}

	public class ArticleDetailCallBack implements ArticleDetailCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(final int operate, final String attribute) {
			if (isNull(getActivity())) {
				return;
			}

			// Codes: 0 means comment, 1 means view all comments, 2 means source article, 3 means
			// related link in attribute, 4 means up/down with attribute; any other code is
			// ignored.
			switch (operate) {
			case 0:
				hasSomethingToSay();
				break;
			case 1:
				seeAllComment();
				break;
			case 2:
				seeSourceArticle();
				break;
			case 3:
				handleRelativeNews(attribute);
				break;
			case 4:
				cacheArticleUpDownResult(attribute);
				break;
			default:
				break;
			}
		}
	}
}
