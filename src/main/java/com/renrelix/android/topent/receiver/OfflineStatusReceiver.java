/*
 * Forwards every intent it receives, unchanged, through the application-wide
 * LocalBroadcastManager, so receivers registered there within this process get it.
 */
package com.renrelix.android.topent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renrelix.android.topent.app.TopEntApplication;

public class OfflineStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(TopEntApplication.getInstance()).sendBroadcast(intent);
	}

}
