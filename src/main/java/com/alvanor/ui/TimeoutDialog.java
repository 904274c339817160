/*
 * Builds the end-of-round alert with a fixed title, the caller's message and two buttons that call
 * the matching listener method. The message is read when getDialog runs, but the listener field is
 * read only when a button is clicked.
 */
package com.alvanor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The end-of-round dialog: play again or exit.
 */
public class TimeoutDialog {

	private String message;
	private TimeoutDialogListener timeoutDialogListener;

	public AlertDialog getDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle("Time's up!");
		builder.setPositiveButton("Play again", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timeoutDialogListener.onRestartChosen();
			}
		});
		builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timeoutDialogListener.onExitChosen();
			}
		});
		// Without this, back or an outside tap could close the dialog without calling either
		// listener method, leaving the round with no next step.
		builder.setCancelable(false);
		return builder.create();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTimeoutDialogListener(TimeoutDialogListener timeoutDialogListener) {
		this.timeoutDialogListener = timeoutDialogListener;
	}

	public interface TimeoutDialogListener {
		public void onRestartChosen();
		public void onExitChosen();
	}
}
