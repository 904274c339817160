/*
 * Stores game messages as one JSON array in a single app file, one entry per game id.
 * updateMultiplayerFile replaces or appends an entry, removeMultiplayerGameForId filters one out,
 * and getMultiplayerGameDataForId returns the first match. Each call rereads the file through
 * loadMultiplayerFileData, and writes replace the whole file. On a JSON parse error the exception
 * is printed, and the call ends without writing or returns null.
 */
package com.alvanor.messaging;

import android.content.Context;

import com.alvanor.utils.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiplayerGameTracker {
	private static final String MULTIPLAYER_FILE_LOC = "multiplayerFile";

	public static void updateMultiplayerFile(
			MultiplayerGameMessage invite, Context context) {
		try {
			JSONObject parsedInvite = invite.toJSON();
			JSONArray output = new JSONArray();
			// Every stored entry with the same id is replaced by the new message in place. When
			// none matches, the message is appended at the end, so other games keep their order.
			boolean didUpdateEvent = false;
			String savedData = loadMultiplayerFileData(context);
			// Absent or empty file text counts as no stored games, so the first call writes a
			// one-element array.
			if (savedData != null && !savedData.equals("")) {
				JSONArray multiplayerData = new JSONArray(savedData);
				for (int i = 0; i < multiplayerData.length(); i++) {
					MultiplayerGameMessage gameData = new MultiplayerGameMessage(multiplayerData.optJSONObject(i));
					if (gameData.getGameId() == invite.getGameId()) {
						output.put(parsedInvite);
						didUpdateEvent = true;
					} else {
						output.put(multiplayerData.optJSONObject(i));
					}
				}
			}
			if (!didUpdateEvent) {
				output.put(parsedInvite);
			}

			Utils.overwriteFileData(MULTIPLAYER_FILE_LOC,
					output.toString(), context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void removeMultiplayerGameForId(int gameId,
			Context context) {
		try {
			// Empty file text is not special-cased here. The JSONArray constructor throws on it,
			// and the catch below leaves the file unwritten.
			JSONArray data = new JSONArray(loadMultiplayerFileData(context));
			JSONArray output = new JSONArray();
			for (int i = 0; i < data.length(); i++) {
				MultiplayerGameMessage gameData = new MultiplayerGameMessage(data.optJSONObject(i));
				if (gameData.getGameId() != gameId) {
					output.put(data.optJSONObject(i));
				}
			}
			Utils.overwriteFileData(MULTIPLAYER_FILE_LOC,
					output.toString(), context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static MultiplayerGameMessage getMultiplayerGameDataForId(
			int gameId, Context context) {
		try {
			JSONArray data = new JSONArray(loadMultiplayerFileData(context));
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.optJSONObject(i);
				MultiplayerGameMessage message;
				// Entries carrying an action are scrabble game messages.
				if (item.has("action")) {
					// Only the concrete type is chosen here, and the return type is the base
					// class. Callers that need the round or the players must cast the result.
					message = new ScrabbleGameMessage(item);
				} else {
					message = new MultiplayerGameMessage(item);
				}
				if (message.getGameId() == gameId) {
					return message;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String loadMultiplayerFileData(Context context) {
		// The file is created first if needed. If opening it still fails, the exception is printed
		// and null is returned.
		Utils.ensureFileExists(MULTIPLAYER_FILE_LOC, context);
		String fileData = null;
		FileInputStream is;
		try {
			is = context.openFileInput(MULTIPLAYER_FILE_LOC);
			fileData = Utils.readFileInput(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fileData;
	}

}
