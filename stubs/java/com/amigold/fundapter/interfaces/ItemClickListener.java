/*
 * Small working replacement of FunDapter's ItemClickListener (com.amigold.fundapter), written from the
 * app's calls; not the original library.
 */
package com.amigold.fundapter.interfaces;

import android.view.View;

/** 列表项中字段 view 的点击回调 */
public interface ItemClickListener<T> {

	/**
	 * 点击
	 * @param item 数据项
	 * @param position 位置
	 * @param view 被点击的字段 view
	 */
	void onClick(T item, int position, View view);
}
