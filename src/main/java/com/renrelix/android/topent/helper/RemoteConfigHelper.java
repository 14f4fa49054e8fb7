/*
 * Keeps the app's remote configuration in static fields and picks greetings, prompt words,
 * background images and the HTML template path by the current hour. init applies the config cached
 * in FinalDb (or the bundled asset when none is cached), then posts a request for a fresh one.
 * initInternal applies a config only when its version differs from the one held: it replaces the
 * offline channel list and the word arrays, and starts downloads for changed image or HTML packs.
 * saveConfig writes the pending sConfigContent on a background thread and then clears it, so each
 * new config is stored once.
 */
package com.renrelix.android.topent.helper;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.helper.ResponseListener;
import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.app.TopEntApplication;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.cache.RemoteConfigCacheEntity;
import com.renrelix.android.topent.entity.resp.RemoteConfigRespEntity;
import com.renrelix.android.topent.entity.resp.ResourceOfflineRespEntity;
import com.renrelix.android.topent.entity.resp.ResourceRespEntity;
import com.renrelix.android.topent.entity.resp.ResourceUpdateRespEntity;
import com.renrelix.android.topent.entity.resp.ResourceWordRespEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 远程配置项
 */
public class RemoteConfigHelper {

	private static final String TAG = RemoteConfigHelper.class.getSimpleName();

	/**
	 * 当前版本号
	 */
	private static String sConfigVersion = "";

	/**
	 * 当前content
	 */
	private static String sConfigContent = "";

	/**
	 * Version of the resource pack last applied; initInternal walks the per-resource entries only
	 * when the pack version changes.
	 */
	private static String sResUpdate = "";
	/**
	 * 背景图片名称
	 */
	private static final String RESOURCE_NAME_IMAGE = "bgimg";

	/**
	 * 当前图片资源版本号
	 */
	private static String sImageResUpdate = "";
	/**
	 * 网页模板资源名称
	 */
	private static final String RESOURCE_NAME_HTML = "html";
	/**
	 * 当前网页资源版本号
	 */
	private static String sHtmlResUpdate = "";

	/**
	 * 有更新提示文字集（白天）
	 */
	private static String[] sWithUpdateDayWords = {"狗仔队为你挖到了%d条爆料",
			"眼一眨，%d条八卦又出现了", "不八卦的人生不完整，%d条新鲜八卦为你送上"};

	/**
	 * 无更新提示文字集（白天）
	 */
	private static String[] sWithoutUpdateDayWords = {"死编辑正在努力挖八卦，等等啊~",
			"狗仔队去蹲守志玲姐姐了，过会儿再来看吧！", "这么多八卦全看完啦？你真牛！"};

	/**
	 * 有更新提示文字集（夜晚）
	 */
	private static String[] sWithUpdateNightWords = {"你真牛，刚更新了%d个八卦就被你发现了",
			"有点晚啦，看完这%d条爆料就去睡觉吧", "%d条八卦送上，谢谢你这么晚还来看人家啦"};

	/**
	 * 无更新提示文字集（夜晚）
	 */
	private static String[] sWithoutUpdateNightWords = {
			"这么迟了还不睡觉，志玲姐姐都睡了！", "嫩模都去酒吧HIGH了，洗洗睡吧！",
			"狗仔队白天太累所以现在昏迷啦，晚安哟！"};

	/**
	 * 问候语（分不同时期）
	 */
	private static String[] sRegardWords = {
			"夜深了,凌晨出没，早起还是失眠", "早上好,奔向梦想，从填饱肚子开始",
			"早上好,理清思绪，纠结午饭吃啥好", "下午好,喝杯茶吧，让睡意一扫而空",
			"晚上好,自由时间，呼朋唤友嗨起来", "晚上好,今夜好眠，愿你有个美梦"};

	/**
	 * initInternal replaces this reference wholesale, so a list already returned by
	 * getOfflineChannels keeps the channels from the config in force when it was fetched.
	 */
	private static LinkedList<ResourceOfflineRespEntity> sOfflineList = new LinkedList<ResourceOfflineRespEntity>();

	/**
	 * 获取问候语
	 */
	public static String getRegardWord() {
		// Hour bands map to indexes: 0–4 gives 0, 5–7 gives 1, 8–11 gives 2, 12–17 gives 3, 18–20
		// gives 4 and 21–23 gives 5; for example 19 o'clock returns sRegardWords[4].
		int currentHour = getCurrentHour();
		if (currentHour >= 0 && currentHour < 5) {
			return sRegardWords[0];
		} else if (currentHour >= 5 && currentHour < 8) {
			return sRegardWords[1];
		} else if (currentHour >= 8 && currentHour < 12) {
			return sRegardWords[2];
		} else if (currentHour >= 12 && currentHour < 18) {
			return sRegardWords[3];
		} else if (currentHour >= 18 && currentHour < 21) {
			return sRegardWords[4];
		} else if (currentHour >= 21 && currentHour <= 24) {
			return sRegardWords[5];
		}
		// HOUR_OF_DAY is 0–23, so the branches above already cover every hour.
		return sRegardWords[1];
	}

	/**
	 * 获取有更新提示文字
	 */
	public static String getWithUpdateWord() {
		// isDay is true for hours 7 to 18; the index comes from Helper.getRandomNum given the
		// array length, and the default templates carry a %d placeholder, so the result is a
		// format string.
		if (isDay()) {
			return sWithUpdateDayWords[Helper
					.getRandomNum(sWithUpdateDayWords.length)];
		} else {
			return sWithUpdateNightWords[Helper
					.getRandomNum(sWithUpdateNightWords.length)];
		}
	}

	/**
	 * 获取无更新提示文字
	 */
	public static String getWithoutUpdateWord() {
		if (isDay()) {
			return sWithoutUpdateDayWords[Helper
					.getRandomNum(sWithoutUpdateDayWords.length)];
		} else {
			return sWithoutUpdateNightWords[Helper
					.getRandomNum(sWithoutUpdateNightWords.length)];
		}
	}

	/**
	 * 获取网页html
	 */
	public static String getHtmlTemplatePath() {
		String htmlPath = getHtmlResPath();
		File file = new File(htmlPath);
		// The folder counts as a template only when it exists and holds at least one entry; an
		// empty string means no unzipped HTML pack is present.
		if (file.exists() && file.isDirectory() && file.list().length > 0) {
			return htmlPath;
		}
		return "";
	}

	/**
	 * 根据用户当前的时间来确定展示的图片
	 */
	public static Drawable getBackgroundImageDrawable() {
		// Bands are 23 and 0–5 midnight, 6–11 morning, 12–17 afternoon and 18–22 night; each
		// branch prefers the downloaded jpg and falls back to the bundled drawable when the file
		// is absent.
		int currentHour = getCurrentHour();
		if (currentHour >= 23 && currentHour < 24 || currentHour >= 0
				&& currentHour < 6) {
			String midnightPath = getImageResPath(IMAGE_PATH_TYPE_MIDNIGHT);
			File file = new File(midnightPath);
			return file.exists() ? BitmapDrawable.createFromPath(midnightPath)
					: TopEntApplication.getInstance().getResources()
					.getDrawable(R.drawable.bg_midnight);
		} else if (currentHour >= 6 && currentHour < 12) {
			String morningPath = getImageResPath(IMAGE_PATH_TYPE_MORNING);
			File file = new File(morningPath);
			return file.exists() ? BitmapDrawable.createFromPath(morningPath)
					: TopEntApplication.getInstance().getResources()
					.getDrawable(R.drawable.bg_morning);
		} else if (currentHour >= 12 && currentHour < 18) {
			String afternoonPath = getImageResPath(IMAGE_PATH_TYPE_AFTERNOON);
			File file = new File(afternoonPath);
			return file.exists() ? BitmapDrawable.createFromPath(afternoonPath)
					: TopEntApplication.getInstance().getResources()
					.getDrawable(R.drawable.bg_afternoon);
		} else if (currentHour >= 18 && currentHour < 23) {
			String nightPath = getImageResPath(IMAGE_PATH_TYPE_NIGHT);
			File file = new File(nightPath);
			return file.exists() ? BitmapDrawable.createFromPath(nightPath)
					: TopEntApplication.getInstance().getResources()
					.getDrawable(R.drawable.bg_night);
		}
		// Reached only for an hour outside 0–23, which Calendar does not return.
		return TopEntApplication.getInstance().getResources()
				.getDrawable(R.drawable.bg_morning);
	}

	/**
	 * 获取离线模式渠道列表
	 */
	public static LinkedList<ResourceOfflineRespEntity> getOfflineChannels() {
		return sOfflineList;
	}

	/**
	 * 初始化ConfigContent
	 */
	public static void init() {
		String configContentStr = "";
		FinalDb db = FinalDb.create(TopEntApplication.getInstance());
		List<RemoteConfigCacheEntity> localConfigList = db
				.findAll(RemoteConfigCacheEntity.class);
		// A cached row wins over the asset; only the first row is read, which is why saveConfig
		// keeps a single row.
		if (Helper.isNotEmpty(localConfigList)) {
			configContentStr = localConfigList.get(0).getContent();
		} else {
			configContentStr = getOriginConfigContent();
		}

		initInternal(configContentStr);
		// initInternal has just copied the cached text into sConfigContent, so clearing it stops a
		// later saveConfig from writing the same text back.
		if (Helper.isNotEmpty(localConfigList)) {
			// the stored copy is not saved again
			sConfigContent = null;
		}

		// The network request runs after the local config is applied, so words and channels are
		// usable at once; the response replaces them only if its version differs.
		requestConfig();
	}

	/**
	 * 保存config
	 */
	public static void saveConfig() {
		new Thread() {
			@Override
			public void run() {
				// 确保config不为空
				if (Helper.isNotEmpty(sConfigContent)) {
					FinalDb db = FinalDb.create(TopEntApplication.getInstance());
					// 只保留一份：init 读取的是第一条
					RemoteConfigCacheEntity entity = new RemoteConfigCacheEntity();
					entity.setContent(sConfigContent);
					db.deleteByWhere(RemoteConfigCacheEntity.class, null);
					db.save(entity);
					// Clearing after the write makes repeated calls no-ops until initInternal sets
					// new content.
					sConfigContent = null;
				}
			}
		}.start();
	}

	private static void requestConfig() {
		// Action code 101 serves both as the request's gact and as the key for its API URL.
		RequestEntity reqEnt = new RequestEntity.Builder()
				.setGact(101)
				.setRequestHeader(RequestHelper.getUserAgent1())
				.setUrl(ProjectData.getApiUrl(101))
				.getRequestEntity();
		RequestHelper.post(reqEnt, new ResponseListener() {
			@Override
			public boolean onResponseSuccess(int gact, String responseStr,
											 Object... tag) {
				// A successful response is applied first and then persisted; errors are ignored,
				// so the current config stays in force.
				initInternal(responseStr);
				saveConfig();
				return false;
			}

			@Override
			public boolean onResponseError(int gact, String responseStr,
										   VolleyError error, Object... tag) {
				return false;
			}
		});
	}

	private static void initInternal(String response) {
		// Empty input is ignored. If the server returns the version already held, say cached "3"
		// and fetched "3", nothing changes and sConfigContent stays null, so saveConfig stores
		// nothing.
		if (!Helper.isEmpty(response)) {
			RemoteConfigRespEntity respEnt = ProjectData
					.getResponseRemoteConfig(response);
			// 判断版本号是否不同，不同才更新sConfigContent和sConfigVersion，否则不进行更新
			if (!Helper.isNull(respEnt)
					&& !sConfigVersion.equals(respEnt.getVersion())) {
				sConfigVersion = respEnt.getVersion();
				sConfigContent = response;
				// 获取离线渠道列表
				sOfflineList = respEnt.getOffline();
				// 获取资源包
				ResourceUpdateRespEntity resUpdateEntity = respEnt
						.getResUpdate();
				String resVersion = resUpdateEntity.getVersion();
				// Within a new pack, each resource downloads only when its own update value
				// differs from the held one; only the names bgimg and html are handled and other
				// entries are skipped.
				if (!sResUpdate.equals(resVersion)) {
					sResUpdate = resVersion;
					List<ResourceRespEntity> resourceList = resUpdateEntity
							.getUpdate();
					String resUrl;
					for (ResourceRespEntity resEntity : resourceList) {
						if (RESOURCE_NAME_IMAGE.equals(resEntity.getResName())
								&& !sImageResUpdate.equals(resEntity
								.getUpdate())) {
							// 图片
							sImageResUpdate = resEntity.getUpdate();
							resUrl = resEntity.getDownloadUrl();
							downloadAndUnzip(resUrl);
						}
						if (RESOURCE_NAME_HTML.equals(resEntity.getResName())
								&& !sHtmlResUpdate.equals(resEntity.getUpdate())) {
							// html
							sHtmlResUpdate = resEntity.getUpdate();
							resUrl = resEntity.getDownloadUrl();
							downloadAndUnzip(resUrl);
						}
					}
				}

				// 处理提示性话语
				ResourceWordRespEntity wordEntity = respEnt.getRegardWords();
				// The outer split on "!@#" must run before the inner split on "!@", because "!@#"
				// contains "!@". The four groups are day-with-update, day-without-update,
				// night-with-update and night-without-update, and regard words are split into
				// entries in the hour-band order getRegardWord indexes.
				String[] updateDayAndNight = wordEntity.getUpdateWords().split(
						"!@#");
				sWithUpdateDayWords = updateDayAndNight[0].split("!@");
				sWithoutUpdateDayWords = updateDayAndNight[1].split("!@");
				sWithUpdateNightWords = updateDayAndNight[2].split("!@");
				sWithoutUpdateNightWords = updateDayAndNight[3].split("!@");
				sRegardWords = wordEntity.getRegardWords().split("!@#");
			}
		}
	}

	private static String getHtmlResPath() {
		// The result is the base file path plus "html" plus a separator, which is the folder
		// getHtmlTemplatePath inspects.
		return AppHelper.getBaseFilePath().concat(RESOURCE_NAME_HTML)
				.concat(File.separator);
	}

	private static final int IMAGE_PATH_TYPE_MIDNIGHT = 1;

	private static final int IMAGE_PATH_TYPE_MORNING = 2;

	private static final int IMAGE_PATH_TYPE_AFTERNOON = 3;

	private static final int IMAGE_PATH_TYPE_NIGHT = 4;

	/**
	 * Each type maps to a fixed jpg under the bgimg folder of the base path; any other value falls
	 * back to morning.jpg, the same default as the drawable fallback.
	 */
	private static String getImageResPath(int type) {
		switch (type) {
			case IMAGE_PATH_TYPE_MIDNIGHT:
				// midnight 23-6
				return AppHelper.getBaseFilePath()
						.concat(RESOURCE_NAME_IMAGE).concat("/midnight.jpg");
			case IMAGE_PATH_TYPE_MORNING:
				// morning 6-12
				return AppHelper.getBaseFilePath()
						.concat(RESOURCE_NAME_IMAGE).concat("/morning.jpg");
			case IMAGE_PATH_TYPE_AFTERNOON:
				// 12-18
				return AppHelper.getBaseFilePath()
						.concat(RESOURCE_NAME_IMAGE)
						.concat("/afternoon.jpg");
			case IMAGE_PATH_TYPE_NIGHT:
				return AppHelper.getBaseFilePath()
						.concat(RESOURCE_NAME_IMAGE).concat("/night.jpg");
			default:
				return AppHelper.getBaseFilePath()
						.concat(RESOURCE_NAME_IMAGE).concat("/morning.jpg");
		}
	}

	private static boolean isDay() {
		int currentHour = getCurrentHour();
		// The day window (7–18) differs from the background bands; at 6 o'clock, for example,
		// prompts use the night words while the background is the morning image.
		return currentHour > 6 && currentHour < 19;
	}

	private static int getCurrentHour() {
		// HOUR_OF_DAY is read in the default time zone and ranges 0–23.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static String getOriginConfigContent() {
		// Only the first line of the asset is read, so the bundled JSON has to sit on one line; on
		// IOException the empty string is returned, which initInternal ignores.
		String jsonRes = "";
		try {
			InputStream is = TopEntApplication.getInstance().getAssets()
					.open("remoteconfig.json");
			InputStreamReader isreader = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(isreader);
			jsonRes = bufferedReader.readLine();
			bufferedReader.close();
			isreader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonRes;
	}

	/**
	 * 下载并解压
	 */
	private static void downloadAndUnzip(String resUrl) {
		// The local name is the URL's last segment after File.separator, so a URL ending in
		// res/bg.zip is saved as base path plus "bg.zip".
		String filePath = AppHelper.getBaseFilePath().concat(
				resUrl.substring(resUrl.lastIndexOf(File.separator) + 1));

		FinalHttp fh = new FinalHttp();
		fh.download(resUrl, filePath, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(final File t) {
				// Unzipping runs on its own thread and extracts into the downloaded file's parent
				// folder, the base path, where the bgimg and html folders are looked up.
				new Thread() {
					@Override
					public void run() {
						ProjectHelper.unZip(t.getAbsolutePath(),
								t.getParent());
					}
				}.start();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

}
