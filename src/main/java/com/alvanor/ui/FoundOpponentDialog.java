package com.alvanor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.parse.ParseException;
import com.parse.SendCallback;
import com.alvanor.messaging.MultiplayerGameController;
import com.alvanor.messaging.MultiplayerGameMessage;
import com.alvanor.messaging.MultiplayerGameTracker;

/**
 * Offers to challenge an opponent. Confirming sends the invite and, once it is sent, records the
 * game so the lobby lists it as waiting for the opponent.
 */
public class FoundOpponentDialog extends DialogFragment {

	private String opponentName;
	private MultiplayerGameMessage messageSentToOpponent;
	private String dialogMessage;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The send finishes after the dialog is gone, so the record is written with the app's
		// context.
		final Context context = getActivity().getApplicationContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(dialogMessage != null ? dialogMessage : "Challenge " + opponentName + " to a game?");
		builder.setPositiveButton("Challenge", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MultiplayerGameController.sendMessageToOpponent(messageSentToOpponent, new SendCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							MultiplayerGameTracker.updateMultiplayerFile(messageSentToOpponent, context);
						} else {
							e.printStackTrace();
						}
					}
				});
			}
		});
		builder.setNegativeButton("Cancel", null);
		return builder.create();
	}

	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}

	public void setMessageSentToOpponent(MultiplayerGameMessage messageSentToOpponent) {
		this.messageSentToOpponent = messageSentToOpponent;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}
}
