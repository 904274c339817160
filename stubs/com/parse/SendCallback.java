/*
 * Stand-in for the Parse Android SDK's SendCallback: called on the main thread when the call ends.
 */
package com.parse;

public interface SendCallback {
	public void done(ParseException e);
}
