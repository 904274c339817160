package com.alvanor.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads and writes the app's private files, and formats times for display.
 */
public class Utils {

	/**
	 * Returns the stream's whole text with its lines joined by "\n"; a read error ends it early.
	 */
	public static String readFileInput(InputStream is) {
		StringBuilder contents = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (contents.length() > 0) {
					contents.append("\n");
				}
				contents.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contents.toString();
	}

	/**
	 * Returns null when the file is missing, empty or not a JSON array.
	 */
	public static JSONArray getJSONFileContents(String fileName, Context context) {
		try {
			return new JSONArray(readFileInput(context.openFileInput(fileName)));
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	public static void overwriteFileData(String fileName, String data, Context context) {
		try {
			FileOutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			os.write(data.getBytes("UTF-8"));
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void ensureFileExists(String fileName, Context context) {
		if (!context.getFileStreamPath(fileName).exists()) {
			overwriteFileData(fileName, "", context);
		}
	}

	/**
	 * Formats milliseconds as minutes and seconds, e.g. 90000 gives "1:30" and 5000 gives "0:05".
	 * A part of a second counts as a whole one, so a countdown shows "0:00" only at its end.
	 */
	public static String formatTime(int ms) {
		int seconds = (ms + 999) / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
