/*
 * Small working replacement of FunDapter's StaticImageLoader (com.amigold.fundapter), written from the
 * app's calls; not the original library.
 */
package com.amigold.fundapter.interfaces;

import android.widget.ImageView;

/** 按数据项设置 ImageView */
public interface StaticImageLoader<T> {

	/**
	 * 设置图片
	 * @param item 数据项
	 * @param imageView 字段对应的 ImageView
	 * @param position 位置
	 */
	void loadImage(T item, ImageView imageView, int position);
}
