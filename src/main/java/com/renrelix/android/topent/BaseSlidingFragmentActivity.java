/*
 * Base activity that can wrap its layout in a SlidingMenu, with a channel-list fragment on the
 * left and a user fragment on the right. It also hooks analytics into onResume and onPause,
 * handles the back key and hands out a FinalBitmap. onCreate decides once, from
 * isSlidingMenuEnabled, whether mSlidingMenu exists. Every setContentView and menu method then
 * checks that field, so content must be set after super.onCreate. onKeyDown reads the observer and
 * view registered through setZoomViewObserver, and that view's visibility takes priority over the
 * menu.
 */
package com.renrelix.android.topent;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.fragment.LeftSlidingFragment;
import com.renrelix.android.topent.fragment.RightSlidingFragment;
import com.renrelix.android.topent.impl.ZoomViewBackKeyObserverImpl;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * 带左右侧滑菜单的Activity基类
 * 左侧菜单为频道列表（LeftSlidingFragment），右侧菜单为用户信息（RightSlidingFragment）；
 * 只有开启侧滑菜单的Activity（isSlidingMenuEnabled()）才会把内容放进SlidingMenu。
 * 同时提供公用的FinalBitmap、缩放视图的返回键处理与友盟统计。
 */
public class BaseSlidingFragmentActivity extends ActionBarActivity {

	/**
	 * These tags are used both to add the menu fragments and to detect that a recreated activity
	 * already has them.
	 */
	private static final String TAG_LEFT_MENU = "TAG_LEFT_SLIDING_MENU";
	private static final String TAG_RIGHT_MENU = "TAG_RIGHT_SLIDING_MENU";

	/** 侧滑菜单，未开启侧滑菜单时为null */
	private SlidingMenu mSlidingMenu;

	/** 返回键交给它处理的缩放视图观察者 */
	private ZoomViewBackKeyObserverImpl mZoomViewObserver;

	/** 缩放视图，显示时返回键交给观察者 */
	private View mZoomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is called from onCreate, so a subclass override decides; BaseFragmentActivity
		// returns false and never gets a menu.
		if (isSlidingMenuEnabled()) {
			mSlidingMenu = new SlidingMenu(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 有侧滑菜单时，布局作为SlidingMenu的内容
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (Helper.isNull(mSlidingMenu)) {
			super.setContentView(layoutResID);
		} else {
			// Inflates without a parent and passes the view to the overridden
			// setContentView(View), so both overloads end up wrapped in the menu.
			setContentView(getLayoutInflater().inflate(layoutResID, null));
		}
	}

	/**
	 * 有侧滑菜单时，View作为SlidingMenu的内容，并装入左右菜单
	 */
	@Override
	public void setContentView(View view) {
		if (Helper.isNull(mSlidingMenu)) {
			super.setContentView(view);
			return;
		}

		mSlidingMenu.setContent(view);
		// The menu frames are new on each call but carry fixed ids, which is what the transaction
		// below and any restored fragments look up.
		mSlidingMenu.setMenu(obtainMenuFrame(R.id.frl_sliding_menu));
		mSlidingMenu.setSecondaryMenu(obtainMenuFrame(R.id.frl_sliding_secondary_menu));
		super.setContentView(mSlidingMenu);

		// 重建时FragmentManager已恢复菜单Fragment，不再重复添加
		FragmentManager fm = getSupportFragmentManager();
		// Only the left tag is checked because both fragments are added in the one transaction.
		if (Helper.isNull(fm.findFragmentByTag(TAG_LEFT_MENU))) {
			fm.beginTransaction()
					.replace(R.id.frl_sliding_menu, new LeftSlidingFragment(), TAG_LEFT_MENU)
					.replace(R.id.frl_sliding_secondary_menu, new RightSlidingFragment(), TAG_RIGHT_MENU)
					.commit();
		}
	}

	/**
	 * 返回键：缩放视图显示时交给观察者（还原视图），侧滑菜单打开时关闭菜单，否则按默认处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The zoom view is checked before the open menu; isShown keeps a registered but hidden
			// view from taking the back key.
			if (Helper.isNotNull(mZoomViewObserver) && Helper.isNotNull(mZoomView) && mZoomView.isShown()) {
				mZoomViewObserver.zoomThumbViewClick();
				return true;
			}
			if (Helper.isNotNull(mSlidingMenu) && mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 是否带侧滑菜单，默认带
	 */
	protected boolean isSlidingMenuEnabled() {
		return true;
	}

	/**
	 * 获取侧滑菜单
	 *
	 * @return 侧滑菜单，没有侧滑菜单时为null
	 */
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * 显示左侧菜单
	 */
	public void showMenu() {
		if (Helper.isNotNull(mSlidingMenu)) {
			mSlidingMenu.showMenu();
		}
	}

	/**
	 * 显示右侧菜单
	 */
	public void showSecondaryMenu() {
		if (Helper.isNotNull(mSlidingMenu)) {
			mSlidingMenu.showSecondaryMenu();
		}
	}

	/**
	 * 切换左侧菜单的显示/隐藏
	 */
	public void toggle() {
		if (Helper.isNotNull(mSlidingMenu)) {
			mSlidingMenu.toggle();
		}
	}

	/**
	 * 获取公用的FinalBitmap
	 */
	public FinalBitmap getFinalBitmap() {
		return FinalBitmap.create(this);
	}

	/**
	 * 注册缩放视图观察者：zoomView 显示时按返回键调用 observer.zoomThumbViewClick()
	 *
	 * @param observer 观察者
	 * @param zoomView 缩放视图
	 */
	public void setZoomViewObserver(ZoomViewBackKeyObserverImpl observer, View zoomView) {
		mZoomViewObserver = observer;
		mZoomView = zoomView;
	}

	private FrameLayout obtainMenuFrame(int id) {
		FrameLayout frame = new FrameLayout(this);
		frame.setId(id);
		return frame;
	}
}
