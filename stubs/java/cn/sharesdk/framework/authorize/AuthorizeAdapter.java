/*
 * Stand-in for ShareSDK's AuthorizeAdapter (cn.sharesdk.framework.authorize), not the real SDK. In the
 * real SDK the authorization web page creates the adapter and calls onCreate(). This stand-in authorizes
 * without a page (see Platform.authorize), so nothing creates an adapter: there is no page, activity,
 * platform name or title bar to return, and the page options do nothing.
 */
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

/** 授权页定制适配器（替身，无授权页） */
public class AuthorizeAdapter {

	/** 授权页创建时调用 */
	public void onCreate() {
	}

	/** 隐藏ShareSDK标志（无授权页，不做事） */
	public void hideShareSDKLogo() {
	}

	/** 关闭弹出动画（无授权页，不做事） */
	public void disablePopUpAnimation() {
	}

	/** 授权页所属平台名称（无授权页，为 null） */
	public String getPlatformName() {
		return null;
	}

	/** 授权页Activity（无授权页，为 null） */
	public Activity getActivity() {
		return null;
	}

	/** 授权页标题栏（无授权页，为 null） */
	public TitleLayout getTitleLayout() {
		return null;
	}
}
