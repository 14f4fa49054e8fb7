/*
 * Drives the app under Robolectric against a stub server to check account features: activity
 * pages, login on several platforms, the right-menu user block, star sign, level help, log out,
 * collected articles and apps, and messages. Each test boots the app through home(), often logs in
 * through loggedIn(), then clicks views, waits with AppDriver.run or runUntil, and follows the
 * intents that were started. Expected values come from the server through api(), sent with the
 * app's current User-Agent1 header, so assertions hold whatever state earlier runs left on the
 * shared account. WebView screens are played by browse(), which fetches the HTML itself, reports
 * the page as finished, and feeds the values of the injected script back to the app's JavaScript
 * interface.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.activity.DetailFragmentActivity;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.activity.LoadingActivity;
import com.renrelix.android.topent.callback.ActivityInfoCallBackImpl;
import com.renrelix.android.topent.constant.ProjectConstant;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.entity.resp.ActivityRespEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.OperateResultCacheEntity;
import com.renrelix.android.topent.fragment.ActivityDetailWebFragment;
import com.renrelix.android.topent.fragment.MessagesListFragment;
import com.renrelix.android.topent.fragment.MyCollectedAppFragment;
import com.renrelix.android.topent.fragment.UserToLoginFragment;
import com.renrelix.android.topent.fragment.WebNavigationFragment;
import com.renrelix.android.topent.helper.CacheOperateResultHelper;
import com.renrelix.android.topent.helper.ProjectHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ApiServer;

/**
 * Issue 10, jobs 37-47: activities, login, user block, star sign, level help, log out, collections, messages.
 * The Sina account's server state is shared with other tests: assertions compare with the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserJobsTest {

	/**
	 * The my-info request (gact 101). Its JSON holds gold, level, articlecount, appcount,
	 * constellation, newmsg and today, and the tests use it as the server's truth.
	 */
	private static final String INFO = "UserHandler.ashx?gact=101";

	@Before
	public void setUp() {
		// Runs before every test so the stub server is up. Nothing here resets the account's
		// server state, so tests compare with the server instead of fixed numbers.
		AppDriver.startServer();
	}

	@Test
	public void job37_activityListShowsTheUserAndOpensOnlyDetailLinks() {
		HomeActivity home = loggedIn();
		// Fetched after login, so the User-Agent1 header names the logged-in user and the answer
		// is that user's info.
		JsonObject info = api(INFO);
		home.showMenu();
		// The banner exists only once the left menu's ad pager holds a type 2 entry, so this polls
		// for up to 5000 ms before clicking.
		AppDriver.runUntil(() -> banner(home) != null, 5000);
		banner(home).performClick();
		Activity list = AppDriver.followNext(3000);
		WebView web = webView(list);
		// Only after browse runs the injected script does the page fill in the user's name, gold
		// and level.
		String page = browse(web, shadowOf(web).getLastLoadedUrl());
		List<String> texts = AppDriver.texts(list);
		// The level appears as "V" plus the number, so level 3 from the server must show as "V3".
		assertTrue(texts.toString(), texts.contains(CurrentUser.getInstance().getNickName())
				&& texts.contains(info.get("gold").getAsString()) && texts.contains("V" + info.get("level").getAsInt()));
		AppDriver.screenshot(list, "h10-37-activity-list");

		// Takes the first href on the page that contains integraldetail.aspx, with &amp; turned
		// back into &, so it matches what the WebView would pass.
		String detail = link(page, "integraldetail.aspx");
		// A true return means the app's client took the URL itself. The intent it started must
		// name ActivityDetailWebFragment and carry the same URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail));
		Intent next = AppDriver.nextStarted();
		assertEquals(ActivityDetailWebFragment.class.getName(), next.getStringExtra("KEY_FRAGMENT_NAME"));
		assertEquals(detail, next.getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getString("KEY_WEB_DETAIL_URL"));
		// 其他链接留在列表页，不打开任何界面
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.example/web/rank.html"));
		// The rank link is also consumed (true above), yet no new screen was started for it.
		assertNull(AppDriver.nextStarted());
	}

	@Test
	public void job38_exchangeSpendsTheUsersGold() {
		loggedIn();
		// Read before the exchange so the cost shows as a difference: a gold of 300 must become
		// 250.
		int gold = api(INFO).get("gold").getAsInt();
		Activity detail = openDetail(ActivityDetailWebFragment.class, web("http://app.example/activity/integraldetail.aspx?id=1"));
		WebView web = webView(detail);
		String url = shadowOf(web).getLastLoadedUrl();
		// The hidden fields delivered by browse set the button label and the countdown.
		browse(web, url);
		TextView button = (TextView) detail.findViewById(R.id.txv_operation_do);
		assertEquals("立即兑换", button.getText().toString());
		assertTrue(AppDriver.text(detail, R.id.txv_operation_time) // 活动 72 小时后结束
				.matches("2天 23:\\d\\d:\\d\\d"));
		AppDriver.screenshot(detail, "h10-38-exchange");

		button.performClick();
		// The page reload is the sign that the exchange answer was handled, so the toast and gold
		// are read only after it.
		AppDriver.runUntil(() -> shadowOf(web).getReloadInvocations() > 0, 5000);
		assertEquals("兑换成功，消耗 50 金币", ShadowToast.getTextOfLatestToast());
		assertEquals(gold - 50, api(INFO).get("gold").getAsInt());
		// The app's cached my-info must also drop by 50, not only the server's figure.
		assertEquals(gold - 50, CurrentUser.getInstance().getMyInfoRespEntity().getGold());
		// Browsing the reloaded page delivers fresh hidden fields, and those turn the label to
		// 已兑换.
		browse(web, url);
		assertEquals("已兑换", button.getText().toString());
	}

	@Test
	public void job39_loginWithSinaStoresTheUserAndClosesTheScreen() {
		HomeActivity home = home();
		home.showSecondaryMenu();
		// Gives the sliding menu time to open so the login button is in the view tree.
		AppDriver.run(300);
		home.findViewById(R.id.btn_user_to_login).performClick();
		Activity login = AppDriver.followNext(3000);
		assertTrue(AppDriver.texts(login).contains("当前版本：1.0.0"));
		AppDriver.screenshot(login, "h10-39-login");
		// an answer that holds no user is a failed login: the screen stays
		((UserToLoginFragment) fragment(login, UserToLoginFragment.class)).onResponseSuccess(166, "{}", "SinaWeibo");
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// the authorization comes back after its screen was closed: nothing happens
		ActivityController<DetailFragmentActivity> gone = Robolectric.buildActivity(DetailFragmentActivity.class,
				new Intent(home, DetailFragmentActivity.class).putExtra("KEY_FRAGMENT_NAME", UserToLoginFragment.class.getName())).setup();
		gone.get().findViewById(R.id.txv_login_sina).performClick();
		// Torn down right after the click, so the authorization answer arrives at a screen that no
		// longer exists.
		gone.pause().stop().destroy();
		AppDriver.run(300);
		// No user was created, which shows the late answer was dropped.
		assertFalse(CurrentUser.getInstance().born());
		login.findViewById(R.id.txv_login_sina).performClick();
		// A successful login closes the screen itself, and this allows up to 10 s for the whole
		// round trip.
		AppDriver.runUntil(login::isFinishing, 10000);
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertEquals("微博用户0001", CurrentUser.getInstance().getNickName());
		assertEquals("SinaWeibo", PreferencesHelper.getInstance().getString("KEY_CURRENT_USER_PLATFORM"));
		// The user info stored in preferences is the server's JSON, which carries the gao7UserID
		// field.
		assertTrue(PreferencesHelper.getInstance().getString("KEY_CURRENT_USER_INFO").contains("\"gao7UserID\""));
		// CHANGE_USER_INFO_BLOCK：右侧菜单换成登录后的用户块
		assertTrue(AppDriver.runUntil(() -> home.findViewById(R.id.txv_user_nickname) != null, 3000));
		assertEquals("微博用户0001", AppDriver.text(home, R.id.txv_user_nickname));
	}

	@Test
	public void job40_userBlockShowsTheServersInfoAndOpensMyApps() {
		// 当天第一次登录报告（gact 102）才有财富：先问服务端这个帐号今天是否已报告过
		JsonObject sina = JsonParser.parseString(AppDriver.get("https://login.service.example/gact.aspx?gact=166&mode=1&userCode=2300100001",
				Map.of())).getAsJsonObject();
		// Queried before the app logs in, so the answer describes the state before this run's
		// login report.
		boolean firstReport = api(INFO, "uid=" + sina.get("gao7UserID").getAsString() + "&key=" + sina.get("loginKey").getAsString())
				.get("today").getAsString().endsWith("+0");
		HomeActivity home = loggedIn();
		// 登录报告与个人信息同时发出：再打开一次右侧菜单，按报告后的信息刷新
		home.getSlidingMenu().showContent();
		home.showSecondaryMenu();
		// Allows 1000 ms for the refreshed info to reach the block.
		AppDriver.run(1000);
		JsonObject info = api(INFO);
		List<String> texts = AppDriver.texts(home.findViewById(R.id.frl_user_block));
		// Each label is built from the server's values: for level 2 and gold 120, the block must
		// show "等级 V2" and "金币 120".
		assertTrue(texts.toString(), texts.containsAll(List.of("等级 V" + info.get("level").getAsInt(), "金币 " + info.get("gold").getAsInt(),
				"我的文章(" + info.get("articlecount").getAsInt() + ")", "我的应用(" + info.get("appcount").getAsInt() + ")",
				info.getAsJsonObject("constellation").get("cname").getAsString())));
		assertEquals("今日财富 +10", AppDriver.text(home, R.id.txv_current_time));
		// The news dot is visible exactly when newmsg is 1.
		assertEquals(info.get("newmsg").getAsInt() == 1, home.findViewById(R.id.view_has_news).getVisibility() == View.VISIBLE);
		boolean wealthShown = false;
		// Scans every dialog shown, since the wealth dialog need not be the latest one. It must
		// appear exactly when today's report was the first.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			wealthShown |= AppDriver.texts(d.getWindow().getDecorView()).contains("今日登录 金币+10");
		}
		assertEquals(firstReport, wealthShown);
		AppDriver.screenshot(home, "h10-40-user-block");

		home.findViewById(R.id.txv_my_collected_app).performClick();
		Intent next = AppDriver.nextStarted();
		assertNotNull("我的应用 opens nothing", next);
		assertEquals(MyCollectedAppFragment.class.getName(), next.getStringExtra("KEY_FRAGMENT_NAME"));
	}

	@Test
	public void job41_loggedOutBlockShowsZeroAndAsksForLogin() {
		HomeActivity home = home();
		home.showSecondaryMenu();
		AppDriver.run(300);
		List<String> texts = AppDriver.texts(home.findViewById(R.id.frl_user_block));
		// Without a user, both counts show 0.
		assertTrue(texts.toString(), texts.contains("我的文章(0)") && texts.contains("我的应用(0)"));
		home.findViewById(R.id.txv_my_collected_article).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming dismisses the dialog and starts the login screen.
		dialog.findViewById(R.id.txv_login_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(UserToLoginFragment.class.getName(), nextFragment());

		// 网页中带 login=alertclient 的链接也要求登录
		Activity detail = openDetail(ActivityDetailWebFragment.class, web("http://app.example/activity/auctiondetail.aspx?id=2"));
		WebView web = webView(detail);
		String page = browse(web, shadowOf(web).getLastLoadedUrl());
		// The link with login=alertclient is consumed by the client and answered with a toast
		// instead of loading.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, "login=alertclient")));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(UserToLoginFragment.class.getName(), nextFragment());
	}

	@Test
	public void job42_starSignPageAndTheBlockLabel() {
		HomeActivity home = loggedIn();
		home.findViewById(R.id.txv_user_star_sign).performClick();
		// The star sign screen is built from the started intent, and setup gives it an action bar
		// to select on.
		ActivityController<DetailFragmentActivity> star = Robolectric.buildActivity(DetailFragmentActivity.class,
				AppDriver.nextStarted()).setup();
		// Navigation item 5 is the one the next assertion shows loads the virgo page.
		star.get().getSupportActionBar().setSelectedNavigationItem(5);
		AppDriver.run(300);
		WebView web = webView(star.get());
		assertEquals(ProjectConstant.Url.STARSIGN_URL + "virgo", shadowOf(web).getLastLoadedUrl());
		assertTrue(browse(web, shadowOf(web).getLastLoadedUrl()).contains("<title>处女座今日运势</title>"));
		AppDriver.screenshot(star.get(), "h10-42-star-sign");
		star.get().onBackPressed();
		// Closing the screen returns control to home, whose block should then show the chosen
		// sign.
		star.pause().stop().destroy();
		AppDriver.run(300);
		assertEquals("处女座", AppDriver.text(home, R.id.txv_user_star_sign));
		// the next my-info answer (gact 101) keeps the chosen sign
		home.getSlidingMenu().showContent();
		home.showSecondaryMenu();
		// Waits for the re-sent my-info answer, which must not overwrite the sign.
		AppDriver.run(1000);
		assertEquals("处女座", AppDriver.text(home, R.id.txv_user_star_sign));
	}

	@Test
	public void job43_levelHelpPage() {
		HomeActivity home = loggedIn();
		home.findViewById(R.id.imv_user_help).performClick();
		Activity help = AppDriver.followNext(3000);
		WebView web = webView(help);
		assertEquals(ProjectConstant.Url.LEVEL_HELP, shadowOf(web).getLastLoadedUrl());
		// The help page is loaded with the app's User-Agent1 as an additional header.
		assertEquals(ProjectHelper.getUserAgent1(), shadowOf(web).getLastAdditionalHttpHeaders().get("User-Agent1"));
		assertTrue(browse(web, ProjectConstant.Url.LEVEL_HELP).contains("<h1>等级与金币说明</h1>"));
		// Once browse has finished the page, the loading hint is gone.
		assertFalse(AppDriver.texts(help).contains("正在加载…"));
		AppDriver.screenshot(help, "h10-43-level-help");
	}

	@Test
	public void job44_logoutClearsTheUserAndSwapsTheBlock() {
		HomeActivity home = loggedIn();
		home.findViewById(R.id.txv_setting).performClick();
		Activity settings = AppDriver.followNext(3000);
		settings.findViewById(R.id.btn_quit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.run(300);
		assertFalse(CurrentUser.getInstance().born());
		// The stored platform is cleared to an empty string.
		assertEquals("", PreferencesHelper.getInstance().getString("KEY_CURRENT_USER_PLATFORM"));
		assertTrue(settings.isFinishing());
		// The block is swapped for the logged-out layout: a login button and no nickname.
		assertNotNull(home.findViewById(R.id.btn_user_to_login));
		assertNull(home.findViewById(R.id.txv_user_nickname));
		AppDriver.screenshot(home, "h10-44-logged-out");
	}

	@Test
	public void job45_collectedArticlesListMoreOpenAndDelete() {
		HomeActivity home = loggedIn();
		// Leaves the collection as exactly these six, collected in this order, so the list order
		// is known.
		collectOnly(home, 101, 102, 103, 108, 109, 110);
		// A cached collect operation for 110 is saved so the test can check that deleting the
		// article removes it.
		OperateResultCacheEntity collected = new OperateResultCacheEntity();
		collected.setTargetId(110);
		collected.setOperate(1);
		CacheOperateResultHelper.saveOperateResult(home, collected);

		home.findViewById(R.id.txv_my_collected_article).performClick();
		Activity screen = AppDriver.followNext(3000);
		ListView list = (ListView) screen.findViewById(R.id.lsv_common_pull);
		AppDriver.runUntil(() -> rowTitles(list).size() > 0, 5000);
		// The first page shows four rows in reverse order of collecting: 110 was collected last
		// and comes first.
		assertEquals(titles(110, 109, 108, 103), rowTitles(list));
		// A failed load-more comes first, so the real pull that follows also checks that the list
		// recovers.
		failedPullUp(list);
		pullUp(list);
		AppDriver.runUntil(() -> rowTitles(list).size() > 4, 5000);
		assertEquals(titles(110, 109, 108, 103, 102, 101), rowTitles(list));
		AppDriver.screenshot(screen, "h10-45-collected-articles");

		// Row 1 is article 109, so its id must travel in the started intent.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals(109, AppDriver.nextStarted().getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getInt("KEY_ARTICLE_ID"));

		int before = api(INFO).get("articlecount").getAsInt();
		// Long-pressing rows 0 and 2 marks articles 110 and 108 for deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		screen.findViewById(R.id.item_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the server's count has dropped by the two deleted articles.
		assertTrue(AppDriver.runUntil(() -> api(INFO).get("articlecount").getAsInt() == before - 2, 5000));
		// The remaining rows keep their order once 110 and 108 are gone.
		assertEquals(titles(109, 103, 102, 101), rowTitles(list));
		// Deleting 110 also removes its cached operation.
		assertTrue(CacheOperateResultHelper.findOperateResultCache(screen, 110).isEmpty());
		// UPDATE_USER_INFO：右侧菜单重新取用户信息
		String count = "我的文章(" + (before - 2) + ")";
		assertTrue(AppDriver.runUntil(() -> AppDriver.texts(home.findViewById(R.id.frl_user_block)).contains(count), 5000));
	}

	@Test
	public void job46_collectedAppsListAndMore() {
		HomeActivity home = loggedIn();
		home.findViewById(R.id.txv_my_collected_app).performClick();
		Activity screen = AppDriver.followNext(3000);
		// The first page holds 影讯助手. 追剧日历 arrives only with the next page.
		AppDriver.runUntil(() -> AppDriver.texts(screen).contains("影讯助手"), 5000);
		assertFalse(AppDriver.texts(screen).contains("追剧日历"));
		failedPullUp((ListView) screen.findViewById(R.id.lsv_common_pull));
		pullUp((ListView) screen.findViewById(R.id.lsv_common_pull));
		// After a successful pull, both apps, one app's description and the screen title are
		// shown.
		assertTrue(AppDriver.runUntil(() -> AppDriver.texts(screen).containsAll(List.of("我收藏的应用", "影讯助手", "追剧日历", "热门剧集更新提醒。")), 5000));
		AppDriver.screenshot(screen, "h10-46-collected-apps");
	}

	@Test
	public void job47_messagesFromTheRightMenuAndMore() {
		HomeActivity home = home();
		home.showSecondaryMenu();
		AppDriver.run(300);
		home.findViewById(R.id.imv_messages).performClick();
		Activity screen = AppDriver.followNext(3000);
		// Waits for the first page's newest entry. The older timestamp checked next belongs to the
		// second page.
		AppDriver.runUntil(() -> AppDriver.texts(screen).contains("2025-06-18 08:00:00"), 5000);
		assertFalse(AppDriver.texts(screen).contains("2025-06-15 09:00:00"));
		ListView list = (ListView) screen.findViewById(R.id.lsv_common_pull);
		failedPullUp(list);
		pullUp(list);
		assertTrue(AppDriver.runUntil(() -> AppDriver.texts(screen).containsAll(List.of("我的消息", "2025-06-15 09:00:00",
				"金币兑换新增电影票，数量有限，先到先得。", "欢迎使用头条娱乐，每天登录可领取金币。")), 5000));
		// a pull down loads the first page again and ends, so the list pages on as before
		AppDriver.drag(list, list.getWidth() / 2f, 60, list.getWidth() / 2f, 420);
		// The refresh reloads only the first page, so the second page's entry disappears.
		assertTrue(AppDriver.runUntil(() -> !AppDriver.texts(screen).contains("2025-06-15 09:00:00"), 5000));
		pullUp(list);
		// A pull up after the refresh loads the second page again.
		assertTrue(AppDriver.runUntil(() -> AppDriver.texts(screen).contains("2025-06-15 09:00:00"), 5000));
		AppDriver.screenshot(screen, "h10-47-messages");
		screen.findViewById(R.id.imb_back).performClick();
		// The back button finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void auctionStepperChecksThePriceAndBidsAboveTheHighest() {
		loggedIn();
		Activity detail = openDetail(ActivityDetailWebFragment.class, web("http://app.example/activity/auctiondetail.aspx?id=2"));
		WebView web = webView(detail);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = browse(web, url);
		// Both prices come from the page's hidden fields, and the stepper starts at beginPrice.
		int begin = Integer.parseInt(hidden(page, "beginPrice")), high = Integer.parseInt(hidden(page, "highPrice"));
		EditText price = (EditText) detail.findViewById(R.id.edt_operation_input_money);
		assertEquals(String.valueOf(begin), price.getText().toString());
		detail.findViewById(R.id.btn_operation_reduce_money).performClick();
		// Each reduce click steps the price down by 5: a beginPrice of 100 becomes 95.
		assertEquals(String.valueOf(begin - 5), price.getText().toString());
		// 低于最高价：提示，不发请求
		detail.findViewById(R.id.txv_operation_do).performClick();
		AppDriver.run(500);
		assertEquals("出价不能低于当前最高价", String.valueOf(price.getError()));
		// The error is set on the input, and zero reloads shows that no bid request was sent.
		assertEquals(0, shadowOf(web).getReloadInvocations());

		price.setText(String.valueOf(high));
		// Starting from the highest price, one add click bids high + 5: 120 becomes 125.
		detail.findViewById(R.id.btn_operation_add_money).performClick();
		int gold = api(INFO).get("gold").getAsInt();
		detail.findViewById(R.id.txv_operation_do).performClick();
		AppDriver.runUntil(() -> shadowOf(web).getReloadInvocations() > 0, 5000);
		assertEquals("出价成功，当前最高价 " + (high + 5) + " 金币", ShadowToast.getTextOfLatestToast());
		// Gold drops by the whole bid: 500 gold bidding 125 leaves 375.
		assertEquals(gold - high - 5, api(INFO).get("gold").getAsInt());
		assertEquals(String.valueOf(high + 5), hidden(browse(web, url), "highPrice"));

		// 未登录：要求先登录
		CurrentUser.getInstance().killSelf();
		detail.findViewById(R.id.txv_operation_do).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginThroughQZoneAndQQAgreementAndFailure() {
		// A null bundle is passed, since the login screen needs no arguments.
		Activity login = openDetail(UserToLoginFragment.class, null);
		login.findViewById(R.id.txv_login_qq).performClick();
		AppDriver.runUntil(login::isFinishing, 10000);
		assertEquals("QQ用户1728", CurrentUser.getInstance().getNickName());
		assertEquals("QZone", PreferencesHelper.getInstance().getString("KEY_CURRENT_USER_PLATFORM"));

		CurrentUser.getInstance().killSelf();
		Activity qq = openDetail(UserToLoginFragment.class, null);
		// The tencent button is a second QQ route, and it stores the open id in preferences.
		qq.findViewById(R.id.txv_login_tencent).performClick();
		AppDriver.runUntil(qq::isFinishing, 10000);
		assertEquals("QQ用户4D5E", CurrentUser.getInstance().getNickName());
		assertEquals("0B1C2D3E4F5A6B7C8D9E0F1A2B3C4D5E", PreferencesHelper.getInstance().getString("tencent_open_id"));

		login = openDetail(UserToLoginFragment.class, null);
		login.findViewById(R.id.txv_accept_agreement).performClick();
		Intent terms = AppDriver.nextStarted();
		assertEquals(WebNavigationFragment.class.getName(), terms.getStringExtra("KEY_FRAGMENT_NAME"));
		assertEquals(ProjectConstant.Url.USER_TERM, terms.getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getString("KEY_WEB_DETAIL_URL"));

		// 登录请求失败：提示失败，界面不关闭
		((UserToLoginFragment) fragment(login, UserToLoginFragment.class)).onResponseError(166, "", new VolleyError("timeout"), "SinaWeibo");
		// The failure leaves the screen open for another try.
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyCollectionAndEmptyMessagesShowTheirHints() {
		HomeActivity home = loggedIn();
		// With no ids, every collected article is cancelled, which leaves the list empty.
		collectOnly(home);
		home.findViewById(R.id.txv_my_collected_article).performClick();
		Activity articles = AppDriver.followNext(3000);
		assertTrue(AppDriver.runUntil(() -> AppDriver.texts(articles).containsAll(List.of("还没有收藏任何内容", "暂无内容，点击重试")), 5000));
		AppDriver.screenshot(articles, "h10-45-empty");

		// 服务端总有消息：给消息页一个空的应答
		Activity messages = openDetail(MessagesListFragment.class, null);
		AppDriver.run(1000);
		((MessagesListFragment) fragment(messages, MessagesListFragment.class)).onResponseSuccess(1001, "{\"msglist\":[],\"ids\":[]}");
		assertEquals("暂时没有消息", AppDriver.text(messages, R.id.txv_empty_comment));
	}

	// ---- helpers ----

	private static HomeActivity home() {
		// setup runs LoadingActivity, which starts HomeActivity, and followNext waits up to 10 s
		// for it.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		HomeActivity home = AppDriver.followNext(10000);
		// Lets home's first requests complete before the test acts.
		AppDriver.run(500);
		return home;
	}

	/** Starts the app and logs in with Sina from the right menu; returns home once the user block has the info. */
	private static HomeActivity loggedIn() {
		HomeActivity home = home();
		home.showSecondaryMenu();
		AppDriver.run(300);
		home.findViewById(R.id.btn_user_to_login).performClick();
		Activity login = AppDriver.followNext(3000);
		login.findViewById(R.id.txv_login_sina).performClick();
		// Waits until the my-info answer is cached, not only until the login screen closes, so api
		// and the user block agree.
		AppDriver.runUntil(() -> CurrentUser.getInstance().getMyInfoRespEntity() != null, 10000);
		AppDriver.run(300);
		return home;
	}

	/** Opens a screen with the intent ProjectHelper.switchToDetailActivity builds. */
	private static Activity openDetail(Class<?> fragment, Bundle args) {
		// args may be null when the fragment needs none.
		return AppDriver.launch(new Intent(AppDriver.context(), DetailFragmentActivity.class)
				.putExtra("KEY_FRAGMENT_NAME", fragment.getName()).putExtra("KEY_FRAGMENT_ARGUMENTS", args));
	}

	private static Object fragment(Activity activity, Class<?> fragment) {
		// Fragments are found by their class name used as the tag.
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(fragment.getName());
	}

	private static Bundle web(String url) {
		Bundle b = new Bundle();
		b.putString("KEY_WEB_DETAIL_URL", url);
		return b;
	}

	/** The left menu's ad page of an activity list (type 2). */
	private static View banner(HomeActivity home) {
		// The pager may be null before the menu is built. The loop returns the first child tagged
		// with a type 2 entry, or null.
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.vip_left_sliding_ad);
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			Object tag = pager.getChildAt(i).getTag();
			if (tag instanceof ActivityRespEntity && ((ActivityRespEntity) tag).getType() == 2) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Plays the browser for a WebView: fetches the page with the app's headers, tells the app's client the page
	 * finished, and runs the script the app then injects (local_obj.onJSCallback with the page's hidden fields).
	 */
	private static String browse(WebView web, String url) {
		ShadowWebView s = shadowOf(web);
		// 重新加载（reload）时没有新的附加请求头，带上应用当前的 User-Agent1
		String html = AppDriver.get(url, s.getLastLoadedUrl().equals(url) ? s.getLastAdditionalHttpHeaders()
				: Map.of("User-Agent1", ProjectHelper.getUserAgent1()));
		// Finishing the page makes the app inject its javascript: URL, which then shows as the
		// last loaded URL.
		s.getWebViewClient().onPageFinished(web, url);
		String script = s.getLastLoadedUrl();
		if (script.startsWith("javascript:")) {
			StringBuilder arg = new StringBuilder();
			// The argument between "onJSCallback(" (13 characters) and the last ')' is split on
			// '+'. A getElementById('x') part becomes the hidden field x, and a quoted literal
			// loses its quotes: 'a,'+getElementById('id') gives "a," plus the field value.
			for (String part : script.substring(script.indexOf("onJSCallback(") + 13, script.lastIndexOf(')')).split("\\+")) {
				Matcher m = Pattern.compile("getElementById\\('(\\w+)'\\)").matcher(part);
				arg.append(m.find() ? hidden(html, m.group(1)) : part.substring(1, part.length() - 1));
			}
			((ActivityInfoCallBackImpl) s.getJavascriptInterface("local_obj")).onJSCallback(arg.toString());
		}
		// Gives the callback's work on the main looper time to run.
		AppDriver.run(300);
		return html;
	}

	private static String hidden(String html, String id) {
		// Returns null when the page has no field with that id.
		Matcher m = Pattern.compile("id=\"" + id + "\" value=\"([^\"]*)\"").matcher(html);
		return m.find() ? m.group(1) : null;
	}

	private static String link(String html, String part) {
		// Matches the first href that contains the given text and fails the test when there is
		// none.
		Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html);
		assertTrue(part, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	private static WebView webView(Activity activity) {
		// The WebView sits inside the pull-to-refresh wrapper.
		return ((PullToRefreshWebView) activity.findViewById(R.id.ptr_web_detail)).getRefreshableView();
	}

	private static String nextFragment() {
		return AppDriver.nextStarted().getStringExtra("KEY_FRAGMENT_NAME");
	}

	/** The server's JSON answer to http://api.example/path, sent with the app's current User-Agent1. */
	private static JsonObject api(String path) {
		// Sends the app's current header, so after login the answer is the logged-in user's.
		return api(path, ProjectHelper.getUserAgent1());
	}

	private static JsonObject api(String path, String userAgent1) {
		return JsonParser.parseString(AppDriver.get("http://api.example/" + path, Map.of("User-Agent1", userAgent1))).getAsJsonObject();
	}

	/** Makes the current user's collection exactly these articles: the rest are cancelled, these collected by the app's call. */
	private static void collectOnly(HomeActivity home, int... ids) {
		// Cancels every current collection with operate=0 before collecting anew.
		for (int id : collected()) {
			api("gact.ashx?gact=1005&operate=0&articleid=" + id);
		}
		for (int id : ids) {
			ArticleItemRespEntity item = new ArticleItemRespEntity();
			item.setId(id);
			ProjectHelper.collectArticle(home, item, new ImageButton(home), 0);
			// Waits for each collect to reach the server before the next one, so the server
			// records them in this order.
			AppDriver.runUntil(() -> collected().contains(id), 5000);
		}
	}

	private static List<Integer> collected() {
		List<Integer> out = new ArrayList<Integer>();
		// The ids of the current user's collected articles.
		for (JsonElement id : api("gact.ashx?gact=1001&channel=appent_minearticle").getAsJsonArray("ids")) {
			out.add(id.getAsJsonObject().get("id").getAsInt());
		}
		return out;
	}

	private static List<String> titles(int... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			// Each title is fetched separately by its id, so the list keeps the order of ids
			// given.
			out.add(api("gact.ashx?gact=1002&channel=appent_top&ids=" + id).getAsJsonArray("articlelist").get(0)
					.getAsJsonObject().get("title").getAsString());
		}
		return out;
	}

	private static List<String> rowTitles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Counts only article rows, so any other items in the list are skipped.
			if (list.getItemAtPosition(i) instanceof ArticleItemRespEntity) {
				out.add(((ArticleItemRespEntity) list.getItemAtPosition(i)).getTitle());
			}
		}
		return out;
	}

	/** Drags the list up with a finger from near its bottom, as a user pulls for more. */
	/** A load-more while the server is down ends: the footer waits for the user's next pull. */
	private static void failedPullUp(ListView list) {
		// With the server down, the pull fails and the footer must fall back to its pull hint. The
		// server is then restored for the next request.
		ApiServer.setDown(true);
		pullUp(list);
		AppDriver.run(1000);
		assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("上拉加载更多"));
		ApiServer.setDown(false);
	}

	private static void pullUp(ListView list) {
		// Drags from 5 px above the bottom to 400 px higher, then gives the list 100 ms to react.
		AppDriver.drag(list, list.getWidth() / 2f, list.getHeight() - 5, list.getWidth() / 2f, list.getHeight() - 405);
		AppDriver.run(100);
	}
}
