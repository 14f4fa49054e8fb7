package com.renrelix.android.topent;

/**
 * 不带侧滑菜单的Activity基类（详情、加载、视频播放等界面）
 * 公用的FinalBitmap、缩放视图的返回键处理与友盟统计来自BaseSlidingFragmentActivity。
 */
public class BaseFragmentActivity extends BaseSlidingFragmentActivity {

	@Override
	protected boolean isSlidingMenuEnabled() {
		return false;
	}

	/**
	 * 设置是否允许右滑返回（这里没有右滑返回的布局，调用不起作用）
	 *
	 * @param enable true 允许
	 */
	public void setSwipeBackEnable(boolean enable) {
	}
}
