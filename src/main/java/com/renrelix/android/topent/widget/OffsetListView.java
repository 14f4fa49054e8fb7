/*
 * Adds nothing to RefreshListView beyond the two-argument constructor used for inflation from
 * layouts, so it behaves exactly like its parent.
 */
package com.renrelix.android.topent.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页和FM详情用的刷新列表
 * <p>
 * 与 {@link RefreshListView} 同一套刷新接口：下拉时列表内容（含大的头部）整体下移，松开刷新；底部自动加载更多。
 */
public class OffsetListView extends RefreshListView {

    public OffsetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
