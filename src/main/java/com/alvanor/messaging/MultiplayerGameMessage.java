/*
 * Holds the fields shared by every game message (sender, recipient, initiator, text, game id and
 * timestamp) and converts them to and from a flat JSONObject. Both directions use the same keys,
 * so toJSON output can be fed back to the JSON constructor. Subclasses such as ScrabbleGameMessage
 * extend both directions with keys of their own. The natural ordering sorts by timestamp.
 */
package com.alvanor.messaging;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiplayerGameMessage implements Comparable<MultiplayerGameMessage> {
	private String messageRecepient;
	private String messageSender;
	private String messageInitiator;
	private String message;
	private long messageTimeStamp;
	private int gameId;
	/**
	 * Neither JSON direction reads or writes this flag, so it is lost on a round trip through
	 * toJSON and the JSON constructor.
	 */
	private boolean waitingForResponse = false;

	/**
	 * Missing keys give defaults rather than errors: empty strings for the text fields and 0 for
	 * the game id and timestamp.
	 */
	public MultiplayerGameMessage(JSONObject message) {
		this.messageRecepient = message
				.optString("message_recepient");
		this.messageSender = message
				.optString("message_sender");
		this.message = message.optString("message");
		this.gameId = message.optInt("game_id");
		this.messageInitiator = message
				.optString("message_initiator");
		this.messageTimeStamp = message.optLong("message_timestamp");
	}

	public MultiplayerGameMessage() {
	}

	public JSONObject toJSON() {
		JSONObject message = new JSONObject();
		try {
			// These key names must match the ones the constructor reads. Renaming only one side
			// stops saved or received messages from being read back.
			message.put("message_recepient",
					messageRecepient);
			message.put("message_sender", messageSender);
			message.put("message", this.message);
			message.put("game_id", gameId);
			message.put("message_initiator", messageInitiator);
			message.put("message_timestamp", messageTimeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	public String getRecepient() {
		return messageRecepient;
	}

	public void setRecepient(String inviteRecepient) {
		this.messageRecepient = inviteRecepient;
	}

	public String getSender() {
		return messageSender;
	}

	public void setSender(String inviteSender) {
		this.messageSender = inviteSender;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public boolean isWaitingForResponse() {
		return waitingForResponse;
	}

	public void setWaitingForResponse(boolean waitingForResponse) {
		this.waitingForResponse = waitingForResponse;
	}

	public String getMessageInitiator() {
		return messageInitiator;
	}

	public void setMessageInitiator(String messageInitiator) {
		this.messageInitiator = messageInitiator;
	}

	public long getMessageTimeStamp() {
		return messageTimeStamp;
	}

	public void setMessageTimeStamp(long messageTimeStamp) {
		this.messageTimeStamp = messageTimeStamp;
	}

	// Newest messages sort first.
	@Override
	public int compareTo(MultiplayerGameMessage another) {
		// Comparing rather than subtracting the longs avoids an int overflow. For example, with
		// this at 100 and another at 200, the result is 1, so the older message sorts after the
		// newer one.
		return another.getMessageTimeStamp() > this.getMessageTimeStamp() ? 1
				: another.getMessageTimeStamp() < this.getMessageTimeStamp() ? -1
						: 0;
	}

}
