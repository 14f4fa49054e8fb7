/*
 * Drives the app under Robolectric against the stub API server to cover the pictures and words
 * channels, the picture gallery, the FM page and both video players. Each test builds its own
 * activities and waits on the main looper through AppDriver. Results are checked in the views and
 * also by reading the server's current counts back over its GET interface, so a vote or a collect
 * is verified end to end. Private helpers find channel lists, rows by article id, the embedded
 * WebView and the text the share panel copies. setUp starts the server before every test, and
 * tearDown closes the static progress dialog while the UI still exists.
 */
package com.renrelix.android.topent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.activity.DetailFragmentActivity;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.activity.VideoPlayActivity;
import com.renrelix.android.topent.activity.VideoPlayMp4Activity;
import com.renrelix.android.topent.callback.ArticleDetailCallBackImpl;
import com.renrelix.android.topent.callback.ImageBrowseCallBackImpl;
import com.renrelix.android.topent.callback.VideoBrowseCallBackImpl;
import com.renrelix.android.topent.callback.VoteCallBackImpl;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.entity.cache.ArticleDetailCacheEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.fragment.HeadCommentListFragment;
import com.renrelix.android.topent.fragment.UserToLoginFragment;
import com.renrelix.android.topent.fragment.WordsListFragment;
import com.renrelix.android.topent.helper.CacheOperateResultHelper;
import com.renrelix.android.topent.helper.MusicPlayer;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ShareHelper;
import com.renrelix.android.topent.helper.TopEntOperateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;

/** Jobs 30-36: pictures channel and its row actions, picture gallery, FM, video, MP4 list, words channel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

	/**
	 * Prefix of an article page link. Share texts and the external-player intent end with this
	 * prefix followed by an article id.
	 */
	private static final String DETAIL = "http://app.example/ent/detail.html?id=";
	/**
	 * Audio source the FM page is expected to give to MediaPlayer. job33 registers media info for
	 * it so the shadow player can prepare it.
	 */
	private static final String FM = "http://app.example/files/fm.wav";

	/**
	 * Runs before every test because each test's first activity requests data from the server as
	 * soon as it is set up.
	 */
	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@After
	public void tearDown() {
		TopEntOperateHelper.dismissProgressDialog(); // 静态的结果对话框，趁界面还在时关掉
	}

	@Test
	public void job30_picturesChannelShowsJpgAndGifRowsRefreshesAndLoadsMore() {
		HomeActivity home = home();
		ListView list = channel(home, "囧图", true);
		assertEquals(Arrays.asList(201, 202), ids(list));
		assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("2025-06-18 07:50:00",
				"猫咪：这个箱子是我的，谁也别想抢。", "当你以为周末可以睡懒觉的时候……")));
		// jpg 行按 width/height（200x120）占满屏宽；gif 行在 WebView 里播放
		assertEquals(list.getWidth() * 120 / 200, row(list, 201).findViewById(R.id.imv_picture_jpg).getLayoutParams().height);
		WebView gif = (WebView) row(list, 202).findViewById(R.id.web_picture_gif);
		// The gif row passes the animated file's address straight to its WebView, and the shadow
		// records it as the last loaded URL.
		assertEquals("http://app.example/files/anim.gif", shadowOf(gif).getLastLoadedUrl());
		shot(home, "h9-30-pictures");

		AppDriver.drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, 400); // 下拉刷新：同样的第一页
		AppDriver.run(1500);
		// A refresh replaces the rows instead of appending to them, so the ids are still just the
		// first page.
		assertEquals(Arrays.asList(201, 202), ids(list));
		AppDriver.drag(list, list.getWidth() / 2f, 400, list.getWidth() / 2f, 10); // 滚到底：加载更多，只取未显示的 id
		// runUntil returns whether the condition came true in time, so the assertion fails if the
		// third item never arrives.
		assertTrue(AppDriver.runUntil(() -> ids(list).size() == 3, 5000));
		assertEquals(Arrays.asList(201, 202, 203), ids(list));
		AppDriver.drag(list, list.getWidth() / 2f, 400, list.getWidth() / 2f, 10); // 没有更多了
		AppDriver.run(1000);
		// A second drag to the bottom must neither duplicate the rows nor clear them when the
		// server has nothing more.
		assertEquals(3, ids(list).size());
	}

	@Test
	public void job31_pictureRowZoomsSavesSharesVotesCollectsAndTakesBackTheCommentPage() {
		HomeActivity home = home();
		PreferencesHelper.getInstance("SP_ARTICLEID").putString("KEY_UP_CLICKED_ARTICLEID", "1201,"); // 顶过的 1201 不是 201
		ListView list = channel(home, "囧图", true);
		// The zoom view is looked up before the click so the same view can be checked again after
		// the back key closes it.
		View zoom = home.findViewById(R.id.imv_scale_thumb);
		row(list, 201).findViewById(R.id.imv_picture_jpg).performClick();
		AppDriver.run(500);
		assertTrue(zoom.isShown());
		assertTrue(home.findViewById(R.id.rel_picture_browse).isShown());
		AppDriver.drag(home.getSlidingMenu(), 5, 200, 300, 200); // 放大时侧滑菜单锁住
		assertFalse(home.getSlidingMenu().isMenuShowing());
		shot(home, "h9-31-zoom");

		Gallery gallery = new Gallery();
		// The provider is registered under the media authority. Its insert returns id 1, and the
		// output-stream supplier for that exact uri captures the bytes the app writes.
		ShadowContentResolver.registerProviderInternal("media", gallery);
		shadowOf(home.getContentResolver()).registerOutputStreamSupplier(
				Uri.parse("content://media/external/images/media/1"), () -> gallery.mImage);
		home.findViewById(R.id.imb_picture_browse_download).performClick();
		assertTrue(AppDriver.runUntil(() -> AppDriver.dialogTexts().contains(home.getString(R.string.hint_save_img_success)), 5000));
		// Decoding the captured bytes shows that a whole image was written. Its size must match
		// the server's picture.
		Bitmap saved = BitmapFactory.decodeByteArray(gallery.mImage.toByteArray(), 0, gallery.mImage.size());
		assertEquals(200, saved.getWidth()); // 服务端的 pic1.jpg 是 200x120
		assertEquals(120, saved.getHeight());
		assertEquals("猫咪：这个箱子是我的，谁也别想抢。\n" + DETAIL + 201, copiedShare(home.findViewById(R.id.imb_picture_browse_share)));

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // 返回键关闭放大
		AppDriver.run(1000);
		assertFalse(zoom.isShown());
		assertFalse(home.isFinishing());
		AppDriver.drag(home.getSlidingMenu(), 5, 200, 300, 200);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.getSlidingMenu().showContent();

		// 顶：+1 并记住；同一张图再踩被忽略
		int up = count("gact=1010&articleid=201", "upcount"), down = count("gact=1010&articleid=201", "downcount");
		TextView txvUp = (TextView) row(list, 201).findViewById(R.id.txv_picture_up);
		assertFalse(txvUp.isSelected());
		txvUp.performClick();
		assertEquals(String.valueOf(up + 1), txvUp.getText().toString());
		assertTrue(txvUp.isSelected());
		// The row text changes at once. The server count is polled separately because the vote
		// request completes later.
		assertTrue(AppDriver.runUntil(() -> count("gact=1010&articleid=201", "upcount") == up + 1, 5000));
		TextView txvDown = (TextView) row(list, 201).findViewById(R.id.txv_picture_down);
		txvDown.performClick();
		AppDriver.run(500);
		// Down counts are shown with a leading minus sign. After an up vote, the down click
		// changes neither the row nor the server count.
		assertEquals("-" + down, txvDown.getText().toString());
		assertFalse(txvDown.isSelected());
		assertEquals(down, count("gact=1010&articleid=201", "downcount"));

		// 收藏：未登录先去登录，登录后收藏（或取消已有的收藏）
		row(list, 201).findViewById(R.id.imb_picture_collected).performClick();
		// Choosing to log in opens the login activity, and the login option there makes
		// CurrentUser born.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppDriver.<Activity>followNext(1000).findViewById(R.id.txv_login_sina).performClick();
		assertTrue(AppDriver.runUntil(() -> CurrentUser.getInstance().born(), 5000));
		View collect = row(list, 201).findViewById(R.id.imb_picture_collected);
		// The server may already hold a collect for this article. The expected toast and final
		// state therefore come from the button's state before the click.
		boolean was = collect.isSelected();
		collect.performClick();
		int result = was ? R.string.toast_cancel_collect : R.string.toast_collect_success;
		assertTrue(AppDriver.runUntil(() -> AppDriver.dialogTexts().contains(home.getString(result)), 5000));
		assertEquals(!was, collect.isSelected());

		// 评论页（任务 29）里踩了这张 gif，回来时这一行跟着变
		int down202 = count("gact=1010&articleid=202", "downcount");
		row(list, 202).findViewById(R.id.txv_picture_comment).performClick();
		// The gif item is expected to carry two attributes. Its down click in the comment page
		// must reach the list row when that page pauses.
		downInCommentPage(2);
		TextView rowDown = (TextView) row(list, 202).findViewById(R.id.txv_picture_down);
		assertEquals("-" + (down202 + 1), rowDown.getText().toString());
		assertTrue(rowDown.isSelected());
	}

	@Test
	public void job32_galleryPagesTitleAndDescriptionOpensCommentsSharesAndCollects() {
		FragmentActivity a = openFromHome(home(), 105);
		// The counter, the title and the first description load asynchronously, so the test waits
		// for the counter line before checking the rest.
		assertTrue(AppDriver.runUntil(() -> AppDriver.texts(a).contains("1/3 组图：电影节红毯造型盘点"), 5000));
		assertTrue(AppDriver.texts(a).contains("开幕式红毯，嘉宾陆续入场。"));
		// The comment label is the server's comcount followed by a space and the word for
		// comments.
		assertTrue(AppDriver.texts(a).contains(count("gact=1010&articleid=105", "comcount") + " 评论"));
		shot(a, "h9-32-gallery");

		((ViewPager) a.findViewById(R.id.vip_img_browse)).setCurrentItem(1);
		// Paging to the second picture updates both the position prefix and the description.
		assertTrue(AppDriver.texts(a).containsAll(Arrays.asList("2/3 组图：电影节红毯造型盘点", "评委会成员集体亮相。")));
		// Unlike a picture row, the gallery's share text uses the gallery title, not a picture
		// description.
		assertEquals("头条 电影节红毯造型盘点\n" + DETAIL + 105, copiedShare(a.findViewById(R.id.imb_pic_share)));

		a.findViewById(R.id.imb_pic_collected).performClick(); // 收藏要先登录
		assertTrue(AppDriver.dialogTexts().contains(a.getString(R.string.dialog_message_collect_must_logined)));
		// Declining the login prompt leaves the activity open, so the comment-count tap can be
		// tested next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();

		a.findViewById(R.id.txv_pic_comment_count).performClick();
		// Tapping the comment count switches the detail pager to its second page instead of
		// starting an activity.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vip_article_detail)).getCurrentItem());
	}

	@Test
	public void job33_fmPlaysPausesSeeksAndVotesUpCollectsSharesOnItsPage() {
		FragmentActivity a = openFromHome(home(), 104);
		assertTrue(AppDriver.runUntil(() -> web(a) != null, 5000));
		View play = a.findViewById(R.id.imb_fm_operate);
		play.performClick(); // 音频打不开（播放器还不认识它）：放弃这个播放器，下次重新打开
		play.performClick();
		// Media info with a 60000 ms duration and no preparation delay lets the shadow player
		// prepare the FM source on the third click.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FM), new ShadowMediaPlayer.MediaInfo(60000, 0));
		play.performClick();
		// The page fragment is the first child of the first top-level fragment. Its MusicPlayer is
		// read by reflection to reach the MediaPlayer it owns.
		Object page = a.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
		MusicPlayer music = ReflectionHelpers.getField(page, "mMusicPlayer");
		assertTrue(play.isSelected());
		assertTrue(AppDriver.runUntil(() -> music.getMediaPlayer() != null && music.getMediaPlayer().isPlaying(), 2000));
		MediaPlayer player = music.getMediaPlayer();
		assertEquals(DataSource.toDataSource(FM), shadowOf(player).getDataSource());
		SeekBar bar = (SeekBar) a.findViewById(R.id.skb_fm_progress);
		// The long limit leaves room for the progress updates to run on the looper clock.
		assertTrue(AppDriver.runUntil(() -> bar.getProgress() > 0, 20000)); // 进度条跟着播放走
		AppDriver.drag(bar, bar.getWidth() * 3 / 4f, 10, bar.getWidth() * 3 / 4f, 10); // 点在 3/4 处
		AppDriver.run(100);
		// Worked number: a tap at three quarters of a 60000 ms track seeks to 45000 ms. The 2000
		// ms tolerance covers the bar's own rounding and offsets.
		assertTrue(Math.abs(player.getCurrentPosition() - 45000) < 2000);
		play.performClick();
		assertFalse(player.isPlaying());
		assertFalse(play.isSelected());
		shot(a, "h9-33-fm");

		// 页面（模板网页）里的顶和投票
		int up = count("gact=1010&articleid=104", "upcount"), votes = firstOptionVotes();
		// The JavaScript interfaces are called the way the template page would call them. The
		// server checks that follow show that callback 4 with topOf votes the article up, and that
		// the vote callback records option 0 of question 0.
		WebView shown = web(a);
		((ArticleDetailCallBackImpl) shadowOf(shown).getJavascriptInterface("articledetail")).callback(4, "topOf");
		((VoteCallBackImpl) shadowOf(shown).getJavascriptInterface("votedetail")).callback("[[0]]", "[0]");
		assertTrue(AppDriver.runUntil(() -> count("gact=1010&articleid=104", "upcount") == up + 1, 5000));
		assertTrue(AppDriver.runUntil(() -> firstOptionVotes() == votes + 1, 5000));
		ListView fm = (ListView) a.findViewById(R.id.lsv_fm_detail);
		((BaseAdapter) ((HeaderViewListAdapter) fm.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		AppDriver.run(100);
		assertSame(shown, web(a)); // 同一个网页，没有重建重载
		((ArticleDetailCallBackImpl) shadowOf(shown).getJavascriptInterface("articledetail")).callback(3, DETAIL + 102);
		// Callback 3 with an article link asks for another activity. That started intent is taken
		// here so it is not left over for later checks.
		AppDriver.nextStarted();
		// The operate-result cache now holds operation 1 for the up vote on article 104, and the
		// chosen answers as the attribute for vote 2.
		assertEquals(1, CacheOperateResultHelper.findOperateResultCache(a, 104).get(0).getOperate());
		assertEquals("[[0]]", CacheOperateResultHelper.findOperateResultCache(a, 2).get(0).getAttribute());

		// The FM share text joins title and link with no newline, unlike a picture row.
		assertEquals("娱乐电台：一首老歌背后的故事" + DETAIL + 104, copiedShare(a.findViewById(R.id.imb_article_share)));

		ProjectHelper.switchToDetailActivity(a, UserToLoginFragment.class.getName(), null);
		// This is the same login step as in job31, reached by opening the login page explicitly.
		AppDriver.<Activity>followNext(1000).findViewById(R.id.txv_login_sina).performClick();
		assertTrue(AppDriver.runUntil(() -> CurrentUser.getInstance().born(), 5000));
		View collect = a.findViewById(R.id.imb_article_collected);
		boolean was = collect.isSelected();
		collect.performClick();
		int result = was ? R.string.toast_cancel_collect : R.string.toast_collect_success;
		assertTrue(AppDriver.runUntil(() -> AppDriver.dialogTexts().contains(a.getString(result)), 5000));
		// Worked values: the cached operate for article 104 is 1 after collecting and 2 after
		// cancelling.
		assertEquals(was ? 2 : 1, CacheOperateResultHelper.findOperateResultCache(a, 104).get(0).getOperate());
		AppDriver.run(1000);
		ApiServer.setDown(true); // the next (un)collect fails: the button goes back
		collect.performClick();
		// With the server down the second click's action fails. If the first click collected, the
		// second one cancels, so the cancel-failed toast is expected.
		int failed = was ? R.string.toast_collect_failed : R.string.toast_cancel_collect_failed;
		assertTrue(AppDriver.runUntil(() -> AppDriver.dialogTexts().contains(a.getString(failed)), 5000));
		ApiServer.setDown(false);
		// The failed request leaves the button in its state after the first click.
		assertEquals(!was, collect.isSelected());
	}

	@Test
	public void fmWithoutAudioAndWithAFailedImageLoadsTheNextAndSharesTheShownOne() {
		// The cached detail is the server's own detail with the audio removed and two image
		// placeholders. The first placeholder points at a file the test expects to fail.
		JsonObject detail = api("gact=1010&articleid=104");
		detail.remove("relatefm");
		detail.add("attribute", JsonParser.parseString("[{\"key\":\"{img1}\",\"value\":{\"url\":\"http://app.example/files/nopic.jpg\"}},"
				+ "{\"key\":\"{img2}\",\"value\":{\"url\":\"http://app.example/files/pic2.jpg\"}}]"));
		// Stored in the offline detail table, so the page is built from this version.
		OfflineHelper.saveToArticleDetailDb(new ArticleDetailCacheEntity(104, detail.toString()));
		FragmentActivity a = openFromHome(home(), 104);
		assertTrue(AppDriver.runUntil(() -> web(a) != null, 5000));
		a.findViewById(R.id.imb_fm_operate).performClick();
		// With no audio, pressing play never selects the button.
		assertFalse(a.findViewById(R.id.imb_fm_operate).isSelected());
		WebView web = web(a);
		// Finishing the page starts the image loading. After the first image fails, the app moves
		// on and puts the second image in through a javascript URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(AppDriver.runUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:repalce('img2'"), 5000));
		((ImageBrowseCallBackImpl) shadowOf(web).getJavascriptInterface("imagebrowse")).callback(1);
		a.findViewById(R.id.imb_web_image_share).performClick();
		// Browsing image 1 and sharing it leaves the second image's address in ShareHelper's
		// static field. That is the image actually shown.
		assertEquals("http://app.example/files/pic2.jpg", ReflectionHelpers.getStaticField(ShareHelper.class, "mImageUrl"));
	}

	@Test
	public void job34_videoFromTheArticlePageShowsBufferingAndAnEmptyUrlCloses() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare activity serves as the caller for opening article 102.
		ProjectHelper.switchToAritcleDetail(caller, 102, 0);
		FragmentActivity article = AppDriver.followNext(1000);
		// The test waits until the page's WebView exists and has loaded something, so its
		// JavaScript interfaces are registered.
		assertTrue(AppDriver.runUntil(() -> web(article) != null && shadowOf(web(article)).getLastLoadedUrl() != null, 5000));
		((VideoBrowseCallBackImpl) shadowOf(web(article)).getJavascriptInterface("videobrowse")).callback(0);
		// Video callback 0 opens the player for the article's stream.
		Activity video = AppDriver.followNext(1000);
		assertTrue(video instanceof VideoPlayActivity);
		VideoView view = (VideoView) video.findViewById(R.id.viv_video_play);
		assertEquals("http://app.example/files/video.m3u8", shadowOf(view).getVideoPath());

		MediaPlayer player = new MediaPlayer(); // 播放器准备好后报缓冲进度
		shadowOf(view).getOnPreparedListener().onPrepared(player);
		// The app's buffering listener sits on the player passed to onPrepared. It is read by
		// reflection and driven by hand: 45 shows the percentage and 100 hides it.
		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
		buffering.onBufferingUpdate(player, 45);
		assertTrue(AppDriver.texts(video).contains("45%"));
		shot(video, "h9-34-video");
		buffering.onBufferingUpdate(player, 100);
		assertFalse(video.findViewById(R.id.txv_video_loading_percentage).isShown());

		// An empty URL extra makes the activity show a toast and finish before any video view is
		// set up.
		Activity empty = AppDriver.launch(new Intent(caller, VideoPlayActivity.class).putExtra("KEY_VIDEO_URL", ""));
		assertEquals(empty.getString(R.string.hint_video_url_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
		assertNull(empty.findViewById(R.id.viv_video_play)); // nothing is set up to play
	}

	@Test
	public void job35_mp4ListIsFetchedParsedAndItsSegmentsPlayInTurn() {
		// The list URL is fetched from the stub server and parsed into mp4 segments, and the first
		// segment starts playing.
		Activity a = AppDriver.launch(mp4("http://app.example/files/trailer/video.m3u8"));
		VideoView view = (VideoView) a.findViewById(R.id.viv_video_mp4_area);
		assertTrue(AppDriver.runUntil(() -> shadowOf(view).getVideoURIString() != null, 5000));
		assertEquals("http://app.example/files/trailer-1.mp4", shadowOf(view).getVideoURIString());
		// The loading spinner stays visible until onPrepared arrives, and then the view is
		// started.
		assertTrue(a.findViewById(R.id.prb_video_mp4_loading).isShown());
		shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		assertFalse(a.findViewById(R.id.prb_video_mp4_loading).isShown());
		// Completion of the first segment plays the second one. Completion of the last segment
		// finishes the activity and starts nothing else.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertEquals("http://app.example/files/trailer-2.mp4", shadowOf(view).getVideoURIString());
		assertFalse(a.isFinishing());
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
		assertNull(AppDriver.nextStarted());
	}

	@Test
	public void mp4FallsBackToTheExternalPlayerWhenTheListOrAPlayFails() {
		Activity missing = AppDriver.launch(mp4("http://app.example/files/missing/video.m3u8"));
		// If the server cannot supply the list, the activity finishes, shows the error toast and
		// opens the article's origin link with ACTION_VIEW.
		assertTrue(AppDriver.runUntil(missing::isFinishing, 5000));
		assertEquals(missing.getString(R.string.hint_video_error), ShadowToast.getTextOfLatestToast());
		Intent outside = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(DETAIL + 102, outside.getDataString());

		Activity a = AppDriver.launch(mp4("http://app.example/files/trailer/video.m3u8"));
		VideoView view = (VideoView) a.findViewById(R.id.viv_video_mp4_area);
		assertTrue(AppDriver.runUntil(() -> shadowOf(view).getVideoURIString() != null, 5000));
		// A playback error is reported as handled and takes the same fallback to the origin link.
		assertTrue(shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertTrue(a.isFinishing());
		assertEquals(DETAIL + 102, AppDriver.nextStarted().getDataString());
	}

	@Test
	public void job36_wordsChannelShowsRowsLoadsMoreVotesSharesAndTakesBackTheCommentPage() {
		HomeActivity home = home();
		PreferencesHelper.getInstance("SP_ARTICLEID").putString("KEY_UP_CLICKED_ARTICLEID", "1302,"); // 顶过的 1302 不是 302
		ListView list = channel(home, "段子", true);
		assertEquals(Arrays.asList(301, 302), ids(list));
		assertTrue(AppDriver.texts(row(list, 301)).containsAll(Arrays.asList("2025-06-18 08:40:00",
				"同事问我周末去哪儿玩了，我说去了一个很远的地方——被窝的最深处。")));
		// Down counts again appear with a leading minus sign, read from the server's value.
		assertEquals("-" + count("gact=1010&articleid=302", "downcount"), text(row(list, 302), R.id.txv_words_down));
		// Selecting the last row puts the list at its end before the upward drag.
		list.setSelection(1);
		AppDriver.run(200);
		AppDriver.drag(list, list.getWidth() / 2f, 400, list.getWidth() / 2f, 10); // 上拉加载更多
		assertTrue(AppDriver.runUntil(() -> ids(list).size() == 3, 5000));
		list.setSelection(2);
		AppDriver.run(200);
		assertEquals("", text(row(list, 303), R.id.txv_words_down)); // 踩 0 不显示
		shot(home, "h9-36-words");

		TextView up = (TextView) row(list, 302).findViewById(R.id.txv_words_up);
		// The starting count is read from the row itself, so the expected value is that count plus
		// one.
		int before = Integer.parseInt(up.getText().toString());
		assertFalse(up.isSelected());
		up.performClick();
		assertEquals(String.valueOf(before + 1), up.getText().toString());
		assertTrue(up.isSelected());
		// A words row's share text is its body directly followed by the link.
		assertEquals("减肥第一天：晚饭只吃了一点点。减肥第二天：一点点奶茶，一点点炸鸡。" + DETAIL + 303,
				copiedShare(row(list, 303).findViewById(R.id.imv_words_at)));
		row(list, 303).findViewById(R.id.imb_words_collect).performClick(); // 未登录收藏：先问要不要登录
		assertTrue(AppDriver.dialogTexts().contains(home.getString(R.string.dialog_message_collect_must_logined)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();

		row(list, 303).findViewById(R.id.txv_words_comment).performClick(); // 评论页里踩了这条，回来时显示 -1
		downInCommentPage(1);
		// The item started with zero downs, so one down in the comment page shows as -1 in the
		// row.
		assertEquals("-1", text(row(list, 303), R.id.txv_words_down));
		assertTrue(row(list, 303).findViewById(R.id.txv_words_down).isSelected());

		// 刷新应答没有条目：清空了的列表告诉 ListView，只剩加载更多一行
		((WordsListFragment) home.getSupportFragmentManager().findFragmentByTag("appent_words"))
				.onResponseSuccess(1001, "{\"articledetaillist\":[],\"ids\":[],\"update\":{\"udate\":\"\"}}");
		// The call passes 1001 and a response whose list and ids are empty. The count left is the
		// footer row alone.
		assertEquals(1, list.getCount());
	}

	@Test
	public void channelsFallBackToTheirCacheWhenTheServerIsDownOrShowTheErrorPage() {
		// With the server still up, this first home activity fills the pictures channel.
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		AppDriver.run(1000);
		channel(first.get(), "囧图", true);
		first.pause().stop().destroy(); // 离开时存下频道应答
		ApiServer.setDown(true);
		try {
			HomeActivity home = home();
			// With the server down, the pictures channel still shows the first page saved by the
			// first activity.
			assertEquals(Arrays.asList(201, 202), ids(channel(home, "囧图", true)));
			ListView words = channel(home, "段子", false); // 没有缓存：错误页
			View error = home.getSupportFragmentManager().findFragmentByTag("appent_words").getView().findViewById(R.id.rel_global_error);
			assertTrue(AppDriver.runUntil(error::isShown, 5000));
			assertEquals(0, ids(words).size());
		} finally {
			// Restored in finally so the next test finds the server up even if an assertion
			// failed.
			ApiServer.setDown(false);
		}
	}

	// ---- helpers ----

	/** 首页，等左侧频道列表出来 */
	private static HomeActivity home() {
		// The words label in the sliding menu shows that the channel list came from the server.
		// The runUntil result is ignored, so a timeout only shows up in later lookups.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppDriver.runUntil(() -> AppDriver.texts(menu(home)).contains("段子"), 5000);
		return home;
	}

	private static ListView menu(HomeActivity home) {
		// The menu uses the common pull-list id too, so the lookup is scoped to the menu frame.
		return (ListView) home.findViewById(R.id.frl_sliding_menu).findViewById(R.id.lsv_common_pull);
	}

	/** 打开左侧菜单点频道（囧图或段子），返回频道列表；wait 时等它有内容 */
	private static ListView channel(HomeActivity home, String name, boolean wait) {
		home.showMenu();
		ListView menu = menu(home);
		// Only the laid-out menu children are searched. Each child's adapter position is the first
		// visible position plus its index.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (AppDriver.texts(menu.getChildAt(i)).contains(name)) {
				menu.performItemClick(menu.getChildAt(i), menu.getFirstVisiblePosition() + i, 0);
			}
		}
		AppDriver.run(100);
		// Any name other than the pictures channel maps to the words fragment's tag.
		String t = "囧图".equals(name) ? "appent_pictures" : "appent_words";
		ListView list = (ListView) home.getSupportFragmentManager().findFragmentByTag(t).getView().findViewById(R.id.lsv_common_pull);
		// When wait is false the list is returned at once, and it may still be empty.
		assertTrue(!wait || AppDriver.runUntil(() -> ids(list).size() > 0, 5000));
		return list;
	}

	/** 在首页列表里点文章，进入它的详情页 */
	private static FragmentActivity openFromHome(HomeActivity home, int id) {
		ListView list = (ListView) home.findViewById(R.id.lsv_home_page);
		// The position is taken from the list's own adapter, which includes headers, because
		// performItemClick expects that position.
		assertTrue(AppDriver.runUntil(() -> position(list, id) >= 0, 5000));
		list.performItemClick(null, position(list, id), 0);
		return AppDriver.followNext(1000);
	}

	private static int position(ListView list, int id) {
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			if (item instanceof ArticleItemRespEntity && ((ArticleItemRespEntity) item).getId() == id) {
				return p;
			}
		}
		// Returns -1 while the article is not yet loaded, which is what openFromHome polls on.
		return -1;
	}

	/** 列表各行的文章 id（不含页脚） */
	private static List<Integer> ids(ListView list) {
		// Unwrapping the header/footer adapter leaves out the load-more footer. This requires the
		// list to carry that wrapper.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((ArticleItemRespEntity) adapter.getItem(i)).getId());
		}
		return ids;
	}

	/** 屏幕上显示这篇文章的那一行 */
	private static View row(ListView list, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Visible child i has adapter position first-visible plus i. Only rows currently on
			// screen can be found.
			Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
			if (item instanceof ArticleItemRespEntity && ((ArticleItemRespEntity) item).getId() == id) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("row " + id + " not on screen");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 打开 app 请求的评论页（任务 29），在页头点踩，再离开它（onPause 时发广播） */
	private static void downInCommentPage(int attributes) {
		// Takes the intent the app asked to start and builds the comment activity from it by hand,
		// after checking the fragment and the item's attribute count.
		Intent intent = AppDriver.nextStarted();
		assertEquals(HeadCommentListFragment.class.getName(), intent.getStringExtra("KEY_FRAGMENT_NAME"));
		ArticleItemRespEntity item = intent.getBundleExtra("KEY_FRAGMENT_ARGUMENTS").getParcelable("KEY_ARTICEL_ITEM_ENTITY");
		assertEquals(attributes, item.getAttributes().size());
		ActivityController<DetailFragmentActivity> c = Robolectric.buildActivity(DetailFragmentActivity.class, intent).setup();
		AppDriver.run(500);
		// The comment page header uses the same down-vote id as a picture row.
		c.get().findViewById(R.id.txv_picture_down).performClick();
		// Pausing sends the broadcast, and the short run lets the list that receives it rebind its
		// row.
		c.pause();
		AppDriver.run(100);
	}

	/** 点分享，在分享面板里点“复制”，返回剪贴板里的文字 */
	private static String copiedShare(View share) {
		share.performClick();
		// The share panel is the latest dialog shown. Its copy option puts the share text on the
		// clipboard.
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_platform_copy).performClick();
		return AppDriver.clipboard();
	}

	private static Intent mp4(String url) {
		// The origin URL is the link the mp4 player opens externally when the list or playback
		// fails.
		return new Intent(AppDriver.context(), VideoPlayMp4Activity.class).putExtra("KEY_VIDEO_URL", url)
				.putExtra("KEY_VIDEO_ORIGIN_URL", DETAIL + 102);
	}

	private static WebView web(Activity a) {
		return find(a.getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree. It returns the first WebView it meets, or null if there
	 * is none.
	 */
	private static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/** 服务端替代品的当前数据（GET 接口） */
	private static JsonObject api(String query) {
		// Queries the stub server directly with no extra headers, giving its current state
		// whatever the app has cached.
		return JsonParser.parseString(AppDriver.get("http://api.example/gact.ashx?" + query, Map.of())).getAsJsonObject();
	}

	private static int count(String query, String field) {
		return api(query).get(field).getAsInt();
	}

	/** 电台投票（id 2）第一题第一项的票数 */
	private static int firstOptionVotes() {
		// Walks from the first sub-project to its first option and reads that option's count.
		return api("gact=1020&voteid=2").getAsJsonArray("subProjects").get(0).getAsJsonObject()
				.getAsJsonArray("options").get(0).getAsJsonObject().get("count").getAsInt();
	}

	/** 截图：先按 10 秒前的时刻画一遍，让已开始的视图动画像真机上一样走完，再按现在画 */
	private static void shot(Activity a, String name) {
		Object info = ReflectionHelpers.getField(a.getWindow().getDecorView(), "mAttachInfo");
		ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis() - 10000);
		AppDriver.screenshot(a, name);
		// The real drawing time is restored for a second screenshot under the same name, which
		// replaces the first.
		ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
		AppDriver.screenshot(a, name);
	}

	/** 图库（系统 MediaStore）的替身：Robolectric 里没有图库，这里收下保存的那张图 */
	public static class Gallery extends ContentProvider {
		final ByteArrayOutputStream mImage = new ByteArrayOutputStream();

		@Override public boolean onCreate() { return true; }
		/**
		 * Every insert returns id 1, the uri the test's output-stream supplier was registered for.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }

		@Override
		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			// Any query gets one DATA row holding a fixed path, for code that reads back where the
			// saved image lives.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
			c.addRow(new Object[] {"/sdcard/Pictures/1.jpg"});
			return c;
		}
	}
}
