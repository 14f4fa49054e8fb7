/*
 * Robolectric tests that drive HomeActivity through the right menu's settings, about,
 * more-products, feedback and rate entries, the offline download service and its cache reads, the
 * article share sheet and in-app web pages. Every test starts the local ApiServer through
 * AppDriver, logs out the getTencentInstance user and builds a fresh HomeActivity, so each one
 * begins signed out on the home screen. tearDown puts ApiServer back up because several tests mark
 * it down. Screens are reached by clicking a view and following the activity it starts. The
 * private helpers find views by type, start the offline service by hand and save screenshots.
 */
package com.renrelix.android.topent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;


import com.android.volley.NetworkDispatcher;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.callback.ActivityInfoCallBackImpl;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.entity.cache.ArticleDetailCacheEntity;
import com.renrelix.android.topent.entity.cache.ArticleItemCacheEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.fragment.UserToLoginFragment;
import com.renrelix.android.topent.fragment.WebNavigationFragment;
import com.renrelix.android.topent.helper.CacheHelper;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.RemoteConfigHelper;
import com.renrelix.android.topent.helper.WebImageHelper;
import com.renrelix.android.topent.helper.WebTemplateHelper;
import com.renrelix.android.topent.service.OfflineService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ApiServer;

/** Issue 11: settings, about, more products, feedback, rate, offline download and read-through, share, web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

	/**
	 * Home screen built anew in setUp; tests click its menu views, pass it as the context for
	 * opening details, and read started intents and services from its Application shadow.
	 */
	private HomeActivity mHome;

	/**
	 * Logout comes before the activity is built, so the settings page starts with unbound accounts
	 * and the tencent share has to ask for login.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		CurrentUser.getTencentInstance().logout(AppDriver.context());
		mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Gives the new home screen time to run its start-up work before any test clicks it.
		AppDriver.run(1000);
	}

	/**
	 * The offline, cache and share tests set ApiServer down; resetting it here keeps the next test
	 * from starting against a server that answers nothing, even after a failed assertion.
	 */
	@After
	public void tearDown() throws Exception {
		ApiServer.setDown(false);
	}


	// ---- jobs 48-54: settings and the right menu ----

	@Test
	public void pushSwitchStoresTheSettingAndStopsOrResumesPush() {
		Activity settings = openFromRightMenu(R.id.txv_setting);
		shot(settings.getWindow().getDecorView(), "h11-48-settings");
		CheckBox push = (CheckBox) settings.findViewById(R.id.btn_push_switcher);
		// Push is on by default: the switch starts checked.
		assertTrue(push.isChecked());
		push.performClick();
		// The read falls back to true, so this passes only if the click actually stored false.
		assertFalse(PreferencesHelper.getInstance().getBoolean("KEY_PUSH_IS_ENABLE", true));
		// Counts the notifications so the push sent next can be shown to add none while push is
		// off.
		int before = shadowOf(AppDriver.notifications()).size();
		AppDriver.sendPush("{\"tp\":3,\"webUrl\":\"http://app.example/a\"}");
		assertEquals(before, shadowOf(AppDriver.notifications()).size());
		// the stored choice is shown next time
		Activity again = openFromRightMenu(R.id.txv_setting);
		assertFalse(((CheckBox) again.findViewById(R.id.btn_push_switcher)).isChecked());
		again.findViewById(R.id.btn_push_switcher).performClick();
		// The fallback here is false, so this passes only if the second click stored true.
		assertTrue(PreferencesHelper.getInstance().getBoolean("KEY_PUSH_IS_ENABLE", false));
		AppDriver.sendPush("{\"tp\":3,\"webUrl\":\"http://app.example/a\"}");
		// With push back on, the same tp 3 message adds exactly one notification.
		assertEquals(before + 1, shadowOf(AppDriver.notifications()).size());
	}

	@Test
	public void bindAndUnbindSinaAndTencentAccounts() {
		Activity settings = openFromRightMenu(R.id.txv_setting);
		TextView sina = (TextView) settings.findViewById(R.id.btn_bind_sina);
		TextView tencent = (TextView) settings.findViewById(R.id.btn_bind_tencent);
		TextView nick = (TextView) settings.findViewById(R.id.txv_sina_username);
		String bind = settings.getString(R.string.btn_bind), unbind = settings.getString(R.string.btn_unbind);
		assertEquals(bind, sina.getText().toString());
		// Both clicks bind; the run that follows lets the answers arrive before the labels and the
		// nickname are read.
		sina.performClick();
		tencent.performClick();
		AppDriver.run(300);
		assertEquals(unbind, sina.getText().toString());
		assertEquals("微博娱乐迷", nick.getText().toString());
		assertEquals(unbind, tencent.getText().toString());
		shot(settings.getWindow().getDecorView(), "h11-49-bound");
		// A click on a bound account unbinds it, which also empties the nickname text.
		sina.performClick();
		tencent.performClick();
		assertEquals(bind, sina.getText().toString());
		assertEquals("", nick.getText().toString());
		assertEquals(bind, tencent.getText().toString());
	}

	@Test
	public void clearCacheAsksThenClearsAndShowsWhatIsLeft() throws Exception {
		// Writes 4096 zero bytes under the cache folder's webimage directory so the size shown on
		// the settings page cannot be zero when it opens.
		File junk = new File(mHome.getCacheDir(), "webimage/junk.jpg");
		junk.getParentFile().mkdirs();
		Files.write(junk.toPath(), new byte[4096]);
		Activity settings = openFromRightMenu(R.id.txv_setting);
		TextView size = (TextView) settings.findViewById(R.id.txv_setting_cachesize);
		assertFalse("0 B".equals(size.getText().toString()));
		settings.findViewById(R.id.rel_setting_other_clear).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.dialog_message_clear_cache), shadowOf(confirm).getMessage().toString());
		// Only the positive button clears; the test then waits for the done message among the
		// dialog texts.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.runUntil(() -> AppDriver.dialogTexts().contains("缓存已清除"), 3000));
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "h11-50-cleared");
		assertFalse(junk.exists());
		// The label must equal a fresh getCacheSize reading, so the page has to refresh it after
		// clearing, not just delete the file.
		assertEquals(CacheHelper.getCacheSize(settings), size.getText().toString());
	}

	@Test
	public void aboutUsShowsTheVersionName() {
		Activity settings = openFromRightMenu(R.id.txv_setting);
		settings.findViewById(R.id.rel_setting_other_about).performClick();
		Activity about = AppDriver.followNext(3000);
		shot(about.getWindow().getDecorView(), "h11-51-about");
		// The label prefix and the app's version name form this text; the feedback test finds the
		// same version in its request header.
		assertEquals("版本：1.0.0", ((TextView) about.findViewById(R.id.txv_app_version)).getText().toString());
	}

	@Test
	public void moreProductsListsTheAppsAndDownloadOpensTheirUrl() {
		Activity more = openFromRightMenu(R.id.txv_more_product);
		// The known product name appearing means the list reply has been bound; the extra run lets
		// remaining work settle before the screenshot.
		assertTrue(AppDriver.runUntil(() -> AppDriver.texts(more).contains("追剧日历"), 5000));
		AppDriver.run(500);
		shot(more.getWindow().getDecorView(), "h11-52-more");
		ListView list = find(more.getWindow().getDecorView(), ListView.class);
		// getChildAt counts header rows too, so the index after getHeaderViewsCount is the first
		// product row.
		View first = list.getChildAt(list.getHeaderViewsCount());
		TextView name = (TextView) first.findViewById(R.id.txv_product_name);
		assertEquals("影讯助手", name.getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable, which the product name must
		// carry.
		assertNotNull(name.getCompoundDrawables()[2]);
		first.findViewById(R.id.imb_product_download).performClick();
		Intent view = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.example/files/video.m3u8", view.getDataString());
	}

	@Test
	public void feedbackOpensTheFeedbackPage() {
		Activity feedback = openFromRightMenu(R.id.txv_feed_back);
		WebView web = find(feedback.getWindow().getDecorView(), WebView.class);
		assertEquals("http://app.example/FeedBackNew.aspx", shadowOf(web).getLastLoadedUrl());
		// The app sends its own User-Agent1 header with the version in it.
		assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("User-Agent1").contains("ver=1.0.0"));
		assertEquals("意见反馈", ((android.support.v7.app.ActionBarActivity) feedback).getSupportActionBar().getTitle());
		// the page fails to load: the error shows; a tap on it loads the page again
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no network", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(feedback.findViewById(R.id.rel_global_error).isShown());
		// The error overlay is found by its GlobalView tag; its click starts the reload, and the
		// next started and finished pair plays a load that succeeds.
		feedback.getWindow().getDecorView().findViewWithTag("GlobalView").performClick();
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		// the page finishes loading: the loading overlay goes
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(AppDriver.texts(feedback).contains("正在加载…"));
		assertFalse(feedback.findViewById(R.id.rel_global_error).isShown());
		shot(feedback.getWindow().getDecorView(), "h11-53-feedback");
	}

	@Test
	public void rateOpensTheMarketAndIsQuietWithoutOne() {
		mHome.findViewById(R.id.txv_come_on).performClick();
		Intent market = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.renrelix.android.topent", market.getDataString());
		// no market app answers: the click is caught and nothing starts
		shadowOf(mHome.getApplication()).checkActivities(true);
		mHome.findViewById(R.id.txv_come_on).performClick();
		assertNull(AppDriver.nextStarted());
	}

	// ---- jobs 55, 56: offline download and read-through ----

	@Test
	public void offlineDownloadStoresEachChannelAndReportsProgress() {
		// Counts Volley NetworkDispatcher threads among all live threads via getAllStackTraces;
		// the count after the run is compared with this one.
		LongSupplier dispatchers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
		long before = dispatchers.getAsLong();
		Set<String> seen = runOffline();
		assertEquals(before, dispatchers.getAsLong()); // the end cancels on the app's queue and starts none
		// The progress line names the channel being stored, so seeing both names shows the service
		// went through every configured channel.
		assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("正在离线 头条")));
		assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("正在离线 囧图")));
		assertTrue(ShadowToast.showedToast("离线下载完成"));
		// Each of these articles must be in both the item store and the detail store.
		for (String id : new String[] {"101", "110", "203"}) {
			assertTrue(id, OfflineHelper.isExistInArticleItemDb(id) && OfflineHelper.isExistInArticleDetailDb(id));
		}
		// Pictures referenced by the stored articles are saved to WebImageHelper's cache path too.
		assertTrue(new File(WebImageHelper.getImageCachePath("http://app.example/files/pic2.jpg")).exists());
	}

	@Test
	public void offlineGoesOnPastAChannelThatIsAlreadyDownloaded() {
		// Storing the whole first channel ahead of the run checks that finding it already stored
		// does not end the download: the second channel must still run and store 203.
		for (int id : new int[] {101, 102, 103, 104, 105, 106, 107, 110}) { // 头条 from an earlier run
			OfflineHelper.saveToArticleItemDb(new ArticleItemCacheEntity(id, "{\"id\":" + id + "}"));
			OfflineHelper.saveToArticleDetailDb(new ArticleDetailCacheEntity(id, "{}"));
		}
		assertTrue(runOffline().stream().anyMatch(s -> s.startsWith("正在离线 囧图")));
		assertTrue(OfflineHelper.isExistInArticleItemDb("203") && OfflineHelper.isExistInArticleDetailDb("203"));
	}

	@Test
	public void downloadedArticlesListsAndImagesOpenWithTheServerDown() throws Exception {
		runOffline();
		// With the server down, everything below can only come from what the download stored.
		ApiServer.setDown(true);
		// list page: the next page comes from the offline cache
		ListView list = (ListView) mHome.findViewById(R.id.lsv_home_page);
		// Data rows only, so the header and the loading footer cannot make the count grow.
		int before = items(list);
		pullUp(list);
		assertTrue(AppDriver.runUntil(() -> items(list) > before, 3000));
		// article: the detail comes from the cache, its images are found by the page's URLs
		ProjectHelper.switchToAritcleDetail(mHome, 101, 0);
		Activity detail = AppDriver.followNext(3000);
		AppDriver.run(500);
		// The page built from the cached detail is written to the template's success file, which
		// must contain the article title.
		String html = new String(Files.readAllBytes(new File(WebTemplateHelper.getTemplatorSuccessPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("暑期档片单出炉"));
		WebView web = find(detail.getWindow().getDecorView(), WebView.class);
		// Called by hand so the detail page runs its after-load step that swaps in cached
		// pictures.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		String pic2 = WebImageHelper.getImageCachePath("http://app.example/files/pic2.jpg");
		assertTrue(AppDriver.runUntil(() -> unescape(shadowOf(web).getLastLoadedUrl()).contains("file://" + pic2), 2000));
		// the service stored it under the lower-cased URL: a page URL in other case finds it too
		assertEquals(pic2, WebImageHelper.getImageCachePath("http://App.Example/files/PIC2.jpg"));
	}

	@Test
	public void offlineEndsOnAServerErrorAndWhenStopped() {
		ApiServer.setDown(true);
		// The click opens the progress dialog and asks Android to start OfflineService.
		mHome.findViewById(R.id.txv_offline).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The app only asks for the service; it runs here as the system would run it.
		startOfflineService();
		// The first request fails, so the service ends the download: the dialog closes and the
		// retry toast shows.
		assertTrue(AppDriver.runUntil(() -> !dialog.isShowing(), 10000));
		assertTrue(ShadowToast.showedToast(mHome.getString(R.string.hint_retry_later)));
		// started again, then cancelled from the dialog: the service is stopped and told so
		ApiServer.setDown(false);
		mHome.findViewById(R.id.txv_offline).performClick();
		ServiceController<OfflineService> service = startOfflineService();
		// Cancelling from the dialog closes it and calls stopService, which the next assertion
		// reads from the Application shadow.
		dialog.findViewById(R.id.imb_offline_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNotNull(shadowOf(mHome.getApplication()).getNextStoppedService());
		// Robolectric does not destroy the service on stopService, so the test does it as the
		// system would.
		service.destroy();
		assertTrue(service.get().isServiceStopped());
		// answers still on their way find the service stopped
		AppDriver.run(1000);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void readThroughServesCachedItemsAndAsksOnlyForTheRest() {
		// Ids 7001 and 7003 are stored; 7002 is not.
		OfflineHelper.saveToArticleItemDb(new ArticleItemCacheEntity(7001, "{\"id\":7001}"));
		OfflineHelper.saveToArticleItemDb(new ArticleItemCacheEntity(7003, "{\"id\":7003}"));
		// For 7001,7002,7003 the cache answers the stored items in request order inside an
		// articlelist object and leaves only 7002 to be fetched.
		OfflineHelper.MoreListCache cache = OfflineHelper.getOfflineArticleItem(
				new CommonMoreListReqEntity("appent_top", "7001,7002,7003", 0));
		assertEquals("{\"articlelist\":[{\"id\":7001},{\"id\":7003}]}", cache.cachedList);
		// Removing commas lets the remainder carry separators anywhere, e.g. ",7002," and "7002"
		// both pass.
		assertEquals("7002", cache.remainderIds.replace(",", ""));
		// an uncached id that holds a cached one (17001, 7001) is asked for whole
		assertEquals("17001,7002", OfflineHelper.getOfflineArticleItem(
				new CommonMoreListReqEntity("appent_top", "17001,7001,7002", 0)).remainderIds);
		// a non-numeric id is reported as not cached
		assertFalse(OfflineHelper.isExistInArticleItemDb("abc"));
	}

	// ---- jobs 58, 59: share sheet and web pages ----

	@Test
	public void shareSheetSharesCopiesAndHandsOverToOtherApps() {
		ProjectHelper.switchToAritcleDetail(mHome, 101, 0);
		Activity detail = AppDriver.followNext(3000);
		// Gives the article detail time to load before its share button is used.
		AppDriver.run(1500);
		ApiServer.setDown(true); // the picture cannot be fetched: the spinner goes, the share fails
		openShareSheet(detail).findViewById(R.id.txv_platform_sina).performClick();
		assertTrue(AppDriver.runUntil(() -> AppDriver.dialogTexts().contains("分享失败"), 5000));
		ApiServer.setDown(false);
		// Each platform must end on a new dialog, not the sheet, that shows the success text.
		for (int platform : new int[] {R.id.txv_platform_sina, R.id.txv_platform_wechat, R.id.txv_platform_wechatmoments}) {
			Dialog sheet = openShareSheet(detail);
			sheet.findViewById(platform).performClick();
			// Comparing with sheet keeps the sheet itself from matching while it is still the
			// latest dialog.
			assertTrue(AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != sheet && AppDriver.dialogTexts().contains("分享成功"), 5000));
		}
		Dialog sheet = openShareSheet(detail);
		shot(sheet.getWindow().getDecorView(), "h11-58-sheet");
		sheet.findViewById(R.id.txv_platform_copy).performClick();
		String copied = AppDriver.clipboard();
		// The copied text starts with the article title between # marks.
		assertTrue(copied, copied.startsWith("#暑期档片单出炉#"));
		assertTrue(ShadowToast.showedToast("已复制到剪贴板"));
		// The more entry hands the same text to a chooser as the EXTRA_TEXT of its wrapped intent.
		openShareSheet(detail).findViewById(R.id.txv_platform_more).performClick();
		Intent chooser = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(copied, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tencentWeiboShareAsksForLoginThenPostsThePicture() {
		ProjectHelper.switchToAritcleDetail(mHome, 101, 0);
		Activity detail = AppDriver.followNext(3000);
		AppDriver.run(1500);
		// Signed out, the tencent platform shows the login toast and opens the login screen with
		// KEY_PERFORM_CLICK_TENCENT set.
		openShareSheet(detail).findViewById(R.id.txv_platform_tencent).performClick();
		AppDriver.run(1000);
		assertTrue(ShadowToast.showedToast("请先登录"));
		Intent login = AppDriver.nextStarted();
		assertEquals(UserToLoginFragment.class.getName(), login.getStringExtra("KEY_FRAGMENT_NAME"));
		assertTrue(login.getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getBoolean("KEY_PERFORM_CLICK_TENCENT"));
		// Logs in directly through CurrentUser instead of the login screen; the same share then
		// succeeds.
		CurrentUser.getTencentInstance().login(detail, "all", null);
		AppDriver.run(200);
		Dialog sheet = openShareSheet(detail);
		sheet.findViewById(R.id.txv_platform_tencent).performClick();
		assertTrue(AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != sheet && AppDriver.dialogTexts().contains("分享成功"), 5000));
	}

	@Test
	public void webPageSendsTheHeaderAndHandlesShareAndLoginLinks() throws Exception {
		String url = "http://app.example/ent/detail.html?id=102";
		Bundle args = new Bundle();
		args.putString("KEY_WEB_DETAIL_URL", url);
		ProjectHelper.switchToDetailActivity(mHome, WebNavigationFragment.class.getName(), args);
		Activity page = AppDriver.followNext(3000);
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("2", shadowOf(web).getLastAdditionalHttpHeaders().get("User-Agent1"));
		// With a network present the page uses LOAD_DEFAULT; webPageUsesTheCacheWithoutNetwork
		// checks the other case.
		assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, url);
		shot(page.getWindow().getDecorView(), "h11-59-web");
		// in-page share link: the page script is asked for its share fields ...
		assertTrue(client.shouldOverrideUrlLoading(web, url + "&type=share&shareTo=sina"));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.onJSCallback("));
		// ... and, run as the page would, hands them to the app, which opens the share sheet
		String html = AppDriver.get(url, Map.of("User-Agent1", "2")); // as the WebView reads it, with the app's header
		String message = field(html, "ShareMessageField"), image = field(html, "ShareImageUrlField");
		((ActivityInfoCallBackImpl) shadowOf(web).getJavascriptInterface("local_obj")).onJSCallback(
				"http://a.b/c.d?type=share&shareto=sina&shareMessageField=" + URLEncoder.encode(message, "UTF-8") + "&shareImageUrlField=" + URLEncoder.encode(image, "UTF-8"));
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_platform_copy).performClick();
		assertEquals(message, AppDriver.clipboard());
		// a link asking for login
		assertTrue(client.shouldOverrideUrlLoading(web, "http://app.example/activity/integraldetail.aspx?id=1&login=alertclient"));
		assertTrue(ShadowToast.showedToast("请先登录"));
		assertEquals(UserToLoginFragment.class.getName(), AppDriver.nextStarted().getStringExtra("KEY_FRAGMENT_NAME"));
		// a link without a query (mailto:) is left to the WebView
		assertFalse(client.shouldOverrideUrlLoading(web, "mailto:someone@app.example"));
	}

	@Test
	public void webPageUsesTheCacheWithoutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so its web pages choose
		// LOAD_CACHE_ELSE_NETWORK.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity feedback = openFromRightMenu(R.id.txv_feed_back);
		WebView web = find(feedback.getWindow().getDecorView(), WebView.class);
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
	}

	// ---- helpers ----

	private Activity openFromRightMenu(int id) {
		// Clicks a view on the home screen and returns the activity that the click starts.
		mHome.findViewById(id).performClick();
		return AppDriver.followNext(3000);
	}

	/** Starts the offline download from the right menu and runs it to its end; returns the dialog texts seen. */
	private Set<String> runOffline() {
		// the server's remote config (offline channels) has replaced the built-in one
		assertTrue(AppDriver.runUntil(() -> RemoteConfigHelper.getOfflineChannels().getFirst().getCount() == 10, 5000));
		// The click shows the progress dialog, which is taken as the latest dialog right away.
		mHome.findViewById(R.id.txv_offline).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		startOfflineService();
		// A set collects texts over every poll because the progress line changes; addAll is true
		// only when a poll brought new text, so the shot is taken when the set first reaches
		// three, e.g. two texts then one more, and never if one poll jumps from two to four.
		Set<String> seen = new HashSet<String>();
		assertTrue(AppDriver.runUntil(() -> {
			List<String> texts = AppDriver.texts(dialog.getWindow().getDecorView());
			if (seen.addAll(texts) && seen.size() == 3) {
				shot(dialog.getWindow().getDecorView(), "h11-55-offline");
			}
			// The dialog closing ends the download; the limit for that is 30000.
			return !dialog.isShowing();
		}, 30000));
		return seen;
	}

	/** The host's part: runs the service the app asked Android to start. */
	private ServiceController<OfflineService> startOfflineService() {
		// Takes the intent of the next requested service; with none, it is null and the next line
		// throws.
		Intent intent = shadowOf(mHome.getApplication()).getNextStartedService();
		assertEquals(OfflineService.class.getName(), intent.getComponent().getClassName());
		ServiceController<OfflineService> controller = Robolectric.buildService(OfflineService.class, intent).create();
		// Calls onStartCommand with flags 0 and start id 1, which begins the download.
		controller.startCommand(0, 1);
		return controller;
	}

	/**
	 * Returns whatever dialog is latest after the click, so it relies on the share button opening
	 * the sheet at once.
	 */
	private static Dialog openShareSheet(Activity detail) {
		detail.findViewById(R.id.imb_article_share).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static int items(ListView list) {
		// Adapter rows minus header and footer rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls to the end of the list and drags it up past the footer, as a finger would. */
	private static void pullUp(ListView list) {
		// Scrolls so the last row, the footer, is in view before the drag.
		list.setSelection(list.getCount() - 1);
		AppDriver.run(200);
		// Drags from mid-width, 10 px above the bottom, 300 px upwards; for a list 470 px high
		// that runs from y 460 to y 160.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		AppDriver.drag(list, x, y, x, y - 300);
	}

	private static String field(String html, String id) {
		// Needs id before value with this exact quoting; [^"]* also accepts an empty value, and a
		// missing field fails the test with the field name.
		Matcher m = Pattern.compile("id=\"" + id + "\" value=\"([^\"]*)\"").matcher(html);
		assertTrue(id, m.find());
		return m.group(1);
	}

	/** Undoes the \\uXXXX escapes of a javascript: URL. */
	private static String unescape(String js) {
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(js == null ? "" : js);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		return m.appendTail(sb).toString();
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match, or null; callers use the result without checking for null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Draws a window (activity or dialog) into target/screens/name.png. */
	private static void shot(View decor, String name) {
		// A window never laid out has width 0, as a new dialog may; it is measured at exactly 320
		// wide and at most 470 high and laid out at that size so the screenshot has pixels to
		// draw.
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		}
		AppDriver.screenshot(decor, name);
	}
}
