/*
 * Turns JPush custom messages into notifications unless push is disabled in preferences. The JSON
 * extra is parsed into a PushEntity, which supplies both the title and the intent opened on tap.
 * The message text becomes the notification content. All other JPush actions are ignored.
 */
package com.renrelix.android.topent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.NotificationHelper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.activity.DetailFragmentActivity;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.resp.PushEntity;
import com.renrelix.android.topent.fragment.ArticleTopFragment;
import com.renrelix.android.topent.fragment.WebNavigationFragment;

public class TopEntPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The default is true, so pushes are shown until the key is stored as false.
		boolean isEnablePush = PreferencesHelper.getInstance().getBoolean("KEY_PUSH_IS_ENABLE", true);
		if (isEnablePush == false) return;

		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			PushEntity pushEntity = ProjectData.getPushExtra(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			Log.d(TopEntPushReceiver.class.getSimpleName(), String.valueOf(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));

			String title = obtainNotifyTitle(context, pushEntity);

			String contentText = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);

			// Obtain Notify Intent
			Intent resultIntent = buildNotifyIntent(context, pushEntity);

			NotificationHelper.showNotification(context, R.drawable.ic_launcher, contentText, title, contentText, resultIntent);
		}
	}

	/**
	 * Uses the entity's web title when it is present and non-empty, and otherwise the app name.
	 */
	private String obtainNotifyTitle(Context context, PushEntity pushEntity) {
		String title = context.getString(R.string.app_name);
		if (Helper.isNotNull(pushEntity) && Helper.isNotEmpty(pushEntity.getWebTitle())) {
			title = pushEntity.getWebTitle();
		}
		return title;
	}

	/**
	 * Chooses the tap target from tp. A null entity, or tp 0 with article ID 0, opens
	 * HomeActivity. tp 0 opens the article fragment by ID and tp 1 opens the web page inside the
	 * app. tp 2 and tp 3 fire ACTION_VIEW on the app URL or web URL. Any other tp returns null.
	 */
	private Intent buildNotifyIntent(Context context, PushEntity pushEntity) {
		Intent resultIntent = null;
		if (Helper.isNull(pushEntity) || (pushEntity.getTp() == 0 && pushEntity.getArticleId() == 0)) {
			resultIntent = new Intent(context, HomeActivity.class);
		} else {
			switch (pushEntity.getTp()) {
				case 0 :
					Bundle args = new Bundle();
					args.putInt("KEY_ARTICLE_ID", pushEntity.getArticleId());
					args.putBoolean("KEY_IS_SWITCH_TO_MAIN", true);

					resultIntent = new Intent(context, DetailFragmentActivity.class);
					resultIntent.putExtra("KEY_FRAGMENT_NAME", ArticleTopFragment.class.getName());
					resultIntent.putExtra("KEY_FRAGMENT_ARGUMENTS", args);
					// setFlags replaces the intent's flags with exactly NEW_TASK.
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				case 1 :
					Bundle args1 = new Bundle();
					args1.putString("KEY_WEB_DETAIL_URL", pushEntity.getWebUrl());
					args1.putBoolean("KEY_IS_SWITCH_TO_MAIN", true);

					resultIntent = new Intent(context, DetailFragmentActivity.class);
					resultIntent.putExtra("KEY_FRAGMENT_NAME", WebNavigationFragment.class.getName());
					resultIntent.putExtra("KEY_FRAGMENT_ARGUMENTS", args1);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				case 2 :// Start App
					resultIntent = new Intent(Intent.ACTION_VIEW);
					resultIntent.setData(Uri.parse(pushEntity.getAppUrl()));
					break;
				case 3 :// Start Url
					resultIntent = new Intent(Intent.ACTION_VIEW);
					resultIntent.setData(Uri.parse(pushEntity.getWebUrl()));
					break;
			}
		}

		return resultIntent;
	}
}
