/*
 * Robolectric tests for launching the app: the splash with its stored ad settings and cover, home
 * start-up on the top channel, stored and fetched remote config, both sliding menus with channel
 * badges and the activity banner, the detail container, exit by double back, and push
 * notifications. setUp only starts ApiServer; each test builds its own LoadingActivity or
 * HomeActivity through Robolectric controllers. Results are read from the default
 * SharedPreferences, FinalDb tables, started intents and posted notifications. Helpers find the
 * menu fragments by tag and channel rows by their name text.
 */
package com.renrelix.android.topent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.helper.ResponseListener;
import com.renrelix.android.topent.activity.DetailFragmentActivity;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.activity.LoadingActivity;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.cache.ReadArticleCacheEntity;
import com.renrelix.android.topent.entity.cache.RemoteConfigCacheEntity;
import com.renrelix.android.topent.fragment.ActivityWebFragment;
import com.renrelix.android.topent.fragment.HomePageFragment;
import com.renrelix.android.topent.fragment.MessagesListFragment;
import com.renrelix.android.topent.fragment.MoreProductFragment;
import com.renrelix.android.topent.fragment.SettingFragment;
import com.renrelix.android.topent.fragment.UserBlockLoginedFragment;
import com.renrelix.android.topent.fragment.UserBlockToLoginFragment;
import com.renrelix.android.topent.fragment.UserToLoginFragment;
import com.renrelix.android.topent.fragment.WebCommonFragment;
import com.renrelix.android.topent.fragment.WebNavigationFragment;
import com.renrelix.android.topent.fragment.WordsListFragment;
import com.renrelix.android.topent.helper.CacheHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.RemoteConfigHelper;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Issue 6: splash, home start-up, remote config, side menus, detail container, exit and push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

	/**
	 * The ad link that the server's splash settings carry; the splash stores it under
	 * KEY_LOADING_AD_URL.
	 */
	private static final String AD_URL = "http://app.example/activity/list.aspx?type=2";

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	// ---- job 1: splash ----
	@Test
	public void splashStoresTheAdOpensItOnTapAndHandsOverToHome() {
		// Taken before create so the assertion below measures how long the splash stayed up.
		long start = System.currentTimeMillis();
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).create();
		LoadingActivity splash = controller.get();
		// a tap before the ad settings have arrived does nothing
		content(splash).performClick();
		assertNull(AppDriver.nextStarted());
		// Bringing the splash up sends the request for its ad settings.
		controller.start().resume().visible();
		assertTrue(AppDriver.runUntil(() -> AD_URL.equals(prefs().getString("KEY_LOADING_AD_URL", "")), 15000));
		// The stored type 2 and time 3 come from that reply.
		assertEquals(2, prefs().getInt("KEY_LOADING_AD_TYPE", 0));
		assertEquals(3, prefs().getInt("KEY_LOADING_TIME", 0));
		AppDriver.screenshot(splash, "h6-01-splash");
		content(splash).performClick();
		// Type 2 opens the ad inside the app through WebNavigationFragment; type 1 in the next
		// test opens a browser instead.
		Intent ad = AppDriver.nextStarted();
		assertEquals(WebNavigationFragment.class.getName(), ad.getStringExtra("KEY_FRAGMENT_NAME"));
		assertEquals(AD_URL, url(ad));
		assertTrue(AppDriver.followNext(25000) instanceof HomeActivity);
		// nothing was stored when the splash started, so it showed for the default 2 s
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashKeepsAdSettingsWhileTheDateIsUnchangedAndTypeOneOpensABrowser() {
		// Stored settings with type 1 are in place before the splash starts, so the first tap
		// already uses them.
		prefs().edit().putString("KEY_LOADING_PIC_UPDATETIME", "2025-06-18 06:00:00")
				.putString("KEY_LOADING_AD_URL", "http://app.example/web/rank.html").putInt("KEY_LOADING_AD_TYPE", 1).commit();
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		content(splash).performClick();
		Intent browser = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.example/web/rank.html", browser.getDataString());
		assertTrue(AppDriver.followNext(25000) instanceof HomeActivity);
		// the reply (same date) has come by now and changed nothing
		assertEquals(1, prefs().getInt("KEY_LOADING_AD_TYPE", 0));
		assertFalse(prefs().getBoolean("KEY_LOADING_IS_UPDATETIME_CHANGED", false));
	}

	// ---- job 2: home start-up ----
	@Test
	public void homeStartsOnTheTopChannelWithTheAvatarMenu() {
		HomeActivity home = home();
		AppDriver.run(2000);
		Fragment top = home.getSupportFragmentManager().findFragmentByTag("appent_top");
		assertTrue(top instanceof HomePageFragment);
		// The top channel's view sits in the frl_home container.
		assertEquals(R.id.frl_home, ((View) top.getView().getParent()).getId());
		assertTrue(top.isVisible());
		assertTrue(home.getWindow().getDecorView().findViewById(R.id.imv_home_user_avatar).isShown());
		assertTrue(AppDriver.texts(top.getView()).contains("暑期档片单出炉 二十部新片扎堆上映"));
		AppDriver.screenshot(home, "h6-02-home");
	}

	// ---- job 3: remote config ----
	@Test
	public void storedConfigIsReadFirstAndTheFetchedOneIsKeptWithItsResourcePack() {
		// Stores a made-up config before HomeActivity starts, so the start-up reads it before any
		// reply.
		FinalDb db = FinalDb.create(AppDriver.context());
		RemoteConfigCacheEntity stored = new RemoteConfigCacheEntity();
		stored.setContent(config());
		db.save(stored);
		HomeActivity home = home();
		// the left menu's greeting comes from the stored config (same words at every hour)
		assertTrue(AppDriver.texts(leftMenu(home).getView()).contains("缓存问候,"));
		// Waits until the fetched config, whose version differs from the stored t1, has been
		// saved; the count of one that follows shows it replaced the stored row.
		assertTrue(AppDriver.runUntil(() -> db.findAll(RemoteConfigCacheEntity.class).stream()
				.anyMatch(c -> c.getContent().contains("\"version\":\"20250618-")), 20000));
		assertEquals(1, db.findAll(RemoteConfigCacheEntity.class).size());
		// The fetched config lists two offline channels where the stored one had only one.
		assertEquals(2, RemoteConfigHelper.getOfflineChannels().size());
		File base = AppDriver.context().getFilesDir();
		// The bgimg resource pack named in the config is downloaded and unpacked into the files
		// folder.
		assertTrue(AppDriver.runUntil(() -> new File(base, "bgimg/morning.jpg").length() > 0
				&& new File(base, "bgimg/night.jpg").length() > 0, 20000));
		home.findViewById(R.id.imb_left_menu).performClick();
		// Once the pack is there, opening the left menu gives it a bitmap background.
		assertTrue(leftMenu(home).getView().getBackground() instanceof BitmapDrawable);
		AppDriver.screenshot(home, "h6-03-config-left-menu");
	}

	// ---- job 4: new splash cover ----
	@Test
	public void changedCoverIsDownloadedAndShownAtTheNextLaunch() {
		// The first launch downloads the new cover while it hands over to home.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AppDriver.followNext(25000);
		File cover = new File(AppDriver.context().getFilesDir(), "cover.jpg");
		assertTrue(AppDriver.runUntil(() -> cover.length() > 0, 15000));
		// The changed-date flag is cleared once the cover has been stored.
		assertFalse(prefs().getBoolean("KEY_LOADING_IS_UPDATETIME_CHANGED", true));
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The second launch shows the stored cover, which is 360 px wide.
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) content(splash)).getDrawable();
		assertEquals(360, shown.getBitmap().getWidth());
		AppDriver.screenshot(splash, "h6-04-new-cover");
		assertTrue(AppDriver.followNext(25000) instanceof HomeActivity);
	}

	// ---- job 5: left menu channels ----
	@Test
	public void leftMenuListsChannelsAndSwitchesTheContent() {
		HomeActivity home = home();
		AppDriver.run(2000);
		home.findViewById(R.id.imb_left_menu).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		ListView list = channelList(home);
		AppDriver.run(500);
		String greeting = RemoteConfigHelper.getRegardWord();
		// Only the part after the first comma is shown, e.g. "a,b" shows "b"; with no comma
		// indexOf gives -1 and the whole greeting is kept.
		assertTrue(AppDriver.texts(list).contains(greeting.substring(greeting.indexOf(",") + 1)));
		AppDriver.screenshot(home, "h6-05-left-menu");
		clickChannel(list, "段子");
		// Picking a channel closes the menu.
		assertFalse(home.getSlidingMenu().isMenuShowing());
		AppDriver.run(2000);
		Fragment words = home.getSupportFragmentManager().findFragmentByTag("appent_words");
		assertTrue(words instanceof WordsListFragment && words.isVisible());
		// The earlier channel is hidden, not removed.
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("appent_top").isHidden());
		AppDriver.screenshot(home, "h6-05-words");
		home.showMenu();
		clickChannel(list, "人气榜");
		AppDriver.run(300);
		Fragment web = home.getSupportFragmentManager().findFragmentByTag("appent_rank");
		// A channel whose content is a web page opens WebNavigationFragment with the page URL in
		// its arguments.
		assertTrue(web instanceof WebNavigationFragment);
		assertEquals("http://app.example/web/rank.html", web.getArguments().getString("KEY_WEB_DETAIL_URL"));
	}

	@Test
	public void badgeShowsOnlyOnChannelsHoldingTheNewestArticleAndATapOnTheHeaderDoesNothing() {
		// A last-update time is stored first; badges count articles newer than it.
		prefs().edit().putString("KEY_UDATE_LEFT_SLIDING", "2025-06-18 00:00:00").commit();
		ActivityController<HomeActivity> controller = controller().setup();
		HomeActivity home = controller.get();
		ListView list = channelList(home);
		// the first reply counts the articles after the stored time; 101 (09:30, top and weekhot) is the newest,
		// reviewed/pictures/words have newer articles too but no badge (an open asks again with the new time)
		assertTrue(AppDriver.runUntil(() -> badge(list, "头条") != null, 15000));
		assertEquals("2", badge(list, "头条"));
		assertEquals("1", badge(list, "一周热点"));
		assertNull(badge(list, "囧图"));
		// a tap on the header (greeting, banner) picks no channel
		list.performItemClick(null, 0, 0);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("appent_top").isVisible());
		assertFalse(home.getSlidingMenu().isMenuShowing());
		controller.pause().stop().destroy();
		// Destroying the home screen stores the newest article time seen, so the next launch
		// counts from there.
		assertEquals("2025-06-18 09:30:00", prefs().getString("KEY_UDATE_LEFT_SLIDING", ""));
	}

	// ---- job 6: left menu activity banner ----
	@Test
	public void bannerShowsTheActivitiesOpensOneAndIsCached() {
		ActivityController<HomeActivity> controller = controller().setup();
		HomeActivity home = controller.get();
		home.showMenu();
		ViewPager pager = banner(home);
		ViewGroup indicators = (ViewGroup) leftMenu(home).getView().findViewById(R.id.lin_vip_indicator);
		// Three indicators means three banner items have been bound.
		assertTrue(AppDriver.runUntil(() -> indicators.getChildCount() == 3, 15000));
		AppDriver.screenshot(home, "h6-06-banner");
		page(pager, 0).performClick();
		Intent opened = AppDriver.nextStarted();
		assertEquals(ActivityWebFragment.class.getName(), opened.getStringExtra("KEY_FRAGMENT_NAME"));
		assertEquals("http://app.example/activity/list.aspx?type=1", url(opened));
		controller.pause().stop().destroy();
		// The banner list is written to the CACHE_AD_ACTIVITY cache by the time the activity is
		// destroyed.
		assertTrue(CacheHelper.obtainChannelCommonList(FinalDb.create(home), "CACHE_AD_ACTIVITY").contains("签名照拍卖"));
	}

	@Test
	public void cachedBannerShowsFirstAndOpensByType() {
		// Three cached banners with types 0, 1 and 7.
		CacheHelper.cacheChannelCommonList(FinalDb.create(AppDriver.context()), "CACHE_AD_ACTIVITY",
				"[{\"image\":\"http://app.example/files/banner3.jpg\",\"url\":\"http://app.example/web/rank.html\",\"type\":0},"
						+ "{\"image\":\"http://app.example/files/banner1.jpg\",\"url\":\"http://app.example/files/fm.wav\",\"type\":1},"
						+ "{\"image\":\"http://app.example/files/banner2.jpg\",\"url\":\"http://app.example/x\",\"type\":7}]");
		// created and started only: the cached banner is in place before any reply can arrive
		ViewPager pager = banner(controller().create().start().get());
		// Type 0 opens in WebNavigationFragment, type 1 opens its URL with ACTION_VIEW, and the
		// unknown type 7 starts nothing.
		page(pager, 0).performClick();
		assertEquals(WebNavigationFragment.class.getName(), AppDriver.nextStarted().getStringExtra("KEY_FRAGMENT_NAME"));
		page(pager, 1).performClick();
		Intent download = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app.example/files/fm.wav", download.getDataString());
		page(pager, 2).performClick();
		assertNull(AppDriver.nextStarted());
	}

	// ---- job 7: right menu ----
	@Test
	public void rightMenuShowsTheLoginBlockThenTheUserAfterLogin() {
		HomeActivity home = home();
		AppDriver.run(500);
		// Tapping the avatar opens the right sliding menu.
		home.getWindow().getDecorView().findViewById(R.id.imv_home_user_avatar).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		Fragment right = rightMenu(home);
		assertTrue(userBlock(right) instanceof UserBlockToLoginFragment);
		// an empty answer puts no error overlay over a block that has none
		assertTrue(((BaseFragment) userBlock(right)).isResponseError(""));
		assertNull(userBlock(right).getView().findViewById(R.id.rel_global_error));
		AppDriver.screenshot(home, "h6-07-right-menu");
		right.getView().findViewById(R.id.btn_user_to_login).performClick();
		Intent toLogin = AppDriver.nextStarted();
		assertEquals(UserToLoginFragment.class.getName(), toLogin.getStringExtra("KEY_FRAGMENT_NAME"));
		// Launches the login screen from that intent; its sina button logs in against ApiServer.
		Activity login = AppDriver.launch(toLogin);
		login.findViewById(R.id.txv_login_sina).performClick();
		// After login the user block is replaced by the logged-in fragment, which then fills in
		// the current time.
		assertTrue(AppDriver.runUntil(() -> userBlock(right) instanceof UserBlockLoginedFragment, 20000));
		TextView today = (TextView) right.getView().findViewById(R.id.txv_current_time);
		assertTrue(AppDriver.runUntil(() -> today.getText().length() > 0, 15000));
		AppDriver.screenshot(home, "h6-07-right-menu-logged-in");
	}

	@Test
	public void rightMenuItemsOpenTheirScreens() {
		HomeActivity home = home();
		home.showSecondaryMenu();
		View menu = rightMenu(home).getView();
		// Each of these menu entries starts DetailFragmentActivity naming its fragment;
		// clickAndGetFragment waits before every click.
		assertEquals(SettingFragment.class.getName(), clickAndGetFragment(menu, R.id.txv_setting));
		assertEquals(MoreProductFragment.class.getName(), clickAndGetFragment(menu, R.id.txv_more_product));
		assertEquals(MessagesListFragment.class.getName(), clickAndGetFragment(menu, R.id.imv_messages));
		menu.findViewById(R.id.txv_feed_back).performClick();
		Intent feedback = AppDriver.nextStarted();
		assertEquals(WebCommonFragment.class.getName(), feedback.getStringExtra("KEY_FRAGMENT_NAME"));
		assertEquals("http://app.example/FeedBackNew.aspx", url(feedback));
		// The same wait clickAndGetFragment uses comes before the rate click.
		AppDriver.run(1100);
		menu.findViewById(R.id.txv_come_on).performClick();
		assertEquals("market://details?id=com.renrelix.android.topent", AppDriver.nextStarted().getDataString());
	}

	// ---- job 8: detail container ----
	@Test
	public void detailContainerHostsTheFragmentShowsTheHelpOnceAndBackStaysOffHome() {
		HomeActivity home = home();
		// Opens DetailFragmentActivity hosting SettingFragment, as the menu entries do.
		ProjectHelper.switchToDetailActivity(home, SettingFragment.class.getName(), null);
		DetailFragmentActivity detail = AppDriver.launch(AppDriver.nextStarted());
		assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.frl_detail) instanceof SettingFragment);
		// The first open shows a help dialog over the page.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		AppDriver.screenshot(detail, "h6-08-detail-help");
		((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(help.isShowing());
		ProjectHelper.switchToDetailActivity(home, SettingFragment.class.getName(), null);
		AppDriver.launch(AppDriver.nextStarted());
		// The second open shows no new help: the latest dialog is still the first one.
		assertEquals(help, ShadowDialog.getLatestDialog());
		// On a detail opened from home the swipe only finishes it and starts nothing.
		AppDriver.drag(detail.getWindow().getDecorView(), 30, 200, 250, 200); // a right swipe
		assertTrue(detail.isFinishing());
		assertNull(AppDriver.nextStarted());
	}

	// ---- job 9: exit ----
	@Test
	public void backTwiceWithinTwoSecondsExitsAndKeepsTheReadArticles() throws Exception {
		HomeActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.lsv_home_page);
		assertTrue(AppDriver.runUntil(() -> AppDriver.texts(list).contains("科幻新片《星海回声》发布终极预告"), 20000));
		// Clicks the row that shows the article, passing its adapter position rather than its
		// child index.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.texts(list.getChildAt(i)).contains("科幻新片《星海回声》发布终极预告")) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
		Activity detail = AppDriver.launch(AppDriver.nextStarted());
		assertTrue(AppDriver.runUntil(() -> articleShown(detail), 20000));
		// The first back only shows the toast.
		home.onBackPressed();
		assertEquals(home.getString(R.string.hint_double_click_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// Waiting 2100 ms lets the first back expire, so the next one again counts as a first.
		Thread.sleep(2100);
		home.onBackPressed();
		assertFalse(home.isFinishing());
		boolean[] answered = new boolean[1];
		// A request sent just before exit; its listener sets the flag on either answer.
		RequestHelper.post(new RequestEntity.Builder().setGact(101).setUrl(ProjectData.getApiUrl(101)).getRequestEntity(), new ResponseListener() {
			public boolean onResponseSuccess(int gact, String response, Object... extras) {
				return answered[0] = true;
			}

			public boolean onResponseError(int gact, String response, VolleyError error, Object... extras) {
				return answered[0] = true;
			}
		});
		// The second back within the window finishes the home screen.
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// the request still on its way is cancelled
		AppDriver.run(1000);
		// No answer reached the listener, so the request was cancelled on exit.
		assertFalse(answered[0]);
		List<ReadArticleCacheEntity> read = FinalDb.create(home).findAll(ReadArticleCacheEntity.class);
		// Wrapping the id list in commas makes ",102," match a whole id only, e.g. "1102,3" does
		// not; the test reads the first stored row.
		assertTrue(("," + read.get(0).getArticleIds() + ",").contains(",102,"));
	}

	// ---- job 57: push ----
	@Test
	public void pushPostsANotificationThatOpensTheArticleAndBackGoesHome() {
		Intent tap = pushTap("{\"tp\":0,\"articleid\":102,\"webTitle\":\"独家新闻\"}");
		// This is the first notification on the manager, the one the push just posted.
		Notification n = shadowOf(AppDriver.notifications()).getAllNotifications().get(0);
		assertEquals("独家新闻", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("预告片曝光", n.extras.getString(Notification.EXTRA_TEXT));
		Activity detail = AppDriver.launch(tap);
		assertTrue(AppDriver.runUntil(() -> articleShown(detail), 20000));
		AppDriver.screenshot(detail, "h6-57-push-article");
		AppDriver.drag(detail.getWindow().getDecorView(), 30, 200, 250, 200); // a right swipe
		// A detail opened from a push is not closed by the swipe; back starts HomeActivity
		// instead.
		assertFalse(detail.isFinishing());
		detail.onBackPressed();
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void pushTypesPickTheirIntentAndUnknownOrDisabledPushesAreHandled() {
		// tp 1 opens the URL in WebNavigationFragment with KEY_IS_SWITCH_TO_MAIN set; tp 2 and tp
		// 3 open their URL as the intent data.
		Intent web = pushTap("{\"tp\":1,\"webUrl\":\"http://app.example/web/rank.html\"}");
		assertEquals(WebNavigationFragment.class.getName(), web.getStringExtra("KEY_FRAGMENT_NAME"));
		assertTrue(web.getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getBoolean("KEY_IS_SWITCH_TO_MAIN"));
		assertEquals("market://details?id=x", pushTap("{\"tp\":2,\"appUrl\":\"market://details?id=x\"}").getDataString());
		assertEquals("http://app.example/a", pushTap("{\"tp\":3,\"webUrl\":\"http://app.example/a\"}").getDataString());
		// tp 0 without an article id, and text that is not JSON, both open HomeActivity.
		assertEquals(HomeActivity.class.getName(), pushTap("{\"tp\":0}").getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(), pushTap("not json").getComponent().getClassName());
		int before = shadowOf(AppDriver.notifications()).size();
		// An unknown tp still posts a notification, but one with no content intent.
		assertNull(pushTap("{\"tp\":9}"));
		assertEquals(before + 1, shadowOf(AppDriver.notifications()).size());
		// With push turned off in the preferences, a push posts nothing.
		prefs().edit().putBoolean("KEY_PUSH_IS_ENABLE", false).commit();
		AppDriver.sendPush("{\"tp\":3,\"webUrl\":\"http://app.example/a\"}");
		assertEquals(before + 1, shadowOf(AppDriver.notifications()).size());
	}

	// ---- helpers ----

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppDriver.context());
	}

	private static String url(Intent detail) {
		return detail.getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getString("KEY_WEB_DETAIL_URL");
	}

	/**
	 * The first child of android.R.id.content, the root of the activity's own layout.
	 */
	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Opens the home screen as the splash does. */
	private static HomeActivity home() {
		return controller().setup().get();
	}

	private static ActivityController<HomeActivity> controller() {
		// An explicit intent for HomeActivity, as the splash starts it.
		return Robolectric.buildActivity(HomeActivity.class, new Intent(AppDriver.context(), HomeActivity.class));
	}

	private static Fragment leftMenu(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentByTag("TAG_LEFT_SLIDING_MENU");
	}

	private static Fragment rightMenu(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentByTag("TAG_RIGHT_SLIDING_MENU");
	}

	private static Fragment userBlock(Fragment right) {
		return right.getChildFragmentManager().findFragmentById(R.id.frl_user_block);
	}

	private static ListView channelList(HomeActivity home) {
		return (ListView) leftMenu(home).getView().findViewById(R.id.lsv_common_pull);
	}

	private static ViewPager banner(HomeActivity home) {
		return (ViewPager) leftMenu(home).getView().findViewById(R.id.vip_left_sliding_ad);
	}

	/**
	 * Looks only at child views, so a row scrolled out of view is not found; a missing name fails
	 * the test.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.txv_sliding_channel_name);
			if (t != null && name.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no channel " + name);
	}

	/**
	 * getPositionForView counts header rows, giving the adapter position the item click needs.
	 */
	private static void clickChannel(ListView list, String name) {
		View row = row(list, name);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/**
	 * A badge counts only when VISIBLE, so GONE and INVISIBLE both read as none.
	 */
	private static String badge(ListView list, String name) {
		TextView t = (TextView) row(list, name).findViewById(R.id.txv_sliding_channel_updatenum);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/**
	 * Gets the page straight from the adapter without scrolling the pager; the cast needs the
	 * adapter to return a View.
	 */
	private static View page(ViewPager pager, int index) {
		return (View) pager.getAdapter().instantiateItem(pager, index);
	}

	private static String clickAndGetFragment(View menu, int id) {
		AppDriver.run(1100);
		menu.findViewById(id).performClick();
		return AppDriver.nextStarted().getStringExtra("KEY_FRAGMENT_NAME");
	}

	/** Sends a push as JPush does and returns the intent its new notification opens (null when none). */
	private static Intent pushTap(String extra) {
		// A snapshot taken first so the new notification can be told apart from older ones.
		List<Notification> before = shadowOf(AppDriver.notifications()).getAllNotifications();
		AppDriver.sendPush(extra);
		for (Notification n : shadowOf(AppDriver.notifications()).getAllNotifications()) {
			if (!before.contains(n)) {
				// The new notification's PendingIntent is read back as the intent it would start;
				// with no content intent the result is null.
				return n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		throw new AssertionError("no notification");
	}

	/** The article's page was built from its loaded detail and put in the WebView (the template path is kept
	 * in a static, so after another test it is not under this test's files folder). */
	private static boolean articleShown(Activity detail) {
		// Null until the WebView has loaded anything.
		String url = shadowOf((WebView) detail.findViewById(R.id.web_article_detail)).getLastLoadedUrl();
		return url != null && url.endsWith("article.html");
	}

	/** A made-up stored config: its own greeting at every hour and a bgimg pack on the server. */
	private static String config() {
		// Six copies joined by !@#, the same separator the updateWords entries use.
		String regard = String.join("!@#", Collections.nCopies(6, "缓存问候,来自本地"));
		// The stored config names one offline channel and a bgimg pack at version t1; the fetched
		// one must replace both.
		return "{\"version\":\"t1\",\"offline\":[{\"chName\":\"囧图\",\"channel\":\"appent_pictures\",\"count\":3}],"
				+ "\"resupdate\":{\"version\":\"t1\",\"update\":[{\"resName\":\"bgimg\",\"update\":\"t1\","
				+ "\"downloadUrl\":\"http://app.example/files/bgimg.zip\"}]},"
				+ "\"config\":{\"regardWords\":\"" + regard + "\",\"updateWords\":\"有%d条!@#没有!@#夜里%d条!@#夜里没有\"}}";
	}
}
