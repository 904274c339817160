/*
 * Stand-in for the Parse Android SDK's ParseUser and the accounts of the hosted Parse server, which
 * no longer exists: the accounts are kept in memory on this device.
 */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class ParseUser {

	private static final ArrayList<ParseUser> signedUpUsers = new ArrayList<ParseUser>();
	private static ParseUser currentUser;

	private String username;
	private String password;
	private String email;

	/**
	 * Runs a callback on the main thread after the calling method returns, as the SDK's
	 * "InBackground" calls do.
	 */
	static void runOnMainThread(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	public void signUpInBackground(final SignUpCallback callback) {
		ParseException error = null;
		for (ParseUser user : signedUpUsers) {
			if (user.username.equals(username)) {
				error = new ParseException("username " + username + " already taken");
			} else if (email != null && email.equals(user.email)) {
				error = new ParseException("the email address " + email + " has already been taken");
			}
		}
		if (error == null) {
			signedUpUsers.add(this);
		}
		final ParseException result = error;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				callback.done(result);
			}
		});
	}

	public static void logInInBackground(String username, String password, final LogInCallback callback) {
		ParseUser found = null;
		for (ParseUser user : signedUpUsers) {
			if (user.username.equals(username) && user.password.equals(password)) {
				found = user;
			}
		}
		if (found != null) {
			currentUser = found;
		}
		final ParseUser result = found;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				callback.done(result, result == null ? new ParseException("invalid login parameters") : null);
			}
		});
	}

	public static ParseUser getCurrentUser() {
		return currentUser;
	}

	public static void logOut() {
		currentUser = null;
	}

	/**
	 * A query over every signed-up user. The server answers queries only for a logged-in user.
	 */
	public static ParseQuery<ParseUser> getQuery() {
		return new ParseQuery<ParseUser>(signedUpUsers);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
