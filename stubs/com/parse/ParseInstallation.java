/*
 * Stand-in for the Parse Android SDK's ParseInstallation, this device's record on the Parse server.
 * Its channels are kept by PushService on this device, so saving has nothing more to send.
 */
package com.parse;

public class ParseInstallation {

	private static final ParseInstallation currentInstallation = new ParseInstallation();

	public static ParseInstallation getCurrentInstallation() {
		return currentInstallation;
	}

	public void saveInBackground() {
	}
}
