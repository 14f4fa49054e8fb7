/*
 * Shows and hides an in-app message banner held in a TextView. The banner slides in from the top
 * when it is not already on screen, and it slides out before being set GONE. The two showAppMsg
 * overloads only set the text and animate it in. showUpDateMsg and showNetWorkNotMsg call
 * showAppMsg and then post hideAppMsg on the same view 3000 ms later. The int-resource overload
 * sets the tag to 0 when it shows the banner, and the tag becomes 1 when the hide animation ends.
 */
package com.renrelix.android.topent.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.app.TopEntApplication;

/**
 * 消息提示辅助类
 * 
 */
public class AppMsgHelper {

	/**
	 * App内部提示
	 * 
	 * @param txvMsg
	 * @param msg
	 */
	public static void showAppMsg(final TextView txvMsg, final int msg) {

		if (!Helper.isNull(txvMsg)) {
			txvMsg.setText(msg);
			// isShown is false if the view or any ancestor is hidden. When the banner is already
			// showing, only the text changes and no slide-in restarts.
			if (!txvMsg.isShown()) {
				txvMsg.setVisibility(View.VISIBLE);
				txvMsg.setTag(0);
				Animation anim = AnimationUtils.loadAnimation(
						TopEntApplication.getInstance(), R.anim.slide_in_from_top);
				txvMsg.startAnimation(anim);
				anim.start();
			}

		}
	}

	/**
	 * App内部提示
	 * 
	 * @param txvMsg
	 * @param msg
	 */
	public static void showAppMsg(final TextView txvMsg, final String msg) {
		if (!Helper.isNull(txvMsg)) {
			txvMsg.setText(msg);
			if (!txvMsg.isShown()) {
				txvMsg.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(
						TopEntApplication.getInstance(), R.anim.slide_in_from_top);
				txvMsg.startAnimation(anim);
				anim.start();
			}
		}
	}

	/**
	 * 显示更新消息，3秒后隐藏
	 * 
	 * @param txvMsg
	 * @param updateCount
	 */
	public static void showUpDateMsg(final TextView txvMsg, int updateCount) {
		if (!Helper.isNull(txvMsg)) {
			// A count of 1 or less, including 0, uses the fixed no-update wording. Above 1, the
			// count is formatted into the remote wording.
			if (updateCount > 1) {
				AppMsgHelper.showAppMsg(txvMsg,
						String.format(RemoteConfigHelper.getWithUpdateWord(), updateCount));
			} else {
				AppMsgHelper.showAppMsg(txvMsg, RemoteConfigHelper.getWithoutUpdateWord());
			}
			txvMsg.postDelayed(new Runnable() {

				@Override
				public void run() {
					AppMsgHelper.hideAppMsg(txvMsg);
				}
			}, 3000);
		}
	}

	/**
	 * 显示网络消息（如无网络）
	 * @param txvMsg
	 * @param msg
	 */
	public static void showNetWorkNotMsg(final TextView txvMsg, int msg) {
		// This method has no null check, unlike showUpDateMsg, so txvMsg must be non-null because
		// postDelayed is called on it directly.
		AppMsgHelper.showAppMsg(txvMsg, msg);
		txvMsg.postDelayed(new Runnable() {

			@Override
			public void run() {
				AppMsgHelper.hideAppMsg(txvMsg);
			}
		}, 3000);
	}
	
	/**
	 * 隐藏通知
	 * 
	 * @param txvMsg
	 */
	public static void hideAppMsg(final TextView txvMsg) {
		// A banner that is not on screen gets no animation. Visibility changes to GONE only in
		// onAnimationEnd, so the view keeps its space while sliding out.
		if (!Helper.isNull(txvMsg) && txvMsg.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(
					TopEntApplication.getInstance(), R.anim.slide_out_to_top);
			txvMsg.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					txvMsg.setVisibility(View.GONE);
					txvMsg.setTag(1);
				}
			});
			anim.start();
		}
	}

}
