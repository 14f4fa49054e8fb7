/*
 * Shows short-lived popups through one static dialog slot: an operation result with an icon, a
 * loading spinner, and a floating "+1" or "-1" beside a view. getDialog dismisses whatever is
 * showing in the slot before it creates the next dialog, so a new popup closes an earlier one,
 * including a spinner. Result and vote popups close themselves after a fixed delay through a
 * Handler; the spinner stays until dismissProgressDialog runs or its timed variant fires. The
 * timed methods create a Handler, so they need a thread with a Looper, normally the UI thread.
 */
package com.renrelix.android.topent.helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.R;

public class TopEntOperateHelper {

	/**
	 * Most recently created popup; cleared by dismissProgressDialog, and replaced by getDialog on
	 * each new popup.
	 */
	private static Dialog sDialog = null;
	
	private static Dialog getDialog(Activity activity) {
		// A dialog that is no longer showing is simply overwritten without a dismiss call.
		if (Helper.isNotNull(sDialog) && sDialog.isShowing()) {
			sDialog.dismiss();
			sDialog = null;
		}
		
		sDialog = new Dialog(activity, R.style.CustomDialog);
		return sDialog;
	}
	
	public static void showOperateResult(final Activity activity, int resId, int drawableId) {
		if (!Helper.isNull(activity)) {
			String text = activity.getResources().getString(resId);
			showOperateResult(activity, text, drawableId);
		}
	}
	
	public static void showOperateResult(final Activity activity, String text, int drawableId) {
		if (!Helper.isNull(activity)) {
			// 加载默认显示界面
			View contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_operate_result, null);
	
			// 操作结果显示
			final TextView txvShow = (TextView)contentView.findViewById(R.id.txv_operate_result);
			
			if (Helper.isNotEmpty(text)) {
				txvShow.setText(text);
			}
			
			// 0 means no icon; any other id is drawn above the text.
			if (drawableId != 0) {
				txvShow.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
			}
			
			// 弹出提示框
			final Dialog dialog = getDialog(activity);
			dialog.setContentView(contentView);

			// 重新计算显示宽高及显示位置
			dialog.getWindow().setGravity(Gravity.CENTER);
			// 180×150 dp converted to pixels; at density 2.0 that gives 360×300 px.
			int width  = (int)(180f * activity.getResources().getDisplayMetrics().density);
			int height = (int)(150f * activity.getResources().getDisplayMetrics().density);
			
			android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = width;
			params.height = height;

			dialog.show();
			
			Handler handler = new Handler();
			// The delayed task closes this dialog object, not the slot, so a newer popup in the
			// slot stays open.
			handler.postDelayed(new Runnable() {
				public void run() {
					// 在UI线程中关闭提示框
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}, 1400);
		}
	}
	
	/**
	 * 功能：显示一个加载中动画
	 *
	 * @param activity
	 */
	public static void showLoadingProgress(Activity activity) {
		if (!Helper.isNull(activity)) {
			// 加载默认显示界面
			View contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_loading_progress, null);
			
			// 弹出窗体
			final Dialog dialog = getDialog(activity);
			dialog.setContentView(contentView);

			// 重新计算显示宽高及显示位置
			dialog.getWindow().setGravity(Gravity.CENTER);
			// 80 dp square; at density 3.0 that is 240×240 px.
			int width  = (int)(80f * activity.getResources().getDisplayMetrics().density);
			int height = (int)(80f * activity.getResources().getDisplayMetrics().density);
			
			android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = width;
			params.height = height;

			// No timeout: it stays until dismissProgressDialog runs or another popup replaces it
			// in the slot.
			dialog.show();
		}
	}
	
	/**
	 * 功能：显示一个加载中动画，指定时间后自动关闭
	 *
	 * @param activity
	 * @param millis
	 */
	public static void showLoadingProgress(final Activity activity, int millis) {
		// 如果activity对象为空，则不执行任何动作
		if (!Helper.isNull(activity)) {
			showLoadingProgress(activity);
			// Captures the spinner just placed in the slot so the delayed task can check whether
			// the slot was reused.
			final Dialog dialog = sDialog;
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// 在UI线程中关闭加载中动画
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Closes this spinner only; a dialog shown after it in the shared slot
							// stays.
							if (dialog == sDialog) {
								dismissProgressDialog();
							}
						}
					});
				}
			}, millis);
		}
	}
	
	/**
	 * 功能：关闭加载中动画
	 */
	public static void dismissProgressDialog() {
		// Any exception from dismiss is only printed; in that case sDialog is not cleared.
		try {
			if (Helper.isNotNull(sDialog)) {
				sDialog.dismiss();
				sDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * upDownChoose 1 gives "+1", 2 gives "-1" and any other value an empty label; position 0 to 4
	 * picks an anchor point on the view, and any other value leaves the label at the view's
	 * top-left.
	 */
	public static void showCommentUpDown(final Activity activity, View locationView, int upDownChoose, int position){
		if(!Helper.isNull(activity) && !Helper.isNull(locationView)){
			// 显示+1/-1的文本
			TextView txvOperate = new TextView(activity);
			txvOperate.setTextColor(activity.getResources().getColor(R.color.blue_dark));
			txvOperate.setTextSize(14f);
			txvOperate.setBackgroundResource(android.R.color.transparent);
			if(upDownChoose == 1)
				txvOperate.setText("+1");
			else if(upDownChoose == 2)
				txvOperate.setText("-1");
			
			// 弹出提示框
			final Dialog dialog = getDialog(activity);
			dialog.setContentView(txvOperate);

			// 重新计算显示宽高及显示位置
			Rect viewRect = new Rect(); 
			Point viewPoint = new Point();
			// viewPoint receives the top-left of the view's visible part in global coordinates.
			locationView.getGlobalVisibleRect(viewRect, viewPoint);
			
			int x = viewPoint.x;
			int y = viewPoint.y;
			
			int screenWidth = AppHelper.getScreenWidth();
			int screenHeight = AppHelper.getScreenHeight();
			android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			
			// The dialog window is centred by default, so x and y are offsets from the screen
			// centre. With a 1080×1920 screen, a 200×80 view at (100, 400) and position 0, this
			// gives x = 100 − 540 + 100 = −340 and y = 400 − 960 + 40 = −520.
			params.x = x - screenWidth/2;
			params.y = y - screenHeight/2;
			switch (position){
				// 居中
				case 0:
					params.y += viewRect.height()/2;
					params.x += viewRect.width() / 2;
					break;
				// 左侧居中
				case 1:
					params.y += viewRect.height()/2;
					break;
				// 顶部居中
				case 2:
					params.x += viewRect.width() / 2;
					break;
				// 右侧居中
				case 3:
					params.y += viewRect.height()/2;
					params.x += viewRect.width();
					break;
				// 底部居中
				case 4:
					params.y += viewRect.height();
					params.x += viewRect.width() / 2;
					break;

			}
			
			// Sets the CommentUpDown window animation before showing; the label is closed 1000 ms
			// later by the delayed task.
			dialog.getWindow().setWindowAnimations(R.style.CommentUpDown);
			dialog.show();
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// 在UI线程中关闭提示框
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}, 1000);
		}
	}

}
