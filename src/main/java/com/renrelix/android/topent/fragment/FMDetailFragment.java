/*
 * Shows an article with an attached FM track: a list view whose header holds a play button, a
 * cover image and a seek bar, and whose single row is a WebView rendered from a local template.
 * onViewCreated builds the views, then posts the article request (1010) and, when a vote id was
 * given, the vote request (1020). onResponseSuccess stores each reply and builds the row only once
 * every needed reply is held. The page loads with network images blocked, so after it finishes the
 * fragment downloads each image and then each video thumbnail in turn, and swaps the local copies
 * in through JavaScript. JavaScript bridges send page actions such as comment, up/down, vote and
 * image or video taps back into the fragment, which moves to the UI thread and caches results
 * keyed by article or vote id.
 */
package com.renrelix.android.topent.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.utils.Helper;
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
import com.renrelix.android.topent.entity.resp.RelateFmRespEntity;
import com.renrelix.android.topent.entity.resp.VoteProjectRespEntity;
import com.renrelix.android.topent.entity.resp.VoteResultRespEntity;
import com.renrelix.android.topent.helper.CacheOperateResultHelper;
import com.renrelix.android.topent.helper.MusicPlayer;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ReadArticleHelper;
import com.renrelix.android.topent.helper.ShareHelper;
import com.renrelix.android.topent.helper.WebImageHelper;
import com.renrelix.android.topent.helper.WebTemplateHelper;
import com.renrelix.android.topent.widget.NestedViewPager;
import com.renrelix.android.topent.widget.OffsetListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FMDetailFragment extends BaseScrollStateFragment {

	/**
	 * Bottom bar holding the back, collect and share buttons; the scroll hooks below show and hide
	 * it.
	 */
	private View mViewBottom;
	private ImageButton mImbBack;
	private ImageButton mImbCollected;
	private ImageButton mImbShare;

	private OffsetListView mLsvFM;
	/**
	 * Its selected state doubles as the playing flag: the click handler flips it on play or pause,
	 * and onPause clears it.
	 */
	private ImageButton mImbFMOperate;
	private ImageView mImvFMBg;
	/**
	 * Created with the header's seek bar in obtainHeadView, paused in onPause and destroyed in
	 * onDestroy.
	 */
	private MusicPlayer mMusicPlayer;

	/**
	 * Both ids come from the fragment arguments and stay 0 when absent. A zero mVoteId means there
	 * is no vote, so no vote request is made and the build does not wait for one.
	 */
	private int mArticleId;
	private int mVoteId;
	private ArticleDetailRespEntity mDetailEntity;
	private VoteProjectRespEntity mVoteEntity;
	/**
	 * Created in FMDetailAdapter.getView; the JavaScript calls made from isArticleUpDown,
	 * isShowArticleVoteResult and replaceWebImage happen only after its page has loaded through
	 * FMDetailWebClient.
	 */
	private WebView mWebView;
	private NestedViewPager mVipImageBrowse;
	private RelativeLayout mRelImageBrowse;
	/**
	 * Filled by obtainWebMedia: entries with a non-empty media url go to mImageList and the rest
	 * go to mVideoList.
	 */
	private List<ContentAttributeRespEntity> mImageList = new ArrayList<ContentAttributeRespEntity>();
	private List<ContentAttributeRespEntity> mVideoList = new ArrayList<ContentAttributeRespEntity>();
	/**
	 * Replaced by the vote reply's result list; browseVoteVideo indexes it with the position that
	 * VoteResultCallBack receives.
	 */
	private List<VoteResultRespEntity> mVoteResultList = new ArrayList<VoteResultRespEntity>();

	@Override
	public void targetViewScrollDown() {
		if (!mViewBottom.isShown()) {
			mViewBottom.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.pull2refresh_slide_in_from_bottom);
			mViewBottom.startAnimation(anim);
			anim.start();
		}
	}

	@Override
	public void targetViewScrollUp() {
		if (mViewBottom.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pull2refresh_slide_out_to_bottom);
			mViewBottom.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					mViewBottom.setVisibility(View.GONE);
				}
			});
			anim.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (Helper.isNotNull(bundle)) {
			mArticleId = bundle.getInt("KEY_ARTICLE_ID");
			mVoteId = bundle.getInt("KEY_VOTE_ID");
		}
	}
	
	@Override
	public void onPause() {
		if (Helper.isNotNull(mMusicPlayer)) {
			mMusicPlayer.pause();
			mImbFMOperate.setSelected(false);
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (Helper.isNotNull(mMusicPlayer)) {
			mMusicPlayer.destroy();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_fm_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		requestArticleDetail();
		requestVoteDetail();
	}

	@Override
	protected boolean isShowGlobalLoading() {
		return true;
	}

	@Override
	public boolean onResponseSuccess(final int gact, final String response, Object... extras) {
		if (!super.onResponseSuccess(gact, response, extras)) {
			switch (gact) {
			case 1010:
				final ArticleDetailRespEntity articleEntity = ProjectData.getResponseArticleDetail(response);
				if (Helper.isNotNull(articleEntity)) {
					mDetailEntity = articleEntity;
					obtainWebMedia();

					// 缓存文章
					final ArticleDetailCacheEntity entity = new ArticleDetailCacheEntity();
					entity.setArticleId(mArticleId);
					entity.setArticleContent(response);
					OfflineHelper.saveToArticleDetailDb(entity);
				}
				break;
			case 1020:
				final VoteProjectRespEntity voteEntity = ProjectData.getResponseVoteDetail(response);
				if (Helper.isNotNull(voteEntity)) {
					mVoteEntity = voteEntity;
					obtainVoteMedia();
				}
				break;
			default:
				// 顶踩、投票等其他应答不重建页面
				return true;
			}

			// Without an article entity the page cannot be built; the error view is shown only
			// while the global view is still visible.
			if(Helper.isNull(mDetailEntity)){//返回数据null -》更新界面
				if (getGlobalView().isShown()) {
					hideGlobalLoading();
					showGlobalError();
					setGlobalErrorHint(R.string.hint_entity_null);
				}
				return false;
			}else if(mVoteId != 0 && Helper.isNull(mVoteEntity)){//voteId有效且投票数据未返回 -》继续等待
				return false;
			}else{
				// The build runs only when the article is held and, if mVoteId is nonzero, the
				// vote is held too. It sets the header image, installs the one-row adapter that
				// creates the WebView, turns refresh off, shows the bottom bar and marks the
				// article as read.
				fillHeadViewData();
				mLsvFM.setAdapter(new FMDetailAdapter());
				mLsvFM.setIsEnableRefresh(false);
				hideGlobalLoading();
				targetViewScrollDown();
				ReadArticleHelper.addReadArticle(getActivity(), mArticleId);
			}
		}
		return true;
	}
	
	@Override
	public boolean onResponseError(int gact, String response,
			VolleyError error, Object... extras) {
		// Errors from vote submission are swallowed so the base class shows nothing;
		// cacheVoteResult has already stored the vote locally.
		if (gact == 1021) {
			return true;
		}
		return super.onResponseError(gact, response, error, extras);
	}

	/**
	 * 初始化视图元素
	 * 
	 * @param view
	 *            宿主View
	 */
	private void initUI(final View view) {
		// 列表视图
		mLsvFM = (OffsetListView) view.findViewById(R.id.lsv_fm_detail);
		// obtainHeadView also creates mImbFMOperate, mImvFMBg and mMusicPlayer, so these are set
		// before any reply arrives.
		final View headView = obtainHeadView();
		if (Helper.isNotNull(headView)) {
			mLsvFM.addHeaderView(headView);
		}

		// 网页图片浏览
		mVipImageBrowse = (NestedViewPager) view
				.findViewById(R.id.vip_web_image_browse);
		mRelImageBrowse = (RelativeLayout) view
				.findViewById(R.id.rel_web_image_browse);
		// 底部操作
		mViewBottom = view.findViewById(R.id.inc_article_bottom);
		// The bottom buttons are looked up inside mViewBottom. All the buttons share
		// mClickListener, which dispatches on the view id.
		mImbBack = (ImageButton) mViewBottom.findViewById(R.id.imb_back);
		mImbCollected = (ImageButton) mViewBottom
				.findViewById(R.id.imb_article_collected);
		mImbShare = (ImageButton) mViewBottom
				.findViewById(R.id.imb_article_share);

		// 图片浏览
		final ImageButton imbPictureDownload = (ImageButton) view
				.findViewById(R.id.imb_web_image_download);
		final ImageButton imbPictureShare = (ImageButton) view
				.findViewById(R.id.imb_web_image_share);

		// 返回
		mImbBack.setOnClickListener(mClickListener);

		// 收藏
		mImbCollected.setOnClickListener(mClickListener);

		// 分享
		mImbShare.setOnClickListener(mClickListener);

		// 图片浏览
		imbPictureDownload.setOnClickListener(mClickListener);
		imbPictureShare.setOnClickListener(mClickListener);
	}

	/**
	 * 获取ListView的HeadView
	 * 
	 * @return headView
	 */
	private View obtainHeadView() {
		// Inflated without a parent because it is added as a list header.
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.head_fm_article_detail, null);
		mImbFMOperate = (ImageButton) view.findViewById(R.id.imb_fm_operate);
		mImvFMBg = (ImageView) view.findViewById(R.id.imv_fm);
		SeekBar skbFMProgress = (SeekBar) view.findViewById(R.id.skb_fm_progress);
		mMusicPlayer = new MusicPlayer(getActivity(), skbFMProgress);
		// The listener maps a drag to a playback position and seeks when the touch is released.
		skbFMProgress.setOnSeekBarChangeListener(new SeekBarChangeListener());
		// FM操作
		mImbFMOperate.setOnClickListener(mClickListener);
		return view;
	}

	/**
	 * 启动文章详情任务
	 */
	private void requestArticleDetail() {
		// Posted under code 1010, which onResponseSuccess matches.
		final ArticleDetailReqEntity reqEntity = new ArticleDetailReqEntity(mArticleId);
		final String request = ProjectData.getRequestArticleDetail(reqEntity);
		post(1010, request);
	}
	
	/**
	 * 启动投票详情任务
	 */
	private void requestVoteDetail() {
		// No vote request is made when mVoteId is 0, and onResponseSuccess then does not wait for
		// code 1020.
		if (mVoteId != 0) {
			final VoteDetailReqEntity reqEntity = new VoteDetailReqEntity(mVoteId);
			final String request = ProjectData.getRequestVoteDetail(reqEntity);
			post(1020, request);
		}
	}

	/**
	 * 填充头视图数据
	 */
	private void fillHeadViewData() {
		// Loads the FM cover into the header through the activity's bitmap loader; skipped when
		// the article has no related FM entry.
		if (!Helper.isNull(mDetailEntity)) {
			final RelateFmRespEntity fmEntity = mDetailEntity.getRelateFms();
			if (!Helper.isNull(fmEntity)) {
				((BaseFragmentActivity) getActivity()).getFinalBitmap().display(mImvFMBg, fmEntity.getImage());
			}
		}
	}

	/**
	 * 提取网络图片和视频
	 */
	private void obtainWebMedia() {
		// The lists are appended to, not cleared, so each 1010 reply adds its media. Attributes
		// without a media value are dropped. Example: attributes holding an image url, an empty
		// url and a null value give one image and one video.
		if (!Helper.isNull(mDetailEntity)) {
			final List<ContentAttributeRespEntity> attributeList = mDetailEntity.getAttribute();
			for (ContentAttributeRespEntity attributeEntity : attributeList) {
				final MediaRespEntity mediaEntity = attributeEntity.getValue();
				if (Helper.isNotNull(mediaEntity)) {
					final String imageUrl = mediaEntity.getUrl();
					if (Helper.isEmpty(imageUrl)) {
						// 视频提取
						mVideoList.add(attributeEntity);
					} else {
						// 图片提取
						mImageList.add(attributeEntity);
					}
				}
			}
		}
	}

	/**
	 * 提取投票结果
	 */
	private void obtainVoteMedia() {
		// Replaces the list reference; the page template and browseVoteVideo both read this list.
		if (!Helper.isNull(mVoteEntity)) {
			mVoteResultList = mVoteEntity.getResult();
		}

	}

	/**
	 * 设置网页图片浏览适配器
	 */
	private void setVipBrowseAdapter() {
		// With no images the pager is never given an adapter.
		if (!Helper.isEmpty(mImageList)) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mVipImageBrowse.setAdapter(new WebImageBrowseAdapter(getActivity(), mImageList));
				}
			});
		}
	}

	/**
	 * 页面下载网络图片
	 * 
	 * @param position
	 *            下载位置
	 * @param imageType
	 *            网络图片类型(0 图片 1 视频)
	 */
	private void performLoadWebImage(int position, int imageType) {
		// Starts one download, and its callback starts the next, so each chain has one download in
		// flight. Type 0 indexes mImageList and type 1 indexes mVideoList; a position out of range
		// ends the chain without any action.
		switch (imageType) {
		case 0:
			// 网络图片
			if (Helper.isNotEmpty(mImageList) && position >= 0 && position < mImageList.size()) {
				final ContentAttributeRespEntity attributeEntity = mImageList.get(position);
				final String url = attributeEntity.getValue().getUrl();
				WebImageHelper.startDownLoadImg(url, new ImageDownloadCallBack(position, imageType),
						ProjectHelper.obtainWebDocumentID(attributeEntity.getKey()));
			}
			break;
		case 1:
			// 视频图片
			if (Helper.isNotEmpty(mVideoList) && position >= 0 && position < mVideoList.size()) {
				final ContentAttributeRespEntity attributeEntity = mVideoList.get(position);
				final String url = attributeEntity.getValue().getUrl();
				WebImageHelper.startDownLoadImg(url, new ImageDownloadCallBack(
						position, imageType), ProjectHelper.obtainWebDocumentID(attributeEntity.getKey()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断文章是否已顶(踩)
	 */
	 private void isArticleUpDown() {
	 // Restores the page's up/down state from the cache and reads only the first cached entry.
	 // Operate 1 is the code cacheArticleUpDownResult stores for topOf, and 2 is the code for
	 // stepOn.
	 List<OperateResultCacheEntity> list =
	 CacheOperateResultHelper.findOperateResultCache(getActivity(), mArticleId);
	 if (!Helper.isEmpty(list)) {
	 final OperateResultCacheEntity entity = list.get(0);
	 switch (entity.getOperate()) {
	 case 1:
	 mWebView.loadUrl("javascript:getToolsDate('topOf');");
	 break;
	 case 2:
	 mWebView.loadUrl("javascript:getToolsDate('stepOn');");
	 break;
	 default:
	 break;
	 }
	 }
	 }

	/**
	 * 判断是否已投票
	 */
	 private void isShowArticleVoteResult(){
	 // Passes the vote string cached by cacheVoteResult to the page's getVoteData, so an earlier
	 // vote is shown again. The string is placed between single quotes as it is.
	 if (mVoteId != 0) {
	 List<OperateResultCacheEntity> list =
	 CacheOperateResultHelper.findOperateResultCache(getActivity(), mVoteId);
	 if (!Helper.isEmpty(list)) {
	 OperateResultCacheEntity entity = list.get(0);
	 mWebView.loadUrl("javascript:getVoteData('" + entity.getAttribute() + "');");
	 }
	 }
	 }

	/**
	 * 替换本地图片
	 * 
	 * @param url
	 *            加载成功的图片URL
	 * @param id
	 *            加载成功的图片ID
	 */
	private void replaceWebImage(final String url, final String id) {
		// Points the page element with this id at the cached local file through the page's repalce
		// function, then refreshes the image pager so its pages reload from the cache.
		if (!Helper.isEmpty(url) && !Helper.isEmpty(id)) {
			// 页面回调
			final String jsFunction = "javascript:repalce('" + id + "', 'file://" + WebImageHelper.getImageCachePath(url) + "');";
			mWebView.loadUrl(jsFunction);

			// 图片浏览回调
			if (!Helper.isNull(mVipImageBrowse)
					&& !Helper.isNull(mVipImageBrowse.getAdapter())) {
				mVipImageBrowse.getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * 构造网页容器
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void buildWebView() {
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new FMDetailWebClient(getGlobalView(), getGlobalLoading(), getGlobalError(), getGlobalErrorHint()));
	}

	/**
	 * 设置JS接口
	 */
	private void setJsInterface() {
		// 文章详情
		mWebView.addJavascriptInterface(new ArticleDetailCallBack(), "articledetail");
		// 图片浏览
		mWebView.addJavascriptInterface(new ImageBrowseCallBack(), "imagebrowse");
		// 视频播放
		mWebView.addJavascriptInterface(new VideoBrowseCallBack(), "videobrowse");
		// 投票
		mWebView.addJavascriptInterface(new VoteCallBack(), "votedetail");
		// 查看投票结果
		mWebView.addJavascriptInterface(new VoteResultCallBack(), "voteresult");
	}

	/**
	 * 回调-发布评论
	 */
	 private void hasSomethingToSay() {
	 // Bridge calls arrive off the UI thread, so the parent lookup runs through runOnUiThread.
	 // Nothing happens unless the parent is an ArticleTopFragment.
	 getActivity().runOnUiThread(new Runnable() {
	
	 @Override
	 public void run() {
	 Fragment fragment = getParentFragment();
	 if (!Helper.isNull(fragment) && fragment instanceof ArticleTopFragment) {
	 ArticleTopFragment topFragment = (ArticleTopFragment) fragment;
	 topFragment.hasSomethingToSay();
	 }
	 }
	 });
	 }

	/**
	 * 回调-查看全部评论
	 */
	 private void seeAllComment() {
	 // Switches the parent ArticleTopFragment to index 1 with setCurrentFragment.
	 getActivity().runOnUiThread(new Runnable() {
	
	 @Override
	 public void run() {
	 Fragment fragment = getParentFragment();
	 if (!Helper.isNull(fragment) && fragment instanceof ArticleTopFragment) {
	 ArticleTopFragment topFragment = (ArticleTopFragment) fragment;
	 topFragment.setCurrentFragment(1);
	 }
	 }
	 });
	 }

	/**
	 * 回调-查看原文章
	 */
	private void seeSourceArticle() {
		// Opens WebNavigationFragment in the detail activity and passes the article's source URL
		// under KEY_WEB_DETAIL_URL.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!Helper.isNull(mDetailEntity)) {
					Bundle fragmentBundle = new Bundle();
					fragmentBundle.putString("KEY_WEB_DETAIL_URL",
							mDetailEntity.getSourceUrl());
					ProjectHelper.switchToDetailActivity(getActivity(),
							WebNavigationFragment.class.getName(), fragmentBundle);
				}
			}
		});
	}

	/**
	 * 回调-相关推荐
	 * 
	 * @param url
	 *            文章链接
	 */
	private void handleRelativeNews(final String url) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!Helper.isEmpty(url)) {
					// Reads detailType and id from the link's query. Example: a link ending in
					// ?detailType=2&id=15 opens item 15 with type 2. A missing or non-numeric
					// value makes parseInt throw NumberFormatException, which leaves -1 in that
					// value and in any value not yet parsed. getQueryParameter throws
					// UnsupportedOperationException for non-hierarchical URIs.
					int id = -1;
					int type = -1;
					Uri uri = Uri.parse(url);
					try {
						type = Integer.parseInt(uri.getQueryParameter("detailType"));
						id = Integer.parseInt(uri.getQueryParameter("id"));
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						// 文章ID或文章类型无法转换
						e.printStackTrace();
					}
					if (!Helper.isEmpty(id)) {
						ArticleItemRespEntity entity = new ArticleItemRespEntity();
						entity.setId(id);
						entity.setDetailType(type);
						ProjectHelper.switchToTopEntDetail(getActivity(), entity);
					}
				}
			}
		});
	}

	/**
	 * 回调-缓存文章的顶、踩结果
	 * 
	 * @param attribute
	 *            顶、踩标识
	 */
	private void cacheArticleUpDownResult(final String attribute) {
		// The page action is matched by prefix. topOf saves operate 1 and posts 1003 with good;
		// stepOn saves 2 and posts 1003 with bad. Any other text does nothing. isArticleUpDown
		// reads these codes back.
		if (!Helper.isEmpty(attribute)) {
			final OperateResultCacheEntity entity = new OperateResultCacheEntity();
			entity.setTargetId(mArticleId);
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (attribute.startsWith("topOf")) {
						entity.setOperate(1);
						CacheOperateResultHelper.saveOperateResult(getActivity(), entity);
						post(1003,
								ProjectData.getRequestOperateArticle(new OperateArticleReqEntity(mArticleId, "good")));
						ProjectHelper.sendUMengEvent(getActivity(), "001", "顶文章");
					} else if (attribute.startsWith("stepOn")) {
						entity.setOperate(2);
						CacheOperateResultHelper.saveOperateResult(getActivity(), entity);
						post(1003,
								ProjectData.getRequestOperateArticle(new OperateArticleReqEntity(mArticleId, "bad")));
						ProjectHelper.sendUMengEvent(getActivity(), "001", "踩文章");
					}
				}
			});
		}
	}

	/**
	 * 回调-缓存投票结果
	 * 
	 * @param result
	 *            投票结果
	 */
	private void cacheVoteResult(final String result) {
		// Caches the vote string under the vote id so isShowArticleVoteResult can restore it on
		// the next page load. Ignored when there is no vote.
		if (!Helper.isEmpty(result) && mVoteId != 0) {
			final OperateResultCacheEntity entity = new OperateResultCacheEntity();
			entity.setTargetId(mVoteId);
			entity.setAttribute(result);
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CacheOperateResultHelper.saveOperateResult(getActivity(), entity);
				}
			});
		}
	}

	/**
	 * 回调-图片浏览
	 * 
	 * @param position
	 *            图片位置
	 */
	private void browseWebImage(final int position) {
		// Shows the full-screen pager at the tapped image and hides the list; tapping a photo in
		// WebImageBrowseAdapter reverses this. The position must fall within the adapter's count.
		if (!Helper.isNull(mVipImageBrowse)
				&& (position >= 0 && position <= (mVipImageBrowse.getAdapter()
						.getCount() - 1))) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mVipImageBrowse.setCurrentItem(position);
					mRelImageBrowse.setVisibility(View.VISIBLE);
					mLsvFM.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * 浏览网络视频
	 * 
	 * @param position
	 *            点击的中位置
	 */
	private void browseWebVideo(int position) {
		// Opens the player with the media's play url and origin url; entries without a play url
		// are ignored.
		if (!Helper.isEmpty(mVideoList)
				&& (position >= 0 && position <= (mVideoList.size() - 1))) {
			ContentAttributeRespEntity attributeEntity = mVideoList.get(position);
			if (!Helper.isNull(attributeEntity)) {
				final MediaRespEntity mediaEntity = attributeEntity.getValue();
				if (!Helper.isNull(mediaEntity)) {
					final String playUrl = mediaEntity.getPlayUrl();
					final String originPlayUrl = mediaEntity.getOriginPlayUrl();
					if (!Helper.isEmpty(playUrl)) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ProjectHelper.switchToVideoPlay(getActivity(),
										playUrl, originPlayUrl);
							}
						});
					}
				}
			}

		}
	}

	/**
	 * Works like browseWebVideo, but reads the urls from the vote result at the given position.
	 */
	private void browseVoteVideo(int position) {
		if (!Helper.isEmpty(mVoteResultList) && (position >= 0
				&& position <= (mVoteResultList.size() - 1))) {
			VoteResultRespEntity entity = mVoteResultList.get(position);
			if (!Helper.isNull(entity)) {
				final String playUrl = entity.getPlayUrl();
				final String originPlayUrl = entity.getOriginPlayUrl();
				if (!Helper.isEmpty(playUrl)) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ProjectHelper.switchToVideoPlay(getActivity(),
									playUrl, originPlayUrl);
						}
					});
				}
			}

		}
		
	}

	/**
	 * 下载网络监听
	 */
	private class ImageDownloadCallBack implements
			WebImageHelper.DownLoadCallBack {

		/**
		 * The position and list (0 for images, 1 for videos) of the download this callback belongs
		 * to; used to choose the next download.
		 */
		private int mPosition;
		private int mImageType;

		public ImageDownloadCallBack(int position, int imageType) {
			mPosition = position;
			mImageType = imageType;
		}

		@Override
		public void onLoading(long current, Object... extras) {}

		@Override
		public void onSuccess(String url, Object... extras) {
			// 替换本地资源
			try {
				// extras[0] is read as the element id. A missing extra throws a subtype of
				// IndexOutOfBoundsException, which is caught, so the chain still continues.
				replaceWebImage(url, String.valueOf(extras[0]));
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			// Picks the next download. Example with 3 images and 2 videos: image 0 leads to image
			// 1. Image 2 gives position 3, which is not below 3, so video 0 starts. Video 0 leads
			// to video 1, and video 1 ends the chain.
			int position = mPosition + 1;
			switch (mImageType) {
			case 0:
				if (position >= 1 && position < mImageList.size()) {
					performLoadWebImage(position, 0);
				} else if (Helper.isNotEmpty(mVideoList)) {
					performLoadWebImage(0, 1);
				}
				break;
			case 1:
				if (position >= 1 && position < mVideoList.size()) {
					performLoadWebImage(position, 1);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFail(String url, Object... extras) {
			// 下载失败时不替换图片，仍继续加载后面的图片
			onSuccess(null, extras);
		}

	}

	/**
	 * 网页图片浏览适配器
	 */
	private class WebImageBrowseAdapter extends PagerAdapter {

		private Context mContext;
		private List<ContentAttributeRespEntity> mList;

		public WebImageBrowseAdapter(Context context, List<ContentAttributeRespEntity> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged rebuild every page, so a page created before
		 * its image was cached is recreated from the file once the file arrives.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PhotoView imvItem = obtainBrowseItem(position);
			container.addView(imvItem);
			return imvItem;
		}

		/**
		 * 获取浏览子视图
		 * 
		 * @return ImageView
		 */
		private PhotoView obtainBrowseItem(int position) {
			// Looks up the cached file for the image url. The bitmap is decoded only when the file
			// exists; otherwise the page stays empty and cannot zoom.
			final PhotoView imvItem = new PhotoView(mContext);
			final String path = WebImageHelper.getImageCachePath(mList.get(position).getValue().getUrl());
			final File file = new File(path);
			final boolean isExists = file.exists();
			// 图片未缓存时，关闭可缩放模式
			imvItem.setZoomable(isExists);
			if (isExists) {
				imvItem.setImageBitmap(BitmapFactory.decodeFile(path));
			}
			// Tapping the photo closes the browser and shows the list again, which undoes
			// browseWebImage.
			imvItem.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					mRelImageBrowse.setVisibility(View.GONE);
					mLsvFM.setVisibility(View.VISIBLE);
					
				}
			});
			return imvItem;
		}
	}

	/**
	 * 网页容器回调-投票
	 */
	public class VoteCallBack implements VoteCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(String arr, final String result) {
			// getActivity is null once the fragment is detached, so late bridge calls are dropped.
			if (!Helper.isNull(getActivity())) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final String request = String.format("{\"voteid\":\"%d\",\"result\":%s}", mVoteId, result);
						post(1021, request);
					}
				});
				// 缓存投票结果
				cacheVoteResult(arr);

			}
		}
	}

	/**
	 * 网页容器回调-查看投票结果
	 */
	public class VoteResultCallBack implements VoteResultCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(int position) {
			if (!Helper.isNull(getActivity())) {
				// 浏览网络视频
				browseVoteVideo(position);
			}
		}
	}

	/**
	 * 网页容器回调-视频浏览
	 */
	public class VideoBrowseCallBack implements VideoBrowseCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(int position) {
			if (!Helper.isNull(getActivity())) {
				// 浏览网络视频
				browseWebVideo(position);
			}
		}
	}

	/**
	 * 网页容器回调-图片浏览
	 */
	public class ImageBrowseCallBack implements ImageBrowseCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(int position) {
			if (!Helper.isNull(getActivity())) {
				// 浏览网络图片
				browseWebImage(position);
			}
		}
	}

	/**
	 * 网页容器回调-文章详情操作
	 */
	public class ArticleDetailCallBack implements ArticleDetailCallBackImpl {

		@JavascriptInterface
		@Override
		public void callback(int operate, String attribute) {
			if (!Helper.isNull(getActivity())) {
				switch (operate) {
				case 0:
					// 发表评论
					 hasSomethingToSay();
					break;
				case 1:
					// 查看全部评论
					 seeAllComment();
					break;
				case 2:
					// 查看原地址
					seeSourceArticle();
					break;
				case 3:
					// 相关推荐
					handleRelativeNews(attribute);
					break;
				case 4:
					// 顶、踩
					cacheArticleUpDownResult(attribute);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 网页容器
	 */
	private class FMDetailWebClient extends BaseWebViewClient {

		public FMDetailWebClient(View globalView, View globalLoading,
				View globalError, TextView globalErrorHint) {
			super(globalView, globalLoading, globalError, globalErrorHint);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!Helper.isNull(getActivity())) {
				// 设置网页图片浏览适配器
				setVipBrowseAdapter();

				// 开始加载网络图片
				performLoadWebImage(0, 0);

				// 判断自己踩、顶结果
				isArticleUpDown();
				
				// 判断是否投票
				isShowArticleVoteResult();
			}
		}
	}
	
	class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * The target position, computed while dragging and applied only when the touch ends.
		 */
		int mProgress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				// Scales the bar's value to the track duration. Example: duration 200000, progress
				// 25 and max 100 give 50000. A null player or media player is caught and logged.
				mProgress = mMusicPlayer.getMediaPlayer().getDuration() * progress / seekBar.getMax();
			} catch(NullPointerException e) {
				Log.d(FMDetailFragment.class.getSimpleName(), "Progress Error");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try {
				// Seeks once on release instead of on every progress change.
				mMusicPlayer.getMediaPlayer().seekTo(mProgress);
			} catch (NullPointerException e) {
				Log.d(FMDetailFragment.class.getSimpleName(), "SeekTo Error");
			}
		}

	}

	/**
	 * 视图监听
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Guards the button against rapid repeated taps before dispatching on the view id.
			ProjectHelper.disableViewDoubleClick(v);

			Intent intent;
			switch (v.getId()) {
			case R.id.imb_back:
				// 返回
				getActivity().onBackPressed();
				break;

			case R.id.imb_article_collected:
				// 收藏
				final ImageButton imbCollected = (ImageButton) v.findViewById(R.id.imb_article_collected);
				// After collectArticleDetail, the button's selected state decides the cache entry.
				// In both cases, rows with this article id are deleted and a fresh entry is saved:
				// operate 2 when the button is not selected, 1 when it is. The same value is
				// broadcast locally as KEY_COLLECTED_OPERATE along with the article id.
				ProjectHelper.collectArticleDetail(getActivity(), mDetailEntity, imbCollected, 2);
				ProjectHelper.sendUMengEvent(getActivity(), "001", "收藏");
				intent = new Intent("ARTICLE_IS_COLLECTED");
				intent.putExtra("KEY_ARTICLE_ID", mDetailEntity.getArticleId());
				if (!mImbCollected.isSelected()) {
					CacheOperateResultHelper.deleteOperateResultByWhere(getActivity(), OperateResultCacheEntity.class,
							String.format("targetId = %d", mDetailEntity
									.getArticleId()));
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
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				break;

			case R.id.imb_fm_operate:
				// FM操作
				if (!Helper.isNull(mDetailEntity) && !Helper.isNull(mDetailEntity.getRelateFms()) && !Helper.isNull(mMusicPlayer)) {
					// The button's selected state is the playing flag: pause if it is set,
					// otherwise play the related FM url, then flip the flag.
					boolean isPlaying = mImbFMOperate.isSelected();
					if (isPlaying) {
						mMusicPlayer.pause();
					} else {
						String musicUrl = mDetailEntity.getRelateFms().getUrl();
						mMusicPlayer.playMusicByUrl(musicUrl);
					}
					mImbFMOperate.setSelected(!isPlaying);
					ProjectHelper.sendUMengEvent(getActivity(), "001", "FM播放");
				}
				break;

			case R.id.imb_article_share:
				// 分享
				if (Helper.isNotNull(mDetailEntity)) {
					// Shares the share text followed by the source URL. The image is the first
					// attribute's url, left null when there are no attributes or any link in that
					// chain is null.
					String shareContent = mDetailEntity.getShareContent()
							.concat(mDetailEntity.getSourceUrl());
					String imageUrl = null;
					try {
						imageUrl = mDetailEntity.getAttribute().get(0).getValue().getUrl();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					ShareHelper.shareToPlatform(getActivity(), shareContent, imageUrl, 2);
				}
				ProjectHelper.sendUMengEvent(getActivity(), "001", "分享");
				break;

			case R.id.imb_web_image_download:
				// 图片保存
				if (!Helper.isNull(mVipImageBrowse) && !Helper.isNull(mVipImageBrowse)) {
					// Captures the pager's drawing cache as the bitmap to save, then turns the
					// cache off again.
					mVipImageBrowse.setDrawingCacheEnabled(true);
					ProjectHelper.saveImageToGallery(getActivity(), mVipImageBrowse.getDrawingCache());
					mVipImageBrowse.setDrawingCacheEnabled(false);
					ProjectHelper.sendUMengEvent(getActivity(), "001", "保存图片");
				}
				break;

			case R.id.imb_web_image_share:
				// 图片分享
				if (Helper.isNotNull(mDetailEntity)) {
					String shareContent = mDetailEntity.getShareContent()
							.concat(mDetailEntity.getSourceUrl());
					String imageUrl = null;
					if (Helper.isNotEmpty(mImageList)) {
						// Shares the image on the pager's current page.
						imageUrl = mImageList.get(mVipImageBrowse.getCurrentItem()).getValue().getUrl();
					}
					ShareHelper.shareToPlatform(getActivity(), shareContent, imageUrl, 2);
				}
				ProjectHelper.sendUMengEvent(getActivity(), "001", "分享图片");
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * One row that holds the WebView beneath the FM header.
	 */
	class FMDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 已建好的网页直接复用，不再重建和重新加载
			if (Helper.isNotNull(convertView)) {
				return convertView;
			}
			// The first call creates and configures the WebView and registers the bridges before
			// loading, so the page can call them. The template is built from the held entities and
			// loaded from its local file only when building succeeds.
			mWebView = new WebView(getActivity());
			buildWebView();
			setJsInterface();
			boolean isSuccess = WebTemplateHelper.buildArticleDetailWeb(getActivity(), mDetailEntity, mVoteId, mVoteEntity,
					mImageList, mVideoList, mVoteResultList);
			if (isSuccess) {
				mWebView.loadUrl("file://".concat(WebTemplateHelper.getTemplatorSuccessPath()));
			}

			return mWebView;
		}
		
	}
}
