/*
 * Extends the base game message with an action code, a round number and a map of players keyed by
 * username. These are stored under "action", "round_num" and "players" alongside the base JSON
 * fields. getPlayerInLead scans the map for the highest cumulative score.
 */
package com.alvanor.messaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrabbleGameMessage extends MultiplayerGameMessage {
	/**
	 * These are the codes stored under "action". MultiplayerGameController uses START_GAME for new
	 * invites.
	 */
	public static final int START_GAME = 0;
	public static final int NEXT_ROUND = 1;
	public static final int END_GAME = 2;

	private int action;
	private int roundNum;
	private HashMap<String, MultiplayerUser> players = new HashMap<String, MultiplayerUser>();

	public ScrabbleGameMessage() {
		super();
	}
	
	public ScrabbleGameMessage(JSONObject message) {
		super(message);
		// A missing "action" reads as 0, which is START_GAME.
		action = message.optInt("action");
		roundNum = message.optInt("round_num");
		
		JSONArray serializedPlayers = message.optJSONArray("players");
		for (int i=0; i<serializedPlayers.length(); i++) {
			JSONObject player = serializedPlayers.optJSONObject(i);
			MultiplayerUser user = new MultiplayerUser(player);
			// Players are keyed by the username in their JSON, so a later entry with the same name
			// overwrites an earlier one.
			players.put(user.getUsername(), user);
		}
	}

	@Override
	public JSONObject toJSON() {
		JSONObject rootMessage = super.toJSON();
		try {
			rootMessage.put("action", action);
			rootMessage.put("round_num", roundNum);
			JSONArray serializedPlayers = new JSONArray();
			// Players are written as an array in HashMap iteration order. Reading keys each one by
			// its username, so the order does not matter.
			Set<String> keys = players.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				serializedPlayers.put(players.get(key).toJSON());
			}
			rootMessage.put("players", serializedPlayers);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootMessage;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getRoundNum() {
		return roundNum;
	}

	public void setRoundNum(int roundNum) {
		this.roundNum = roundNum;
	}

	public HashMap<String, MultiplayerUser> getPlayers() {
		return players;
	}

	public void setPlayers(HashMap<String, MultiplayerUser> players) {
		this.players = players;
	}
	
	public MultiplayerUser getPlayerInLead() {
		Set<String> keys = players.keySet();
		Iterator<String> iterator = keys.iterator();
		// Starting at 0 with a strict greater-than means null is returned when no player has a
		// positive total. On a tie, the first player met in HashMap order wins. For example,
		// totals of 0 and 0 give null, and totals of 7 and 7 give whichever player is iterated
		// first.
		int maxScore = 0;
		MultiplayerUser leadPlayer = null;
		while (iterator.hasNext()) {
			String key = iterator.next();
			MultiplayerUser user = players.get(key);
			if (user.getCumulativeScore() > maxScore) {
				maxScore = user.getCumulativeScore();
				leadPlayer = user;
			}
		}
		return leadPlayer;
	}
}
