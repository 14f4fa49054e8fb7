/*
 * Small working replacement of FunDapter's DynamicImageLoader (com.amigold.fundapter), written from the
 * app's calls; not the original library.
 */
package com.amigold.fundapter.interfaces;

import android.widget.ImageView;

/** 按 url 加载图片到 ImageView */
public interface DynamicImageLoader {

	/**
	 * 加载图片
	 * @param url 由字段的 StringExtractor 取得的地址
	 * @param view 字段对应的 ImageView
	 */
	void loadImage(String url, ImageView view);
}
