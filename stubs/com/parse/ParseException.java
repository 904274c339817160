/*
 * Stand-in for the Parse Android SDK's ParseException (the hosted Parse service and the SDK version
 * this app calls can't be had): a checked exception that carries the server's message.
 */
package com.parse;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
