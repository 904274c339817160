/*
 * Stand-in for the Play Games sample library's GameHelper, Google's sign-in helper, which no
 * registry serves. Sign-in needs Google's services on a device; here the user signs in at once when
 * asked, and the signed-in state belongs to the device, so it outlives one helper.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

	public static final int CLIENT_GAMES = 1;

	private static boolean signedIn = false;

	private GameHelperListener listener;
	private GoogleApiClient apiClient = new GoogleApiClient();

	public GameHelper(Activity activity, int clients) {
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void beginUserInitiatedSignIn() {
		signedIn = true;
		listener.onSignInSucceeded();
	}

	public void signOut() {
		signedIn = false;
	}

	public void onStart(Activity activity) {
		if (signedIn) {
			listener.onSignInSucceeded();
		} else {
			listener.onSignInFailed();
		}
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public interface GameHelperListener {
		public void onSignInFailed();
		public void onSignInSucceeded();
	}
}
