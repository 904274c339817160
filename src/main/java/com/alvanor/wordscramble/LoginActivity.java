/*
 * Logs the user in with Parse, or skips the form when a session already exists. Both paths end in
 * continueToGame, which subscribes to a push channel named from CHANNEL_PREFIX and the username,
 * saves the installation in the background, opens GameSelectionActivity and finishes this
 * activity.
 */
package com.alvanor.wordscramble;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.PushService;
import com.alvanor.utils.DialogUtils;
import com.alvanor.worddown.R;

public class LoginActivity extends ActionBarActivity {

	private static final String SUCCESS_MESSAGE = "Logged in!";
	/**
	 * Channel names are this prefix plus the username, e.g. "scramble_" and "player1" give
	 * "scramble_player1".
	 */
	public static String CHANNEL_PREFIX = "scramble_";
	private EditText usernameField, passwordField;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Log in");
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null) {
			// With a stored session the login form is never laid out.
			continueToGame();
		} else {
			initLayout();
		}
		// Created on both paths, after the layout choice, so login can show it.
		mProgressDialog =  DialogUtils.getProgressDialog("Logging In", this);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		GCMRegistrar.onDestroy(this);
	}

	public void initLayout(){
		setContentView(R.layout.login_layout);
		usernameField = (EditText) findViewById(R.id.usernameEditText);
		passwordField = (EditText) findViewById(R.id.passwordEditText);
	}

	public void loginButtonClicked(View view) {
		String user = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		// Empty fields are rejected without a network call; whitespace-only input still passes.
		if (!user.equals("") && !password.equals("")) {
			login(user, password);
		} else {
			Toast.makeText(this, "Please enter a username and password", Toast.LENGTH_SHORT).show();
		}
	}

	public void login(String username, String password) {
		mProgressDialog.show();
		ParseUser.logInInBackground(username, password, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException parseException) {
				// Dismissed before branching so both outcomes close it.
				mProgressDialog.dismiss();
				// A null user means failure, and parseException then supplies the toast text.
				if (user != null) {
					continueToGame();
				} else {
					parseException.printStackTrace();
					Toast.makeText(LoginActivity.this, parseException.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void continueToGame() {
		// Needs a current user, which both callers have at this point.
		PushService.subscribe(this, CHANNEL_PREFIX+
				ParseUser.getCurrentUser().getUsername(), GameSelectionActivity.class);
		ParseInstallation.getCurrentInstallation().saveInBackground();
		Toast.makeText(this, SUCCESS_MESSAGE, Toast.LENGTH_SHORT).show();
		Intent gameSelectionIntent = new Intent(this, GameSelectionActivity.class);
		startActivity(gameSelectionIntent);
		// Finishing removes login from the back stack, so Back from game selection doesn't return
		// here.
		finish();
	}

	public void registerButtonClicked(View view){
		Intent intent = new Intent(this, RegisterActivity.class);
		// No finish here, so Back from registration returns to login.
		startActivity(intent);
	}

}
