/*
 * Keeps the running Application as a static instance and initialises AppHelper with it when the
 * process starts.
 */
package com.renrelix.android.topent.app;

import android.app.Application;

import com.renrelix.android.fw2.utils.AppHelper;

/**
 * 应用--全局上下文，启动时把应用上下文交给 fw2
 */
public class TopEntApplication extends Application {

	private static TopEntApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		AppHelper.init(this);
	}

	/** 取得应用实例（作为全局 Context 使用） */
	public static TopEntApplication getInstance() {
		// This is null until onCreate has run.
		return sInstance;
	}
}
