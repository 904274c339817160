/*
 * Stand-in for the Parse Android SDK's SignUpCallback: called on the main thread when the call ends.
 */
package com.parse;

public interface SignUpCallback {
	public void done(ParseException e);
}
