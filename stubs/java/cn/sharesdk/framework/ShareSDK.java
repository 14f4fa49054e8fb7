/*
 * Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework), not the real SDK: hands out one Platform per
 * platform name and reads the sign-in accounts from signin-account.properties on the classpath.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** 分享SDK入口（替身）：按平台名称取得平台对象 */
public class ShareSDK {

	/** 帐号配置文件（classpath） */
	public static final String ACCOUNT_FILE = "signin-account.properties";

	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

	/**
	 * 取得平台对象，同一应用内同名平台为同一实例
	 * @param context 上下文
	 * @param name 平台名称，如 SinaWeibo.NAME
	 * @return 平台对象，未知名称返回 null
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		Context app = context.getApplicationContext();
		Platform platform = sPlatforms.get(name);
		if (platform == null || platform.mContext != app) {
			platform = newPlatform(app, name);
			if (platform != null) {
				sPlatforms.put(name, platform);
			}
		}
		return platform;
	}

	private static Platform newPlatform(Context app, String name) {
		if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(app);
		if (TencentWeibo.NAME.equals(name)) return new TencentWeibo(app);
		if (QZone.NAME.equals(name)) return new QZone(app);
		if (QQ.NAME.equals(name)) return new QQ(app);
		if (Wechat.NAME.equals(name)) return new Wechat(app);
		if (WechatMoments.NAME.equals(name)) return new WechatMoments(app);
		// Only these six names give a Platform; any other platform name the real ShareSDK offers
		// gets null here.
		return null;
	}

	/**
	 * 读取一个帐号：配置文件中 entry.userId、userName、token、expiresIn、icon
	 * @return 去掉前缀的帐号字段；缺少 userId 或 token 时返回 null
	 */
	public static Properties readAccount(String entry) {
		Properties all = new Properties();
		InputStream in = ShareSDK.class.getClassLoader().getResourceAsStream(ACCOUNT_FILE);
		if (in == null) {
			return null;
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			all.load(reader);
		} catch (IOException e) {
			return null;
		}
		Properties account = new Properties();
		for (String field : new String[] {"userId", "userName", "token", "expiresIn", "icon"}) {
			String value = all.getProperty(entry + "." + field);
			if (value != null) {
				account.setProperty(field, value.trim());
			}
		}
		if (account.getProperty("userId", "").isEmpty() || account.getProperty("token", "").isEmpty()) {
			return null;
		}
		return account;
	}
}
