/*
 * Builds game invites and delivers game messages as push notifications. generateGameInvite fills a
 * ScrabbleGameMessage from the logged-in Parse user and the named opponent. sendMessageToOpponent
 * wraps any message's JSON in a payload sent to the recipient's channel.
 */
package com.alvanor.messaging;

import android.util.Log;

import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SendCallback;
import com.alvanor.wordscramble.LoginActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiplayerGameController {

	public static ScrabbleGameMessage generateGameInvite(
			String challengedOpponent) {
		// The current Parse user supplies the sender, the initiator and one of the two player
		// names, so a user must be logged in.
		ParseUser user = ParseUser.getCurrentUser();

		ScrabbleGameMessage invite = new ScrabbleGameMessage();
		invite.setSender(user.getUsername());
		invite.setRecepient(challengedOpponent);
		invite.setMessageInitiator(user.getUsername());
		invite.setMessage("You've been challenged to a game by " + user.getUsername());
		// Math.random() is in [0,1), so the cast gives an id from 0 to Integer.MAX_VALUE - 1. The
		// id is random and is not checked against stored games.
		invite.setGameId((int) (Math.random() * Integer.MAX_VALUE));
		invite.setAction(ScrabbleGameMessage.START_GAME);
		invite.setMessageTimeStamp(System.currentTimeMillis());
		invite.setRoundNum(0);

		HashMap<String, MultiplayerUser> multiplayerUsers = new HashMap<String, MultiplayerUser>();
		MultiplayerUser localUser = new MultiplayerUser();
		MultiplayerUser opponentUser = new MultiplayerUser();

		localUser.setUsername(user.getUsername());
		opponentUser.setUsername(challengedOpponent);

		// Players are keyed by username. If the opponent's name equals the local user's, the
		// second put replaces the first and the map holds one player.
		multiplayerUsers.put(localUser.getUsername(), localUser);
		multiplayerUsers.put(opponentUser.getUsername(), opponentUser);

		invite.setPlayers(multiplayerUsers);
		return invite;
	}

	public static void sendMessageToOpponent(MultiplayerGameMessage messageToSend, SendCallback sendCallback) {
		Log.e("GameStudio", "Attempting to send message: " + messageToSend.toJSON().toString());
		ParsePush push = new ParsePush();
		// The channel is LoginActivity.CHANNEL_PREFIX followed by the recipient's username, so
		// only devices subscribed under that name receive the push.
		push.setChannel(LoginActivity.CHANNEL_PREFIX
				+ messageToSend.getRecepient());
		
		// "alert" carries the readable text and "extra_data" the full serialized message for the
		// receiver to rebuild. If a put fails, the exception is only printed and the push is still
		// sent with the fields already set.
		JSONObject correctlyFormedParseMessage = new JSONObject();
		try {
			correctlyFormedParseMessage.put("alert", messageToSend.getMessage());
			correctlyFormedParseMessage.put("extra_data", messageToSend.toJSON());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		push.setData(correctlyFormedParseMessage);
		// The send is asynchronous, so its outcome reaches sendCallback after this method has
		// returned.
		push.sendInBackground(sendCallback);
	}

}
