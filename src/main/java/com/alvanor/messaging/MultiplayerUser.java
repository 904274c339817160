/*
 * Represents one player in a game as a username plus a list of per-round scores. Every path that
 * changes the list also updates a running total. toJSON writes only the username and the score
 * history, and the JSON constructor rebuilds the total by summing that history.
 */
package com.alvanor.messaging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiplayerUser {

	private String username;
	private int cumulativeScore;
	/**
	 * cumulativeScore is derived from this list; for example, a history of [3, 5] gives a total of
	 * 8.
	 */
	private ArrayList<Integer> scoreHistory = new ArrayList<Integer>();
	
	public MultiplayerUser(JSONObject user) {
		username = user.optString("username");
		// optJSONArray returns null when "score_history" is missing, so the input object must
		// carry that key for the loop below.
		JSONArray serializedScoreHistory = user.optJSONArray("score_history");
		for (int i=0; i<serializedScoreHistory.length(); i++) {
			int score = serializedScoreHistory.optInt(i);
			cumulativeScore += score;
			scoreHistory.add(score);
		}
	}
	
	public MultiplayerUser() {
	}

	public JSONObject toJSON() {
		JSONArray serializedScoreHistory = new JSONArray();
		for (int i=0; i<scoreHistory.size(); i++) {
			serializedScoreHistory.put(scoreHistory.get(i).intValue());
		}
		
		JSONObject serializer = new JSONObject();
		try {
			serializer.put("score_history", serializedScoreHistory);
			serializer.put("username", username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serializer;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void addToScoreHistory(int score) {
		// The total is updated by this one score rather than re-summed, so it stays equal to the
		// sum of the list.
		scoreHistory.add(score);
		cumulativeScore += score;
	}
	
	/**
	 * The list is kept by reference, and the total becomes its sum.
	 */
	public void setScoreHistory(ArrayList<Integer> scoreHistory) {
		this.scoreHistory = scoreHistory;
		cumulativeScore = 0;
		for (int i=0; i<scoreHistory.size(); i++) {
			cumulativeScore += scoreHistory.get(i);
		}
	}
	
	public int getCumulativeScore() {
		return cumulativeScore;
	}
}
