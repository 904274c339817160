/*
 * Stand-in for the Parse Android SDK's LogInCallback: called on the main thread when the call ends.
 */
package com.parse;

public interface LogInCallback {
	public void done(ParseUser user, ParseException e);
}
