/*
 * Stand-in for the Parse Android SDK's ParseQuery: finds the objects held by this device's
 * in-memory Parse server. Like a server whose classes require a session, it refuses a query made
 * while no user is logged in.
 */
package com.parse;

import java.util.ArrayList;
import java.util.List;

public class ParseQuery<T> {

	private List<T> objects;

	ParseQuery(List<T> objects) {
		this.objects = objects;
	}

	public void findInBackground(final FindCallback<T> callback) {
		final boolean hasSession = ParseUser.getCurrentUser() != null;
		final List<T> found = new ArrayList<T>(objects);
		ParseUser.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (hasSession) {
					callback.done(found, null);
				} else {
					callback.done(null, new ParseException("invalid session token"));
				}
			}
		});
	}
}
