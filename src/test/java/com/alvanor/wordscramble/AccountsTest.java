/*
 * Drives the login and registration screens under Robolectric. The tests check each error toast in
 * turn, the hand-off to game selection, and that a successful login or sign-up subscribes this
 * device to the user's push channel. Users are first signed up through the shared helpers,
 * starting from a logged-out state.
 */
package com.alvanor.wordscramble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alvanor.messaging.MultiplayerGameController;
import com.alvanor.messaging.ScrabbleGameMessage;
import com.alvanor.worddown.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SendCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountsTest extends AppTest {

	/**
	 * The id must name a TextView in the activity's current layout, or the cast fails.
	 */
	static void fill(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The launch test: the launcher opens the login screen with its two fields. */
	@Test
	public void logIn() {
		signUp("lena");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertNotNull(login.findViewById(R.id.usernameEditText));
		assertNotNull(login.findViewById(R.id.passwordEditText));

		// The empty-form toast is read without idling, so that check has to complete synchronously
		// on the click.
		clickButton(login.getWindow().getDecorView(), "Log in");
		assertEquals("Please enter a username and password", toast());
		fill(login, R.id.usernameEditText, "lena");
		fill(login, R.id.passwordEditText, "wrong");
		clickButton(login.getWindow().getDecorView(), "Log in");
		idle();
		assertEquals("invalid login parameters", toast());
		assertFalse(login.isFinishing());

		fill(login, R.id.passwordEditText, "pw");
		clickButton(login.getWindow().getDecorView(), "Log in");
		idle();
		assertEquals("Logged in!", toast());
		next(login, GameSelectionActivity.class);
		assertTrue(login.isFinishing());
		assertChannelSubscribed("lena");

		// Logged in already: straight to game selection.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		next(again, GameSelectionActivity.class);
		assertTrue(again.isFinishing());
	}

	/** A push to the user's channel reaches this device only once the channel is subscribed. */
	static void assertChannelSubscribed(String name) {
		// Comparing against the count taken before keeps earlier pushes in the same test out of
		// the check. The send callback ignores its result, and idle lets the delivery run before
		// counting.
		int before = notifications().size();
		ScrabbleGameMessage message = new ScrabbleGameMessage();
		message.setRecepient(name);
		message.setMessage("hello " + name);
		MultiplayerGameController.sendMessageToOpponent(message, new SendCallback() {
			@Override
			public void done(ParseException e) {
			}
		});
		idle();
		assertEquals(before + 1, notifications().size());
	}

	@Test
	public void register() {
		signUp("taken");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		clickButton(login.getWindow().getDecorView(), "Register");
		RegisterActivity register = next(login, RegisterActivity.class);

		// Each row holds email, username, password, confirmation and the expected toast. Each row
		// fixes the previous row's error, so each one reaches the next validation. The last row
		// uses a name that signUp already registered.
		String[][] steps = {
				{"", "rita", "pw", "pw", "Please fill out all fields"},
				{"rita.example.com", "rita", "pw", "pw", "Invalid E-mail"},
				{"rita@example.com", "rita", "pw", "px", "Passwords do not match"},
				{"rita@example.com", "rita!", "pw", "pw", "Your username can only have alphanumeric characters"},
				{"rita@example.com", "taken", "pw", "pw", "username taken already taken"},
		};
		for (String[] step : steps) {
			fill(register, R.id.emailTextField, step[0]);
			fill(register, R.id.usernameField, step[1]);
			fill(register, R.id.passwordField, step[2]);
			fill(register, R.id.confirmPasswordField, step[3]);
			clickButton(register.getWindow().getDecorView(), "Create Account");
			idle();
			assertEquals(step[4], toast());
		}

		// The fields still hold the last row's values, so changing only the username leaves a
		// valid form.
		fill(register, R.id.usernameField, "rita");
		clickButton(register.getWindow().getDecorView(), "Create Account");
		idle();
		assertEquals("rita", ParseUser.getCurrentUser().getUsername());
		next(register, GameSelectionActivity.class);
		assertTrue(register.isFinishing());
		assertChannelSubscribed("rita");
	}

	@Test
	public void registerRules() {
		// These cases fix the rules: a second @ or a leading space makes an email invalid, and an
		// underscore, a non-ASCII letter or an empty string makes a username invalid.
		assertTrue(RegisterActivity.isValidEmail("a.b@example.co"));
		assertFalse(RegisterActivity.isValidEmail("a@b@example.com"));
		assertFalse(RegisterActivity.isValidEmail(" a@example.com"));
		assertTrue(RegisterActivity.isValidUsername("Bob42"));
		assertFalse(RegisterActivity.isValidUsername("bob_42"));
		assertFalse(RegisterActivity.isValidUsername("b\u00f6b"));
		assertFalse(RegisterActivity.isValidUsername(""));
	}
}
