/*
 * Shows a settings screen whose logout button logs the current Parse user out and then notifies an
 * optional listener. Its static helpers keep a logged-in flag and a device token in the default
 * shared preferences; the game screen reads the flag to decide whether to set up Play Games
 * sign-in.
 */
package com.alvanor.wordscramble;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.parse.ParseUser;
import com.alvanor.worddown.R;

public class SettingsFragment extends Fragment {

	private LogoutListener logoutListener;
	private Button logoutButton;
	
	private static final String USER_LOGGED_IN_KEY = "userloggedin";
	private static final String GCM_DEVICE_TOKEN_KEY = "gcmdevicetokenkey";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getView is available here because onCreateView returned the inflated layout.
		logoutButton = (Button) getView().findViewById(R.id.logoutButton);
		
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoutClicked();
			}
		});
	}
	
	public void logoutClicked() {
		// The Parse session ends before the listener hears of it; without a listener, logout still
		// happens.
		ParseUser.logOut();
		if(logoutListener != null) {
			logoutListener.onLogout();
		}
	}
	
	public interface LogoutListener {
		public void onLogout();
	}
	
	public static void persistUserLoggedIn(boolean loggedIn, Context context) {
		// commit writes the flag synchronously; its success result is not checked.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(USER_LOGGED_IN_KEY, loggedIn).commit();
	}
	
	public static boolean isUserLoggedIn(Context context) {
		// Returns false until a flag has been stored, so new installs count as logged out.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USER_LOGGED_IN_KEY, false);
	}
	
	public static void storeGCMDeviceToken(String deviceToken, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(GCM_DEVICE_TOKEN_KEY, deviceToken).commit();
	}
	
	public static String getGCMDeviceToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(GCM_DEVICE_TOKEN_KEY, "");
	}

	public LogoutListener getLogoutListener() {
		return logoutListener;
	}

	public void setLogoutListener(LogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}
}
