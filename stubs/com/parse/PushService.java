/*
 * Stand-in for the old Parse Android SDK's PushService: remembers on this device each subscribed
 * channel and the activity that a tapped push on it opens. Subscriptions outlive a log-out, as an
 * installation's do.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class PushService {

	static final HashMap<String, Class<? extends Activity>> subscriptions = new HashMap<String, Class<? extends Activity>>();
	static Context context;

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		PushService.context = context.getApplicationContext();
		subscriptions.put(channel, cls);
	}
}
