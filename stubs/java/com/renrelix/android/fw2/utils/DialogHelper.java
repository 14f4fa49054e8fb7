/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: confirm and custom-view dialogs.
 */
package com.renrelix.android.fw2.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** 对话框帮助类 */
public class DialogHelper {

	/**
	 * 显示确认对话框
	 * @param title 为空时不显示标题
	 * @param negativeListener 可为 null（点击仅关闭）
	 */
	public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
			int positiveTextResId, DialogInterface.OnClickListener positiveListener,
			int negativeTextResId, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(positiveTextResId, positiveListener)
				.setNegativeButton(negativeTextResId, negativeListener);
		if (Helper.isNotEmpty(title)) {
			builder.setTitle(title);
		}
		return builder.show();
	}

	/**
	 * 显示自定义内容对话框（主题 FW2_Custom_Dialog，可取消，点击外部关闭）
	 * @param gravity 窗口位置
	 * @param widthPercent 窗口宽度占屏幕宽度的比例
	 */
	public static Dialog showCustomDialog(Context context, View contentView, int gravity, float widthPercent) {
		return showCustomDialog(context, R.style.FW2_Custom_Dialog, contentView, gravity, widthPercent, true, true);
	}

	/**
	 * 显示自定义内容对话框
	 * @param theme 对话框主题
	 * @param gravity 窗口位置
	 * @param widthPercent 窗口宽度占屏幕宽度的比例
	 * @param cancelable 返回键是否可关闭
	 * @param canceledOnTouchOutside 点击外部是否关闭
	 */
	public static Dialog showCustomDialog(Context context, int theme, View contentView, int gravity,
			float widthPercent, boolean cancelable, boolean canceledOnTouchOutside) {
		Dialog dialog = new Dialog(context, theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		window.setLayout((int) (AppHelper.getScreenWidth() * widthPercent), WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
