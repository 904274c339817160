/*
 * Keeps a list of contact names as a JSON array in one app file. Each call rereads the file
 * through Utils, so reads see the last write, and saveContact appends a name only when
 * doesContactExist finds no equal string already stored.
 */
package com.alvanor.messaging;

import android.content.Context;

import com.alvanor.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

public class ContactsManager {
	private static final String CONTACTS_FILE = "word_scramble_contacts_file";

	/**
	 * Returns an empty list when the file yields no array; otherwise each array element is read
	 * with optString and added in stored order.
	 */
	public static ArrayList<String> getSavedContacts(Context context) {
		JSONArray serializedData = Utils.getJSONFileContents(
				CONTACTS_FILE, context);
		ArrayList<String> contacts = new ArrayList<String>();
		if (serializedData != null) {
			for (int i = 0; i < serializedData.length(); i++) {
				String contact = serializedData.optString(i);
				contacts.add(contact);
			}
			return contacts;
		}
		return contacts;
	}

	// Returns -1 if the contact is already saved, 0 on success.
	public static int saveContact(String contactName, Context context) {
		JSONArray savedData = Utils.getJSONFileContents(CONTACTS_FILE,
				context);
		if (savedData == null) {
			savedData = new JSONArray();
		}

		// This rereads the file inside doesContactExist; the array loaded above is the one that
		// gets the new name and is written back.
		if (doesContactExist(contactName, context)) {
			return -1;
		}

		savedData.put(contactName);
		Utils.overwriteFileData(CONTACTS_FILE, savedData.toString(),
				context);
		return 0;
	}

	public static boolean doesContactExist(String contactName, Context context) {
		JSONArray savedData = Utils.getJSONFileContents(CONTACTS_FILE,
				context);
		if (savedData == null) {
			savedData = new JSONArray();
		}

		for (int i = 0; i < savedData.length(); i++) {
			String contact = savedData.optString(i);
			// The comparison is exact and case-sensitive, so "Ann" and "ann" count as two
			// contacts.
			if (contact.equals(contactName)) {
				return true;
			}
		}
		return false;
	}
}
