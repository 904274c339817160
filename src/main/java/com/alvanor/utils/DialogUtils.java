/*
 * Builds an indeterminate progress dialog with the given message that back cannot close; the
 * caller shows and dismisses it.
 */
package com.alvanor.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

	public static ProgressDialog getProgressDialog(String message, Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
