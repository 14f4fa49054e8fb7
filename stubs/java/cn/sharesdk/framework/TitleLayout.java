/*
 * Stand-in for ShareSDK's TitleLayout (cn.sharesdk.framework), not the real SDK: the title bar of an
 * authorization page, a horizontal layout holding the title TextView.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 授权页标题栏（替身） */
public class TitleLayout extends LinearLayout {

	private final TextView mTvTitle;

	public TitleLayout(Context context) {
		super(context);
		mTvTitle = new TextView(context);
		addView(mTvTitle);
	}

	/** 标题文字 */
	public TextView getTvTitle() {
		return mTvTitle;
	}
}
