/*
 * Stand-in for the Parse Android SDK's ParsePush and the Parse push server. A push to a channel
 * that this device subscribed posts a notification with the data's "alert", whose tap opens the
 * subscribed activity with the data's JSON in the "com.parse.Data" extra. A push to any other
 * channel is accepted and goes to no device here.
 */
package com.parse;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class ParsePush {

	private static int notificationId = 0;

	private String channel;
	private JSONObject data;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public void sendInBackground(final SendCallback callback) {
		Class<? extends Activity> target = PushService.subscriptions.get(channel);
		if (target != null) {
			Context context = PushService.context;
			Intent intent = new Intent(context, target).putExtra("com.parse.Data", data.toString());
			notificationId++;
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("parse_push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
			manager.notify(notificationId, new Notification.Builder(context, "parse_push")
					.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
					.setContentText(data.optString("alert"))
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
							PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
					.build());
		}
		ParseUser.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}
}
