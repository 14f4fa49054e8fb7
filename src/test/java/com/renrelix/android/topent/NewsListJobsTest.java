/*
 * Drives the news app end to end under Robolectric and checks what a user would see. Each test
 * starts the home screen, or the splash in job10, and waits for its list to fill from the server
 * started in setUp. It then taps, drags or picks menu channels, and checks list rows, header
 * views, started intents, dialogs and stored read or collect state. Network loss is simulated by
 * swapping the JVM-wide default ProxySelector, and tearDown always restores it. The helpers find
 * rows by article title, not by position, because headers, the load-more footer and row recycling
 * shift positions.
 */
package com.renrelix.android.topent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelix.android.topent.activity.DetailFragmentActivity;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.activity.LoadingActivity;
import com.renrelix.android.topent.adapter.HeadWheelAdapter;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.ChannelRespEntity;
import com.renrelix.android.topent.fragment.ArticleDetailFragment;
import com.renrelix.android.topent.fragment.ArticlePicturesBrowseFragment;
import com.renrelix.android.topent.fragment.ArticleTopFragment;
import com.renrelix.android.topent.fragment.FMDetailFragment;
import com.renrelix.android.topent.fragment.UserToLoginFragment;
import com.renrelix.android.topent.fragment.WebNavigationFragment;
import com.renrelix.android.topent.helper.CacheOperateResultHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ReadArticleHelper;
import com.renrelix.android.topent.helper.TopEntOperateHelper;
import com.renrelix.android.topent.widget.WheelViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Jobs 10-17: home, reviewed and hot-week lists, the home header, detail routing, the web channel, read state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsListJobsTest {

	/**
	 * The tests find rows by these exact titles, so each must equal the title the served list
	 * carries, character for character.
	 */
	private static final String STAR = "科幻新片《星海回声》发布终极预告";
	private static final String VIDEO = "视频：新剧《长街少年》片花抢先看";
	private static final String HEADLINE = "暑期档片单出炉 二十部新片扎堆上映";
	private static final String VOTE = "暑期你最想看哪部电影？快来投票";
	private static final String SHOW = "综艺《一起去旅行》第二季官宣";
	private static final String REVIEW = "快评：《长街少年》前两集节奏紧凑";
	/**
	 * Captured once at class load, before any test swaps the default, so every test and tearDown
	 * can put the real selector back.
	 */
	private static final ProxySelector NETWORK = ProxySelector.getDefault();
	/** Every HTTP connection goes to a closed local port: the app sees a real network failure. */
	private static final ProxySelector NO_NETWORK = new ProxySelector() {
		// Every URI gets the same proxy whatever its host, so no request reaches the test server
		// while this selector is the default.
		@Override
		public List<Proxy> select(URI uri) {
			return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
		}

		// Left empty: after a failure the selector keeps returning the same proxy, so any retry
		// fails the same way until a test restores NETWORK.
		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	};

	@Before
	public void setUp() throws Exception {
		// init runs before each test so read state starts from what is stored; job17 calls it
		// again between two home screens to stand for an app restart.
		AppDriver.startServer();
		ReadArticleHelper.init();
	}

	@After
	public void tearDown() {
		// Restored before anything else, so a test that failed while offline cannot leave the next
		// test without network.
		ProxySelector.setDefault(NETWORK);
		// the operate dialog sits in a static field: close it while this test's window still exists
		TopEntOperateHelper.dismissProgressDialog();
	}

	// ---- jobs ----

	@Test
	public void job10_homeFromStartListsArticlesAndPullRefreshSendsUdate() {
		// setup runs create, start and resume on the splash; followNext then takes the
		// HomeActivity the splash starts, within 10000 ms.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		HomeActivity home = AppDriver.followNext(10000);
		ListView list = find(home, R.id.lsv_home_page);
		// titles counts only ArticleItemRespEntity items, so header and footer rows can never
		// match a title.
		assertTrue(AppDriver.runUntil(() -> titles(list).contains(STAR), 10000));
		TextView msg = top(home).findViewById(R.id.txv_app_msg);
		// first load: no stored udate, so all 8 top articles count as new
		assertTrue(msg.getText().toString(), msg.getText().toString().contains("8"));
		AppDriver.screenshot(home, "h7-10-home");

		// Dragging from y 60 down to y 420 pulls the list down from its top, which starts a
		// refresh; the message switches to head_refreshing at once.
		AppDriver.drag(list, 100, 60, 100, 420);
		assertEquals(home.getString(R.string.head_refreshing), msg.getText().toString());
		// the refresh carries the udate of the first answer: nothing is new any more
		assertTrue(AppDriver.runUntil(() -> !msg.getText().toString().equals(home.getString(R.string.head_refreshing)), 5000));
		// No digit anywhere in the message means no count of new articles is shown after the
		// refresh.
		assertFalse(msg.getText().toString(), msg.getText().toString().matches(".*\\d.*"));
		// The message is still visible after a further 600 ms of running.
		AppDriver.run(600);
		assertEquals(View.VISIBLE, msg.getVisibility());
		AppDriver.screenshot(home, "h7-10-refreshed");
		// Five is also the first page's size (see failedLoadMoreTellsToRetry...), so the refresh
		// replaces the rows rather than adding to them.
		assertEquals(5, titles(list).size());
	}

	@Test
	public void job11_homeLoadMoreAppendsTheNextIdsThenHidesTheFooter() {
		HomeActivity home = home();
		ListView list = find(home, R.id.lsv_home_page);
		assertFalse(titles(list).contains(VIDEO));
		// Each pull drags from y 400 up to y 50 to reach the footer; the load-more page brings
		// both VIDEO and SHOW.
		pullUpUntil(list, () -> titles(list).contains(SHOW));
		assertTrue(titles(list).contains(VIDEO));
		// no ids remain: the next pull hides the footer and sends nothing
		AppDriver.drag(list, 100, 400, 100, 50);
		AppDriver.run(500);
		// The failure message prints every text in the list, so a still-present footer label shows
		// up in the report.
		assertFalse(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("上拉加载更多"));
		// 7 = the 5 first-page rows + 2 from the single load-more; the last pull added none.
		assertEquals(7, titles(list).size());
		AppDriver.screenshot(home, "h7-11-more");
	}

	@Test
	public void job12_homeHeaderShowsHeadlineWheelHotWordsAndRotatingWeather() {
		HomeActivity home = home();
		assertEquals(HEADLINE, AppDriver.text(home, R.id.txv_home_wheel_title));
		assertEquals("头条", AppDriver.text(home, R.id.txv_home_wheel_category));
		assertTrue(Integer.parseInt(AppDriver.text(home, R.id.txv_home_wheel_smile)) >= 5210); // other tests read it too
		assertEquals("娱乐日报 2025-06-18 09:30:00", AppDriver.text(home, R.id.txv_home_wheel_publish_time));
		// The wheel's headline is shown only in the header, never as a list row.
		assertFalse(titles(find(home, R.id.lsv_home_page)).contains(HEADLINE));
		WheelViewPager wheel = find(home, R.id.vip_home_wheel);
		// getRealCount is used, not getCount, so the assertion counts the adapter's three real
		// pages.
		assertEquals(3, ((HeadWheelAdapter) wheel.getAdapter()).getRealCount());
		assertEquals("暑期观影季", AppDriver.text(home, R.id.txv_today_word));
		ViewGroup chips = find(home, R.id.fly_hot_word);
		assertEquals(4, chips.getChildCount());
		AppDriver.screenshot(home, "h7-12-header");

		// chip returns the inner txv_hot_word view, which is the one that receives the click.
		chip(chips, "暑期档").performClick();
		// nextStarted gives the next intent the app started; the tap itself launches nothing here.
		Intent article = AppDriver.nextStarted();
		assertEquals(101, args(article).getInt("KEY_ARTICLE_ID"));
		assertEquals(ArticleDetailFragment.class.getName(), args(article).getString("KEY_ARTICLE_TOP_FIRST_ITEM"));
		chip(chips, "人气榜").performClick();
		Intent web = AppDriver.nextStarted();
		assertEquals(WebNavigationFragment.class.getName(), web.getStringExtra("KEY_FRAGMENT_NAME"));
		assertEquals("http://app.example/web/rank.html", args(web).getString("KEY_WEB_DETAIL_URL"));
		// This chip routes to no in-app screen: it sends ACTION_VIEW with the video file as data,
		// for whatever app handles it.
		chip(chips, "长街少年").performClick();
		Intent view = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.example/files/video.m3u8", view.getDataString());

		// the weather line follows the wheel: 3 s to the first turn, then every 5 s
		assertEquals("北京 22℃", AppDriver.text(home, R.id.txv_weather));
		// The page is read before waiting so the number of wheel turns can be counted.
		int page = wheel.getCurrentItem();
		assertTrue(AppDriver.runUntil(() -> "上海 24℃".equals(AppDriver.text(home, R.id.txv_weather)), 60000));
		// runUntil stops at the first check where the awaited line shows, so the page read here is
		// the one at that moment: exactly two pages past the start.
		assertEquals(page + 2, wheel.getCurrentItem());
	}

	@Test
	public void job13_anItemOpensTheDetailScreenItsTypeNames() {
		HomeActivity home = home();
		ListView list = find(home, R.id.lsv_home_page);
		// tapRow scrolls the row into view first, then clicks it as a ListView item click.
		tapRow(list, VOTE);
		Intent article = AppDriver.nextStarted();
		assertEquals(DetailFragmentActivity.class.getName(), article.getComponent().getClassName());
		// The vote article opens DetailFragmentActivity hosting ArticleTopFragment; the item's id,
		// vote id, the whole parcelled item and the first child fragment all travel in the
		// arguments bundle.
		assertEquals(ArticleTopFragment.class.getName(), article.getStringExtra("KEY_FRAGMENT_NAME"));
		assertEquals(103, args(article).getInt("KEY_ARTICLE_ID"));
		assertEquals(1, args(article).getInt("KEY_VOTE_ID"));
		assertEquals(VOTE, ((ArticleItemRespEntity) args(article).getParcelable("KEY_ARTICLE_ITEM")).getTitle());
		assertEquals(ArticleDetailFragment.class.getName(), args(article).getString("KEY_ARTICLE_TOP_FIRST_ITEM"));

		tapRow(list, "组图：电影节红毯造型盘点");
		Intent gallery = AppDriver.nextStarted();
		assertEquals(105, args(gallery).getInt("KEY_ARTICLE_ID"));
		// Only a vote article carries KEY_VOTE_ID; the gallery's bundle has no such key at all.
		assertFalse(args(gallery).containsKey("KEY_VOTE_ID"));
		assertEquals(ArticlePicturesBrowseFragment.class.getName(), args(gallery).getString("KEY_ARTICLE_TOP_FIRST_ITEM"));
		tapRow(list, "娱乐电台：一首老歌背后的故事");
		assertEquals(FMDetailFragment.class.getName(), args(AppDriver.nextStarted()).getString("KEY_ARTICLE_TOP_FIRST_ITEM"));
		tapRow(list, "专题：本周人气排行榜");
		Intent web = AppDriver.nextStarted();
		assertEquals(WebNavigationFragment.class.getName(), web.getStringExtra("KEY_FRAGMENT_NAME"));
		assertEquals("http://app.example/web/rank.html", args(web).getString("KEY_WEB_DETAIL_URL"));
		// VIDEO only arrives with the second page, so it must be loaded before the row can be
		// tapped.
		pullUpUntil(list, () -> titles(list).contains(VIDEO));
		tapRow(list, VIDEO);
		Intent view = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.example/files/video.m3u8", view.getDataString());

		// the article screen reads its keys: it loads article 103
		FragmentActivity detail = AppDriver.launch(article);
		// isReadArticle(103) turning true shows the detail screen loaded article 103 and marked it
		// read.
		assertTrue(AppDriver.runUntil(() -> ReadArticleHelper.isReadArticle(103), 8000));
		AppDriver.screenshot(detail, "h7-13-article");
	}

	@Test
	public void job14_reviewedListShowsDaysPagesAndCollectsAfterLogin() {
		HomeActivity home = home();
		Fragment review = channel(home, "影视快评");
		ListView list = review.getView().findViewById(R.id.lsv_common_pull);
		// The reviewed channel's first page holds 3 rows.
		assertTrue(AppDriver.runUntil(() -> titles(list).size() == 3, 8000));
		View first = list.getChildAt(0);
		assertEquals("18", ((TextView) first.findViewById(R.id.txv_article_timestamp_day)).getText().toString());
		// The day number and the weekday with its date sit in two separate views, with a newline
		// between weekday and date.
		assertEquals("星期三\n2025-06-18", ((TextView) first.findViewById(R.id.txv_article_timestamp_week)).getText().toString());
		pullUpUntil(list, () -> titles(list).contains("快评：动画电影《小城故事》温暖治愈"));
		AppDriver.screenshot(home, "h7-14-reviewed");

		View star = row(list, REVIEW).findViewById(R.id.imb_review_article_collect);
		star.performClick();
		// Tapping the star while logged out raises an alert; its positive button leads to the
		// login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Activity login = AppDriver.followNext(1000);
		assertEquals(UserToLoginFragment.class.getName(), login.getIntent().getStringExtra("KEY_FRAGMENT_NAME"));
		// Tapping txv_login_sina logs in; the test waits up to 5000 ms for CurrentUser to report
		// born().
		login.findViewById(R.id.txv_login_sina).performClick();
		assertTrue(AppDriver.runUntil(() -> CurrentUser.getInstance().born(), 5000));

		star.performClick();
		assertTrue(star.isSelected());
		// dialogText reads the operate-result dialog the collect raised.
		assertEquals(home.getString(R.string.toast_collect_success), dialogText());
		// The REVIEW row is article 108; after a collect its newest cached record has operate 1.
		assertEquals(1, CacheOperateResultHelper.findOperateResultCache(home, 108).get(0).getOperate());
		star.performClick(); // cancelled: the collected record gives way to the cancelled one
		assertFalse(star.isSelected());
		// After the cancel, the newest record, at index 0, has operate 2.
		assertEquals(2, CacheOperateResultHelper.findOperateResultCache(home, 108).get(0).getOperate());
	}

	@Test
	public void job15_hotWeekListPagesAndOpens() {
		HomeActivity home = home();
		Fragment hot = channel(home, "一周热点");
		ListView list = hot.getView().findViewById(R.id.lsv_common_pull);
		// The hot-week first page holds 4 rows; one load-more adds exactly one, giving 5.
		assertTrue(AppDriver.runUntil(() -> titles(list).size() == 4, 8000));
		pullUpUntil(list, () -> titles(list).size() == 5);
		assertTrue(titles(list).contains(REVIEW));
		AppDriver.screenshot(home, "h7-15-hotweek");
		tapRow(list, SHOW);
		// SHOW opens as article 110.
		assertEquals(110, args(AppDriver.nextStarted()).getInt("KEY_ARTICLE_ID"));
	}

	@Test
	public void job16_webChannelLoadsItsPageWithBackForwardAndRefresh() {
		HomeActivity home = home();
		Fragment rank = channel(home, "人气榜");
		// The web channel's fragment is a WebNavigationFragment, so its WebView can be reached
		// directly.
		assertTrue(rank instanceof WebNavigationFragment);
		WebView web = ((WebNavigationFragment) rank).getmWebView();
		assertEquals("http://app.example/web/rank.html", shadowOf(web).getLastLoadedUrl());
		// The load carries an extra header the app adds, checked by its exact value.
		assertEquals("2", shadowOf(web).getLastAdditionalHttpHeaders().get("User-Agent1"));
		// Robolectric's WebView runs no page: its engine's "page finished" is told to the app here
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://app.example/web/rank.html");
		View page = rank.getView();
		// The loading view is hidden once the page reports finished.
		assertFalse(page.findViewById(R.id.txv_global_loading).isShown());
		AppDriver.screenshot(home, "h7-16-web");

		page.findViewById(R.id.imv_web_navigation_back).performClick();
		// With no history to go back to, back shows the hint_web_navigation_back_fail toast.
		assertEquals(home.getString(R.string.hint_web_navigation_back_fail), ShadowToast.getTextOfLatestToast());
		// a link on the page is followed (Robolectric's WebView does not run the page itself)
		shadowOf(web).pushEntryToHistory("http://app.example/web/rank.html");
		shadowOf(web).pushEntryToHistory("http://app.example/ent/detail.html?id=101");
		// More than a second passes before each navigation tap here; the tests never tap these
		// buttons faster.
		AppDriver.run(1100);
		page.findViewById(R.id.imv_web_navigation_back).performClick();
		// getOriginalUrl reports the history entry the shadow now points at, so it shows the back
		// step took effect.
		assertEquals("http://app.example/web/rank.html", web.getOriginalUrl());
		AppDriver.run(1100);
		page.findViewById(R.id.imv_web_navigation_forward).performClick();
		assertEquals("http://app.example/ent/detail.html?id=101", web.getOriginalUrl());
		page.findViewById(R.id.imv_web_navigation_refresh).performClick();
		// Refresh reloads the current page exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void job17_anOpenedArticleShowsReadAndStaysReadAfterRestart() {
		HomeActivity home = home();
		ListView list = find(home, R.id.lsv_home_page);
		// Black marks an unread title and gray a read one.
		int black = home.getResources().getColor(R.color.black_dark), gray = home.getResources().getColor(R.color.gray_dark);
		assertEquals(black, titleColor(list, STAR));
		tapRow(list, STAR);
		AppDriver.followNext(1000);
		// After the article is opened, its title in the home list turns gray within 8000 ms.
		assertTrue(AppDriver.runUntil(() -> titleColor(list, STAR) == gray, 8000));
		// Only the opened row changes; VOTE stays black.
		assertEquals(black, titleColor(list, VOTE));

		// Two back presses are needed before the home screen is finishing.
		home.onBackPressed();
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// init re-reads the stored read state in place of a process restart; the new home screen
		// still shows STAR as read.
		ReadArticleHelper.init();
		HomeActivity again = home();
		assertEquals(gray, titleColor(find(again, R.id.lsv_home_page), STAR));
	}

	// ---- rules and error paths ----

	@Test
	public void homeWithoutNetworkShowsRetryOverlayThenTheCachedList() {
		// Offline before the screen is built, so its very first load fails.
		ProxySelector.setDefault(NO_NETWORK);
		// The controller is kept so the screen's lifecycle can be ended later in this test.
		ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = started.get();
		View error = top(home).findViewById(R.id.rel_global_error);
		assertTrue(AppDriver.runUntil(error::isShown, 8000));
		AppDriver.screenshot(home, "h7-error-overlay");
		ProxySelector.setDefault(NETWORK);
		((View) error.getParent()).performClick();
		ListView list = find(home, R.id.lsv_home_page);
		assertTrue(AppDriver.runUntil(() -> titles(list).size() == 5, 8000));
		assertFalse(error.isShown());

		// the list body is kept when the screen goes; offline, the next start shows it again
		started.pause().stop().destroy();
		ProxySelector.setDefault(NO_NETWORK);
		HomeActivity offline = AppDriver.launch(new Intent(AppDriver.context(), HomeActivity.class));
		ListView cached = find(offline, R.id.lsv_home_page);
		assertTrue(AppDriver.runUntil(() -> titles(cached).size() == 5, 8000));
		// The header's headline comes back from the stored body as well as the list rows.
		assertEquals(HEADLINE, AppDriver.text(offline, R.id.txv_home_wheel_title));
		// With the stored body shown, the offline start raises no error overlay.
		assertFalse(top(offline).findViewById(R.id.rel_global_error).isShown());
	}

	@Test
	public void failedLoadMoreTellsToRetryAndAsksForTheSamePageAgain() {
		HomeActivity home = home();
		ListView list = find(home, R.id.lsv_home_page);
		ProxySelector.setDefault(NO_NETWORK);
		TextView msg = top(home).findViewById(R.id.txv_app_msg);
		// Offline, a load-more shows hint_retry_later and adds no rows: still 5.
		pullUpUntil(list, () -> home.getString(R.string.hint_retry_later).equals(msg.getText().toString()));
		assertEquals(5, titles(list).size());
		ProxySelector.setDefault(NETWORK);
		// Back online, the next pull brings the same second page: 5 + 2 = 7.
		pullUpUntil(list, () -> titles(list).size() == 7);
		assertTrue(titles(list).contains(VIDEO));
	}

	@Test
	public void tapsOnTheHeaderOrTheLoadMoreRowOpenNothing() {
		HomeActivity home = home();
		ListView list = find(home, R.id.lsv_home_page);
		// Position 0 is the header row; clicking it opens nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// getCount includes header and footer, so the last position is the load-more row.
		int footer = list.getCount() - 1;
		// A null view is passed because the footer row may not be laid out on screen.
		list.performItemClick(null, footer, footer);
		// Neither click started any activity.
		assertNull(AppDriver.nextStarted());
	}

	@Test
	public void reviewedStarsFollowTheArticleScreensCollectButton() {
		HomeActivity home = home();
		// Logs in first, through the login screen opened with no arguments, so the collect taps
		// below need no login prompt.
		ProjectHelper.switchToDetailActivity(home, UserToLoginFragment.class.getName(), null);
		AppDriver.<Activity>launch(AppDriver.nextStarted()).findViewById(R.id.txv_login_sina).performClick();
		assertTrue(AppDriver.runUntil(() -> CurrentUser.getInstance().born(), 5000));
		ListView list = channel(home, "影视快评").getView().findViewById(R.id.lsv_common_pull);
		assertTrue(AppDriver.runUntil(() -> titles(list).size() == 3, 8000));
		// In the reviewed list STAR is article 102, which the detail screen then marks read.
		tapRow(list, STAR);
		FragmentActivity detail = AppDriver.followNext(1000);
		assertTrue(AppDriver.runUntil(() -> ReadArticleHelper.isReadArticle(102), 8000));
		View button = find(detail, R.id.imb_article_collected);
		// Two rounds, a collect then a cancel; after each, the list star must mirror the detail
		// button.
		for (int i = 0; i < 2; i++) {
			// Each tap waits 1100 ms first; the 300 ms after lets the list row catch up before it
			// is compared.
			AppDriver.run(1100);
			button.performClick();
			AppDriver.run(300);
			View star = row(list, STAR).findViewById(R.id.imb_review_article_collect);
			assertEquals(button.isSelected(), star.isSelected());
		}
		// a collect that fails leaves the paging as it was: the next pull brings page 2
		ProxySelector.setDefault(NO_NETWORK);
		// This collect from the list fails offline.
		row(list, STAR).findViewById(R.id.imb_review_article_collect).performClick();
		AppDriver.run(1000);
		ProxySelector.setDefault(NETWORK);
		pullUpUntil(list, () -> titles(list).contains("快评：动画电影《小城故事》温暖治愈"));
		// 4 = the 3 first-page rows + 1 from page 2: the failed collect did not disturb the
		// paging.
		assertEquals(4, titles(list).size());
	}

	// ---- helpers ----

	/** The view of the home channel's fragment. */
	private static View top(HomeActivity home) {
		// The home channel's fragment is found by its tag "appent_top".
		return home.getSupportFragmentManager().findFragmentByTag("appent_top").getView();
	}

	/** Starts the home screen as the splash does and waits for its first page. */
	private static HomeActivity home() {
		// Launched directly with an intent, not through the splash.
		HomeActivity home = AppDriver.launch(new Intent(AppDriver.context(), HomeActivity.class));
		ListView list = find(home, R.id.lsv_home_page);
		// At least 5 rows means the first page has arrived.
		assertTrue(AppDriver.runUntil(() -> titles(list).size() >= 5, 8000));
		return home;
	}

	/** Picks a channel in the left menu by its shown name; returns the channel's fragment. */
	private static Fragment channel(HomeActivity home, String name) {
		// The menu is opened and given 300 ms before its list is read.
		find(home, R.id.imb_left_menu).performClick();
		AppDriver.run(300);
		// Channel lists share the id lsv_common_pull, so the search starts at frl_sliding_menu to
		// reach the menu's own list.
		ListView menu = find(home, R.id.frl_sliding_menu).findViewById(R.id.lsv_common_pull);
		for (int p = 0; p < menu.getCount(); p++) {
			Object item = menu.getItemAtPosition(p);
			// Items that are not ChannelRespEntity are skipped; the match is on the shown name.
			if (item instanceof ChannelRespEntity && name.equals(((ChannelRespEntity) item).getName())) {
				// The child index is the position minus the first visible one, because the
				// ListView only holds views for visible rows.
				menu.performItemClick(menu.getChildAt(p - menu.getFirstVisiblePosition()), p, p);
				AppDriver.run(300);
				// The fragment's tag is getChannelName, not the shown name used to find the item.
				return home.getSupportFragmentManager().findFragmentByTag(((ChannelRespEntity) item).getChannelName());
			}
		}
		// No match fails the test and names the missing channel.
		throw new AssertionError("no channel " + name);
	}

	/** The titles of the article rows the list holds. */
	private static List<String> titles(ListView list) {
		// Non-article items are skipped, so indexes here count article rows, not list positions.
		List<String> out = new ArrayList<String>();
		for (int p = 0; p < list.getCount(); p++) {
			if (list.getItemAtPosition(p) instanceof ArticleItemRespEntity) {
				out.add(((ArticleItemRespEntity) list.getItemAtPosition(p)).getTitle());
			}
		}
		return out;
	}

	/** Scrolls the row with the title into view and returns it. */
	private static View row(ListView list, String title) {
		// indexOf gives -1 for a missing title: with 1 header, a title at index 2 is position 3,
		// and a missing one is 0, which is below the header count, so the assertion fails.
		int p = titles(list).indexOf(title) + list.getHeaderViewsCount();
		assertTrue(title, p >= list.getHeaderViewsCount());
		// setSelection scrolls an off-screen row into view, and 200 ms lets the list lay it out.
		if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition()) {
			list.setSelection(p);
			AppDriver.run(200);
		}
		// Rows are recycled, so the child index is relative to the first visible position.
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	/** Taps the row with the title, as a finger would. */
	private static void tapRow(ListView list, String title) {
		View row = row(list, title);
		// The position is read back from the view itself, so the click gets the matching position
		// and id.
		int p = list.getPositionForView(row);
		list.performItemClick(row, p, list.getItemIdAtPosition(p));
	}

	/**
	 * The title view's current text color, read from the row after it is scrolled into view.
	 */
	private static int titleColor(ListView list, String title) {
		return ((TextView) row(list, title).findViewById(R.id.txv_article_title)).getCurrentTextColor();
	}

	/** Swipes the list up (to its footer) until the condition holds. */
	private static void pullUpUntil(ListView list, java.util.function.BooleanSupplier condition) {
		// At most 8 drags, each followed by up to 1500 ms of waiting; the condition is checked
		// before the first, so nothing is dragged when it already holds.
		for (int i = 0; i < 8 && !condition.getAsBoolean(); i++) {
			AppDriver.drag(list, 100, 400, 100, 50);
			AppDriver.runUntil(condition, 1500);
		}
		// On failure the message lists the list's texts, showing what was loaded instead.
		assertTrue(AppDriver.texts(list).toString(), condition.getAsBoolean());
	}

	private static View chip(ViewGroup chips, String word) {
		for (int i = 0; i < chips.getChildCount(); i++) {
			// A chip matches when any text inside it contains the word; the inner txv_hot_word
			// view is returned.
			if (AppDriver.texts(chips.getChildAt(i)).contains(word)) {
				return chips.getChildAt(i).findViewById(R.id.txv_hot_word);
			}
		}
		throw new AssertionError("no chip " + word);
	}

	/**
	 * The cast is unchecked, so a wrong type fails only at the caller's assignment, with
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Activity a, int id) {
		return (T) a.findViewById(id);
	}

	private static Bundle args(Intent detail) {
		// Detail intents carry their fragment arguments as a bundle under KEY_FRAGMENT_ARGUMENTS.
		return detail.getBundleExtra("KEY_FRAGMENT_ARGUMENTS");
	}

	private static String dialogText() {
		// The latest dialog is the one the last operate raised; its txv_operate_result holds the
		// shown text.
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.txv_operate_result)).getText().toString();
	}
}
