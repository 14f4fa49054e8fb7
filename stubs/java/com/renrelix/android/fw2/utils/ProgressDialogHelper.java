/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: one shared progress dialog.
 */
package com.renrelix.android.fw2.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** 进度对话框帮助类（同一时间只有一个，不可取消） */
public class ProgressDialogHelper {

	private static ProgressDialog sProgressDialog;

	/** 显示进度对话框 */
	public static void showProgressDialog(Context context, int messageResId) {
		dismissProgressDialog();
		sProgressDialog = new ProgressDialog(context);
		sProgressDialog.setMessage(context.getString(messageResId));
		sProgressDialog.setCancelable(false);
		sProgressDialog.show();
	}

	/** 关闭进度对话框 */
	public static void dismissProgressDialog() {
		if (Helper.isNotNull(sProgressDialog) && sProgressDialog.isShowing()) {
			sProgressDialog.dismiss();
		}
		sProgressDialog = null;
	}
}
