/*
 * Stand-in for OverScrollView (me.everything.android.widget), written from the app's use; not the
 * original widget: a plain ScrollView under that name (the app only uses it as a view in layouts).
 */
package me.everything.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 可越界滚动的 ScrollView（此处即普通 ScrollView） */
public class OverScrollView extends ScrollView {

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
