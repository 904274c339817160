/*
 * Builds a yes/no prompt that asks whether to add the named player to the contacts. Set the name
 * and the listener before calling getDialog; the listener's which argument tells the two buttons
 * apart.
 */
package com.alvanor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to add a player to the contacts; both answers go to the click listener.
 */
public class RequestAddContactDialog {

	private String contactName;
	private DialogInterface.OnClickListener dialogClickListener;

	public AlertDialog getDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Add " + contactName + " to your contacts?");
		builder.setPositiveButton("Yes", dialogClickListener);
		builder.setNegativeButton("No", dialogClickListener);
		// With this set, back and outside taps don't close the prompt, so it ends only through one
		// of the two buttons.
		builder.setCancelable(false);
		return builder.create();
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setDialogClickListener(DialogInterface.OnClickListener dialogClickListener) {
		this.dialogClickListener = dialogClickListener;
	}
}
