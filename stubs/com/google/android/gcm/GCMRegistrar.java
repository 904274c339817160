/*
 * Stand-in for Google's old GCM client library (not served): onDestroy is its clean-up, and there
 * is nothing registered to release here.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	public static void onDestroy(Context context) {
	}
}
