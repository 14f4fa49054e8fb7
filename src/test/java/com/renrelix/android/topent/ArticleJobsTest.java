/*
 * Robolectric tests that walk through the article screen against the server replacement. Each test
 * resets state through AppDriver, opens an article as a list tap does, and waits until the
 * template is loaded into the article page's WebView. It then acts through views, touch drags, the
 * JavaScript bridge objects the WebView registered, and direct API calls. Results are checked in
 * screen texts, dialogs, the clipboard, local broadcasts and the operate-result cache, and also by
 * asking the server again. A test thus sees both the UI change and what the server stored. The
 * private helpers at the end find the article and comment pages inside the nested fragments and
 * wait for them.
 */
package com.renrelix.android.topent;

import static com.renrelix.android.topent.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.google.gson.JsonParser;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.helper.ResponseListener;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.activity.DetailFragmentActivity;
import com.renrelix.android.topent.activity.LoadingActivity;
import com.renrelix.android.topent.activity.VideoPlayActivity;
import com.renrelix.android.topent.adapter.CommentListAdapter;
import com.renrelix.android.topent.adapter.HeadWheelAdapter;
import com.renrelix.android.topent.callback.ArticleDetailCallBackImpl;
import com.renrelix.android.topent.callback.ImageBrowseCallBackImpl;
import com.renrelix.android.topent.callback.VoteCallBackImpl;
import com.renrelix.android.topent.callback.VoteResultCallBackImpl;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.cache.ArticleDetailCacheEntity;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommentRespEntity;
import com.renrelix.android.topent.fragment.ArticleCommentListFragment;
import com.renrelix.android.topent.fragment.ArticleDetailFragment;
import com.renrelix.android.topent.fragment.HeadCommentListFragment;
import com.renrelix.android.topent.fragment.MyCollectedArticleFragment;
import com.renrelix.android.topent.helper.CacheOperateResultHelper;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ReadArticleHelper;
import com.renrelix.android.topent.helper.TopEntOperateHelper;
import com.renrelix.android.topent.helper.WebImageHelper;
import com.renrelix.android.topent.helper.WebTemplateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import stubserver.ApiServer;

/** Jobs 18-29: article page, up/down, collect, share, images, in-article links, poll and comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleJobsTest {

	/**
	 * A plain resumed activity that serves as the context for starting article screens and other
	 * activities.
	 */
	private Activity mCaller;

	@Before
	public void setUp() throws Exception {
		startServer();
		// Built after startServer, so it starts from the reset statics.
		mCaller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// the result dialog is kept in a static: close it while its window is alive
		TopEntOperateHelper.dismissProgressDialog();
	}

	@Test
	public void job18_articleFromHomeListRendersTemplateAndCachedImages() throws Exception {
		// The loading screen starts the home screen, and followNext waits for that request and
		// launches it.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		ListView home = followNext(10000).findViewById(R.id.lsv_home_page);
		// Waits until article 102 appears in the home list, then taps the row it was found in.
		assertTrue(runUntil(() -> position(home, 102) >= 0, 10000));
		home.performItemClick(null, position(home, 102), 0);
		FragmentActivity a = loaded(followNext(3000));
		String html = html();
		assertTrue(html.contains("<h1>科幻新片《星海回声》发布终极预告</h1>"));
		// Video images start as the bundled default picture and are swapped later by script calls.
		assertTrue(html.contains("<img id=\"video1\" src=\"file:///android_asset/web_default.png\"/>"));
		assertTrue(html.contains(">暑期档片单出炉 二十部新片扎堆上映</a>"));
		assertTrue(ReadArticleHelper.isReadArticle(102));
		WebView web = web(a);
		finished(web);
		// Image swapping starts only after onPageFinished. A last loaded URL that is the repalce
		// call for video1 shows the cached image was injected.
		assertTrue(runUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:repalce('video1'"), 5000));
		assertTrue(new File(WebImageHelper.getImageCachePath("http://app.example/files/pic4.jpg")).length() > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.inc_article_bottom).getVisibility());
		screenshot(a, "h8-18-article");
	}

	@Test
	public void articleIsServedFromTheOfflineCacheFirst() throws Exception {
		ArticleDetailCacheEntity cache = new ArticleDetailCacheEntity();
		cache.setArticleId(109);
		// The content is the server's own reply with a changed title, so seeing the changed title
		// proves the cache served the page, not the network.
		cache.setArticleContent(api(1010, "{\"articleid\":109}").replace("快评：动画电影", "离线：动画电影"));
		OfflineHelper.saveToArticleDetailDb(cache);
		loaded(open(article("appent_reviewed", 109)));
		assertTrue(html().contains("<h1>离线：动画电影《小城故事》温暖治愈</h1>"));
	}

	@Test
	public void aFailedImageDownloadStillLoadsTheNextImage() {
		ArticleDetailCacheEntity cache = new ArticleDetailCacheEntity();
		cache.setArticleId(101);
		// One image points at a file the server does not have. The second image must still get its
		// repalce call.
		cache.setArticleContent(api(1010, "{\"articleid\":101}").replace("files/pic1.jpg", "files/nopic.jpg"));
		OfflineHelper.saveToArticleDetailDb(cache);
		WebView web = web(loaded(open(article("appent_top", 101))));
		finished(web);
		assertTrue(runUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:repalce('img2'"), 5000));
	}

	@Test
	public void otherCommentTypeEmptyThumbnailsAndParceledVoteHold() {
		CommentRespEntity other = new CommentRespEntity();
		other.setReviewContent("h8 没有类型的评论");
		List<CommentRespEntity> rows = new ArrayList<CommentRespEntity>();
		rows.add(other);
		// A comment with no type set must still show its content.
		View row = new CommentListAdapter(mCaller, rows, FinalBitmap.create(mCaller)).getView(0, null, new ListView(mCaller));
		assertTrue(texts(row).contains("h8 没有类型的评论"));
		ArticleItemRespEntity item = article("appent_top", 103);
		item.setThumbnails("");
		// An empty thumbnails string gives a wheel with no pages.
		assertEquals(0, new HeadWheelAdapter(mCaller, item, FinalBitmap.create(mCaller)).getCount());
		Parcel parcel = Parcel.obtain();
		article("appent_top", 103).writeToParcel(parcel, 0);
		// Rewinds the parcel before reading back what was written.
		parcel.setDataPosition(0);
		assertEquals(1, ArticleItemRespEntity.CREATOR.createFromParcel(parcel).getVoteId());
	}

	@Test
	public void missingArticleShowsTheServersErrorAndTheRetryView() {
		ArticleItemRespEntity item = new ArticleItemRespEntity();
		// An id the server does not know. The server's message appears as a toast, and the article
		// page shows the retry view.
		item.setId(9999);
		FragmentActivity a = open(item);
		run(2000);
		assertEquals("文章不存在或已删除", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(page(a, 0).getView()).contains(a.getString(R.string.label_global_view_error)));
	}

	@Test
	public void job19_pagerShowsArticleThenItsCommentsWithoutActionBar() {
		FragmentActivity a = loaded(open(article("appent_top", 101)));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vip_article_detail)).getAdapter().getCount());
		assertTrue(page(a, 0) instanceof ArticleDetailFragment);
		assertTrue(page(a, 1) instanceof ArticleCommentListFragment);
		assertFalse(((BaseFragmentActivity) a).getSupportActionBar().isShowing());
		commentList(a);
		assertTrue(texts(page(a, 1).getView()).contains("二十部！钱包要撑不住了。"));
	}

	@Test
	public void job20_upIsSentStoredAndShownOnReturn() {
		// The count is read from the server first, so the check below expects exactly one more.
		int up = number(api(1010, "{\"articleid\":110}"), "upcount");
		FragmentActivity a = loaded(open(article("appent_top", 110)));
		// The script's action 4 with "topOf" is what raises upcount here.
		bridge(a, "articledetail", ArticleDetailCallBackImpl.class).callback(4, "topOf");
		assertTrue(runUntil(() -> number(api(1010, "{\"articleid\":110}"), "upcount") == up + 1, 3000));
		// The up is cached locally with operate 1 for article 110.
		assertEquals(1, CacheOperateResultHelper.findOperateResultCache(a, 110).get(0).getOperate());
		a.finish();
		WebView again = web(loaded(open(article("appent_top", 110))));
		finished(again);
		// On reopening, the stored state is handed to the page script after the page finishes
		// loading.
		assertEquals("javascript:getToolsDate('topOf');", shadowOf(again).getLastLoadedUrl());
	}

	@Test
	public void job21_collectAsksForLoginThenStoresBroadcastsAndLists() {
		FragmentActivity a = loaded(open(article("appent_top", 102)));
		View collect = a.findViewById(R.id.imb_article_collected);
		// The first click while logged out shows the must-log-in dialog; its positive button leads
		// to the login screen.
		collect.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains(a.getString(R.string.dialog_message_collect_must_logined)));
		ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
		followNext(1000).findViewById(R.id.txv_login_sina).performClick();
		// Waits until the login has produced a current user.
		assertTrue(runUntil(() -> CurrentUser.getInstance().born(), 5000));

		// Registered before the second click so the collect broadcast is caught.
		List<Intent> got = listen("ARTICLE_IS_COLLECTED");
		collect.performClick();
		assertTrue(runUntil(() -> dialogTexts().contains(a.getString(R.string.toast_collect_success)), 5000));
		assertTrue(collect.isSelected());
		assertEquals(1, CacheOperateResultHelper.findOperateResultCache(a, 102).get(0).getOperate());
		assertEquals(1, got.get(0).getIntExtra("KEY_COLLECTED_OPERATE", 0));
		// Opening the collection list must show the article just collected.
		ProjectHelper.switchToDetailActivity(mCaller, MyCollectedArticleFragment.class.getName(), null);
		FragmentActivity mine = followNext(1000);
		assertTrue(runUntil(() -> texts(mine.getWindow().getDecorView()).contains("科幻新片《星海回声》发布终极预告"), 5000));
		screenshot(mine, "h8-21-my-collection");
	}

	@Test
	public void job22_shareSheetCarriesTextLinkAndImage() {
		ArticleItemRespEntity item = article("appent_top", 101);
		FragmentActivity a = loaded(open(item));
		a.findViewById(R.id.imb_article_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_platform_copy).performClick();
		// Expected copy text: the title in # marks, the digest, a newline, then the article URL.
		assertEquals("#暑期档片单出炉# " + item.getDigest() + "\n" + item.getUrl(), clipboard());
		a.findViewById(R.id.imb_article_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_platform_wechat).performClick();
		assertTrue(runUntil(() -> dialogTexts().contains(a.getString(R.string.toast_share_success)), 5000));
		// Sharing to the second platform leaves the first image in the image cache.
		assertTrue(new File(WebImageHelper.getImageCachePath("http://app.example/files/pic1.jpg")).length() > 0);
	}

	@Test
	public void job23_imagesOpenFullScreenCloseOnTapAndSaveWithResult() {
		FragmentActivity a = loaded(open(article("appent_top", 101)));
		WebView web = web(a);
		finished(web);
		// Waits until both images are injected, so the browser has two pages.
		assertTrue(runUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:repalce('img2'"), 5000));
		bridge(a, "imagebrowse", ImageBrowseCallBackImpl.class).callback(0);
		run(300);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_web_image_browse).getVisibility());
		ViewPager pager = a.findViewById(R.id.vip_web_image_browse);
		// A drag from 80% to 10% of the width swipes to the second image, and the indicator reads
		// 2/2.
		drag(pager, pager.getWidth() * 0.8f, 200, pager.getWidth() * 0.1f, 200);
		run(500);
		assertEquals("2/2", ((TextView) a.findViewById(R.id.txv_web_image_indicator)).getText().toString());
		screenshot(a, "h8-23-image");
		a.findViewById(R.id.imb_web_image_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_platform_copy).performClick();
		assertEquals("暑期档片单出炉 图2/2", clipboard());
		a.findViewById(R.id.imb_web_image_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_platform_wechat).performClick();
		assertTrue(runUntil(() -> dialogTexts().contains(a.getString(R.string.toast_share_success)), 5000));
		// The last log line under that tag must name the cached file of image 2.
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(ShadowLog.getLogsForTag("OnekeyShare").size() - 1).msg
				.contains(WebImageHelper.getImageCachePath("http://app.example/files/pic2.jpg")));
		a.findViewById(R.id.imb_web_image_download).performClick();
		assertEquals(a.getString(R.string.hint_save_img_success), dialogTexts().get(0));
		// Taps only the child whose left edge equals scrollX, the image on screen; a tap there
		// closes the browser.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				drag(pager.getChildAt(i), pager.getWidth() / 2f, 200, pager.getWidth() / 2f, 200);
			}
		}
		run(500);
		assertEquals(View.GONE, a.findViewById(R.id.rel_web_image_browse).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void job24_articleLinksOpenCommentsSourceAndRelatedNews() throws Exception {
		FragmentActivity a = loaded(open(article("appent_top", 101)));
		ArticleDetailCallBackImpl js = bridge(a, "articledetail", ArticleDetailCallBackImpl.class);
		ViewPager pager = a.findViewById(R.id.vip_article_detail);
		// Actions 1 and 0 both switch the pager to comments. The pager is reset between them so
		// the second switch can be seen.
		js.callback(1, "");
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		js.callback(0, "");
		assertEquals(1, pager.getCurrentItem());

		js.callback(2, "");
		// Action 2 asks for the source web page, which is launched and checked by its loaded URL.
		FragmentActivity page = launch(nextStarted());
		WebView sourceWeb = ((PullToRefreshWebView) page.findViewById(R.id.ptr_web_detail)).getRefreshableView();
		assertEquals("http://app.example/ent/detail.html?id=101", shadowOf(sourceWeb).getLastLoadedUrl());
		screenshot(page, "h8-24-source");

		// Action 3 with a related article URL opens that article in the app's own article screen.
		js.callback(3, "http://app.example/ent/detail.html?id=102&detailType=0");
		FragmentActivity related = loaded(launch(nextStarted()));
		assertTrue(html().contains("<h1>科幻新片《星海回声》发布终极预告</h1>"));
		related.findViewById(R.id.imb_article_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_platform_copy).performClick();
		// Sharing the related article uses the URL it was opened with.
		assertTrue(clipboard().endsWith("\nhttp://app.example/ent/detail.html?id=102&detailType=0"));
	}

	@Test
	public void job25_pollRendersSendsAnswerStoresItAndPlaysResultVideo() throws Exception {
		// The vote total is read first so the check below expects exactly one more.
		int total = number(api(1020, "{\"voteid\":1}"), "voteTotal");
		FragmentActivity a = loaded(open(article("appent_top", 103)));
		finished(web(a));
		assertTrue(runUntil(() -> shadowOf(web(a)).getLastLoadedUrl().startsWith("javascript:repalce('vote\\u005fresult\\u005f2'"), 5000));
		String html = html();
		assertTrue(html.contains("投票（<span id=\"voteNum\">" + total + "</span> 人参与）"));
		assertTrue(html.contains("你通常和谁一起看电影？（多选）"));
		// Submitting the answers raises the server's total and caches them as the attribute of
		// vote 1.
		bridge(a, "votedetail", VoteCallBackImpl.class).callback("[[0],[1,2]]", "[[0],[1,2]]");
		assertTrue(runUntil(() -> number(api(1020, "{\"voteid\":1}"), "voteTotal") == total + 1, 3000));
		assertEquals("[[0],[1,2]]", CacheOperateResultHelper.findOperateResultCache(a, 1).get(0).getAttribute());
		// The result callback asks for the video screen, with the video URL in its extras.
		bridge(a, "voteresult", VoteResultCallBackImpl.class).callback(1);
		Intent video = nextStarted();
		assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://app.example/files/video.m3u8", video.getStringExtra("KEY_VIDEO_URL"));
		a.finish();
		WebView again = web(loaded(open(article("appent_top", 103))));
		finished(again);
		// After reopening, the stored answers are passed to getVoteData once the page has loaded.
		assertTrue(shadowOf(again).getLastLoadedUrl().startsWith("javascript:getVoteData('\\u005b\\u005b0\\u005d"));
	}

	@Test
	public void job26_commentPageLoadsRowsAndMoreOnScroll() {
		// At least 7 comments, so a second page exists beyond the first 5.
		seedComments(108, 7);
		FragmentActivity a = loaded(open(article("appent_reviewed", 108)));
		ListView shown = commentList(a);
		assertEquals(5, comments(shown).size());
		CommentRespEntity first = comments(shown).get(0);
		assertTrue(texts(shown).contains(a.getString(R.string.model_comment_operate, first.getUpCount(), first.getDownCount())));
		Fragment page = page(a, 1); // 评论页的视图重建（如页面滑出后再回来），再次加载首页
		// Detaching and attaching rebuilds the page's view, and the list must hold the first page
		// again (5 rows, not 10).
		page.getFragmentManager().beginTransaction().detach(page).commitNow();
		page.getFragmentManager().beginTransaction().attach(page).commitNow();
		ListView list = commentList(a);
		assertEquals(5, comments(list).size());
		// With the server down, the load-more drag must not add rows. A second drag after recovery
		// must load more.
		ApiServer.setDown(true);
		dragToEnd(list);
		ApiServer.setDown(false);
		run(1000);
		assertEquals(5, comments(list).size());
		dragToEnd(list);
		assertTrue(runUntil(() -> comments(list).size() > 5, 5000));
		// Every shown comment must have a distinct reviewId, so paging adds no duplicates.
		assertEquals(comments(list).size(), comments(list).stream().mapToInt(CommentRespEntity::getReviewId).distinct().count());
	}

	@Test
	public void job27_commentAndReplyArePostedAndInserted() {
		FragmentActivity a = loaded(open(article("appent_top", 101)));
		ListView list = commentList(a);
		// nanoTime makes the text unique, so the server search finds this post and no earlier one.
		String text = "h8 评论 100%+1 " + System.nanoTime();
		send(a, text);
		assertTrue(runUntil(() -> dialogTexts().contains(a.getString(R.string.hint_comment_success)), 3000));
		// A new comment is inserted at the top at once, before the server is asked again.
		assertEquals(text, comments(list).get(0).getReviewContent());
		assertTrue(runUntil(() -> api(1001, commentsRequest(101)).contains(text), 3000));

		int parent = 1;
		// Searches from index 1 for a row of type 1 to reply to. The reply must land right after
		// it with type 2. This requires such a row to exist.
		while (comments(list).get(parent).getReviewType() != 1) {
			parent++;
		}
		tapRow(list, parent).getContentView().findViewById(R.id.txv_comment_review).performClick();
		String reply = "h8 回复 " + System.nanoTime();
		send(a, reply);
		assertEquals(a.getString(R.string.hint_review_success), dialogTexts().get(0));
		assertEquals(reply, comments(list).get(parent + 1).getReviewContent());
		assertEquals(2, comments(list).get(parent + 1).getReviewType());
		screenshot(a, "h8-27-replied");
		assertTrue(runUntil(() -> api(1001, commentsRequest(101)).contains(reply), 3000));
	}

	@Test
	public void blankCommentReplyToUnsavedRowAndNoNetworkAreRefused() {
		FragmentActivity a = loaded(open(article("appent_reviewed", 109)));
		ListView list = commentList(a);
		int rows = comments(list).size();
		// A whitespace-only text adds no row.
		send(a, "   ");
		assertEquals(rows, comments(list).size());
		// This comment is added locally but has no id yet; it is row 0 below.
		send(a, "h8 还没有编号的评论");
		assertEquals(rows + 1, comments(list).size());
		// Replying to the row without an id is refused with the fail hint.
		tapRow(list, 0).getContentView().findViewById(R.id.txv_comment_review).performClick();
		send(a, "h8 回复没有编号的评论");
		assertEquals(a.getString(R.string.hint_operate_fail), dialogTexts().get(0));
		// With no active network, sending is refused and no row is added.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(a, "h8 没有网络时的评论");
		assertEquals(a.getString(R.string.hint_operate_fail), dialogTexts().get(0));
		assertEquals(rows + 1, comments(list).size());
	}

	@Test
	public void job28_popupUpVoteCountsStoresAndDisablesThenShares() {
		seedComments(108, 1);
		FragmentActivity a = loaded(open(article("appent_reviewed", 108)));
		ListView list = commentList(a);
		CommentRespEntity c = comments(list).get(0);
		int up = c.getUpCount();
		// An up from the popup updates the row's counts at once, caches operate 1 for the comment
		// and reaches the server.
		tapRow(list, 0).getContentView().findViewById(R.id.txv_comment_up).performClick();
		assertTrue(texts(list).contains(a.getString(R.string.model_comment_operate, up + 1, c.getDownCount())));
		assertEquals(1, CacheOperateResultHelper.findOperateResultCache(a, c.getReviewId()).get(0).getOperate());
		assertTrue(runUntil(() -> api(1001, commentsRequest(108)).contains(
				"\"reviewContent\":\"" + c.getReviewContent() + "\",\"upcount\":" + (up + 1)), 3000));
		// Opening the popup again shows up already done and both buttons disabled.
		PopupWindow pop = tapRow(list, 0);
		TextView upView = pop.getContentView().findViewById(R.id.txv_comment_up);
		assertEquals(a.getString(R.string.label_is_up), upView.getText().toString());
		assertFalse(upView.isEnabled());
		assertFalse(pop.getContentView().findViewById(R.id.txv_comment_down).isEnabled());
		pop.getContentView().findViewById(R.id.txv_comment_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_platform_copy).performClick();
		// Expected copy text: the article title, @ and the nickname, a newline, the comment, then
		// the article URL.
		assertEquals("快评：《长街少年》前两集节奏紧凑  @" + c.getNickName() + "\n" + c.getReviewContent()
				+ "  http://app.example/ent/detail.html?id=108", clipboard());
	}

	@Test
	public void job29_headCommentListShowsItemCommentsPostsAndLoadsMore() {
		seedComments(302, 7);
		ArticleItemRespEntity item = article("appent_words", 302);
		int count = item.getCommentCount();
		// Started for result with list position 1. The test builds the screen from that recorded
		// intent so it can pause and resume it.
		ProjectHelper.switchToHeadCommentList(mCaller, item, 1);
		ActivityController<DetailFragmentActivity> screen = Robolectric.buildActivity(DetailFragmentActivity.class,
				shadowOf(mCaller).getNextStartedActivityForResult().intent).setup();
		FragmentActivity a = screen.get();
		ListView list = a.findViewById(R.id.lsv_common_pull);
		// The first page holds 5 rows; the drag below must load more.
		assertTrue(runUntil(() -> comments(list).size() == 5, 5000));
		assertTrue(texts(list).contains(item.getAttributes().get(0).getDesc()));
		screenshot(a, "h8-29-head-comments");
		dragToEnd(list);
		assertTrue(runUntil(() -> comments(list).size() > 5, 5000));

		a.findViewById(R.id.txv_picture_up).performClick();
		// The up on the picture stores the id, followed by a comma, in preferences.
		assertTrue(PreferencesHelper.getInstance("SP_ARTICLEID").getString("KEY_UP_CLICKED_ARTICLEID").contains("302,"));
		String text = "h8 段子评论 " + System.nanoTime();
		((EditText) a.findViewById(R.id.edt_comment_input)).setText(text);
		a.findViewById(R.id.btn_comment_send).performClick();
		// On this screen a new comment is appended at the end.
		assertEquals(text, comments(list).get(comments(list).size() - 1).getReviewContent());
		assertTrue(runUntil(() -> api(1001, commentsRequest(302)).contains(text), 3000));
		// Registered before pausing, because pausing sends the update with the comment count
		// raised by one and the clicked position.
		List<Intent> got = listen("WORDS_UPDATE_BROWSE_ITEM");
		screen.pause();
		run(100);
		ArticleItemRespEntity back = got.get(0).getParcelableExtra("KEY_ARTICEL_ITEM_ENTITY");
		assertEquals(count + 1, back.getCommentCount());
		assertEquals(1, got.get(0).getIntExtra("KEY_LISTVIEW_CLICK_POSITION", -1));
		// After the view is rebuilt, paging starts again from the first page of 5.
		screen.resume(); // 视图重建后从第一页重新分页
		Fragment head = a.getSupportFragmentManager().findFragmentByTag(HeadCommentListFragment.class.getName());
		head.getFragmentManager().beginTransaction().detach(head).commitNow();
		head.getFragmentManager().beginTransaction().attach(head).commitNow();
		ListView again = a.findViewById(R.id.lsv_common_pull);
		assertTrue(runUntil(() -> comments(again).size() == 5, 5000));
		dragToEnd(again);
		assertTrue(runUntil(() -> comments(again).size() > 5, 5000));
	}

	// ---- helpers ----

	/** The item of an article as its channel's list gives it to the app (gact 1002 by id). */
	private static ArticleItemRespEntity article(String channel, int id) {
		// Asks gact 1002 for the channel's list from this id and takes the first article of the
		// reply.
		return ProjectData.getResponseCommonList(api(1002, ProjectData.getRequestCommonMoreList(
				new CommonMoreListReqEntity(channel, String.valueOf(id), 0)))).getArticleList().get(0);
	}

	/** Opens an item as a list tap does. */
	private FragmentActivity open(ArticleItemRespEntity item) {
		// Starts the screen from mCaller, and followNext launches it within 1 s.
		ProjectHelper.switchToTopEntDetail(mCaller, item);
		return followNext(1000);
	}

	private static FragmentActivity loaded(FragmentActivity a) {
		// Loaded means the article page's view exists and its last loaded URL ends in
		// article.html. String.valueOf turns a missing URL into "null", which just fails the
		// check.
		assertTrue(runUntil(() -> web(a) != null && String.valueOf(shadowOf(web(a)).getLastLoadedUrl()).endsWith("article.html"), 5000));
		return a;
	}

	private static Fragment page(FragmentActivity a, int page) {
		// The activity's first fragment holds the pager pages as child fragments: index 0 is the
		// article, index 1 the comments.
		return a.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(page);
	}

	private static WebView web(FragmentActivity a) {
		View v = page(a, 0).getView();
		// Null until the page's view is created; loaded waits through that.
		return v == null ? null : (WebView) v.findViewById(R.id.web_article_detail);
	}

	/** What the WebView reports when its page has loaded (Robolectric runs no page). */
	private static void finished(WebView web) {
		// Calling the client's onPageFinished starts the work that normally follows a page load,
		// such as image swapping and restoring state.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	private static <T> T bridge(FragmentActivity a, String name, Class<T> type) {
		return type.cast(shadowOf(web(a)).getJavascriptInterface(name));
	}

	private static String html() throws Exception {
		// Reads the filled-in template the app wrote to disk for the WebView.
		return new String(Files.readAllBytes(Paths.get(WebTemplateHelper.getTemplatorSuccessPath())), StandardCharsets.UTF_8);
	}

	private static int position(ListView list, int id) {
		// Searches from the end and returns -1 when the article is not in the list.
		int i = list.getCount() - 1;
		while (i >= 0 && !(list.getItemAtPosition(i) instanceof ArticleItemRespEntity
				&& ((ArticleItemRespEntity) list.getItemAtPosition(i)).getId() == id)) {
			i--;
		}
		return i;
	}

	private static ListView commentList(FragmentActivity a) {
		((ViewPager) a.findViewById(R.id.vip_article_detail)).setCurrentItem(1, false);
		View page = page(a, 1).getView();
		ListView list = page.findViewById(R.id.lsv_common_pull);
		String none = a.getString(R.string.label_empty_comment);
		assertTrue(runUntil(() -> !comments(list).isEmpty() || texts(page).contains(none), 5000));
		return list;
	}

	private static List<CommentRespEntity> comments(ListView list) {
		List<CommentRespEntity> out = new ArrayList<CommentRespEntity>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof CommentRespEntity) {
				out.add((CommentRespEntity) list.getItemAtPosition(i));
			}
		}
		return out;
	}

	private static PopupWindow tapRow(ListView list, int comment) {
		run(300);
		// Header views shift list positions, and getChildAt counts from the first visible row.
		int position = comment + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void send(FragmentActivity a, String text) {
		View page = page(a, 1).getView();
		((EditText) page.findViewById(R.id.edt_comment_input)).setText(text);
		page.findViewById(R.id.btn_comment_send).performClick();
	}

	/** Finger drags upwards until the list asks for more. */
	private static void dragToEnd(ListView list) {
		int before = comments(list).size();
		// Up to six drags of 300 px upward from 80% of the height, each followed by 600 ms,
		// stopping once the comment count changes. It can end with no change, as in the
		// server-down case.
		for (int i = 0; i < 6 && comments(list).size() == before; i++) {
			drag(list, list.getWidth() / 2f, list.getHeight() * 0.8f, list.getWidth() / 2f, list.getHeight() * 0.8f - 300);
			run(600);
		}
	}

	private static List<Intent> listen(String action) {
		List<Intent> got = new ArrayList<Intent>();
		// These receivers are never unregistered; startServer's reset of the LocalBroadcastManager
		// instance keeps them out of later tests.
		LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	private static String commentsRequest(int id) {
		return ProjectData.getRequestCommonList(new CommonListReqEntity("appent_coments", id, "", ""));
	}

	private static void seedComments(int id, int n) {
		// Posts only the missing comments: with 3 existing and n = 7 it posts 4, and none when n
		// or more exist.
		int have = ProjectData.getResponseCommonList(api(1001, commentsRequest(id))).getiDs().size();
		for (int i = have; i < n; i++) {
			api(1006, "{\"actID\":" + id + ",\"content\":\"h8 种子评论 " + i + "\"}");
		}
	}

	private static int number(String json, String key) {
		return JsonParser.parseString(json).getAsJsonObject().get(key).getAsInt();
	}

	/** One request to the server replacement through fw2, as the app sends it; returns the body. */
	private static String api(int gact, String json) {
		String[] body = new String[1];
		RequestHelper.post(new RequestEntity.Builder().setGact(gact).setUrl(ProjectData.getApiUrl(gact))
				.setRequestHeader(ProjectHelper.getUserAgent1()).setRequestParams(json).getRequestEntity(), new ResponseListener() {
					public boolean onResponseSuccess(int g, String response, Object... extras) {
						// Both callbacks fill body, and errors are prefixed with "error: ". A
						// failed request therefore returns text instead of timing out.
						return (body[0] = response) != null;
					}

					public boolean onResponseError(int g, String response, VolleyError error, Object... extras) {
						return (body[0] = "error: " + response) != null;
					}
				});
		// Waits up to 5 s for either reply.
		assertTrue(runUntil(() -> body[0] != null, 5000));
		return body[0];
	}
}
