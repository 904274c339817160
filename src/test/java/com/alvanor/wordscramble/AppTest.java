package com.alvanor.wordscramble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvanor.worddown.R;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.google.example.games.basegameutils.GameHelper;
import com.ixlario.wordscramble.Tile;
import com.ixlario.wordscramble.WordScrambleMain;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.parse.ParseException;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers shared by the tests: the main looper, the screens as the app opens them, and the
 * engine's part that libGDX would play on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Tile points by letter, A to Z. */
	static final int[] POINTS = {1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10};

	@Before
	public void signedOut() {
		// Frames come only as the test moves the clock, so running animations don't move it.
		ShadowChoreographer.setPaused(true);
		ParseUser.logOut();
		new GameHelper(null, GameHelper.CLIENT_GAMES).signOut();
	}

	static void idle() {
		idleFor(50);
	}

	/** Moves the clock a frame at a time, so each frame's layout lets the posted work run. */
	static void idleFor(long ms) {
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - t)));
		}
	}

	static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Clicks the button that shows the given text. */
	static boolean clickButton(View root, String label) {
		if (root instanceof Button && ((Button) root).getText().toString().equals(label)) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (clickButton(((ViewGroup) root).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Answers the dialog on screen with one of its buttons; returns the message it showed. */
	static String answer(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.getButton(which).performClick();
		idle();
		return message;
	}

	static void signUp(String name) {
		ParseUser user = new ParseUser();
		user.setUsername(name);
		user.setPassword("pw");
		user.setEmail(name + "@example.com");
		user.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(ParseException e) {
			}
		});
		idle();
	}

	/** Logs in through the login screen, which subscribes the user's channel. */
	static void logIn(String name) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((TextView) login.findViewById(R.id.usernameEditText)).setText(name);
		((TextView) login.findViewById(R.id.passwordEditText)).setText("pw");
		clickButton(login.getWindow().getDecorView(), "Log in");
		idle();
		shadowOf(login).getNextStartedActivity();
	}

	/** Opens game selection, waits for the word list and presses start, as a user does. */
	static GameSelectionActivity menu() {
		GameSelectionActivity activity = start(GameSelectionActivity.class, null);
		awaitStartButton(activity);
		touch(activity.findViewById(R.id.startGameButton));
		idle();
		return activity;
	}

	/** Waits for the loader's thread to load the word list and the start button to show. */
	static void awaitStartButton(GameSelectionActivity activity) {
		for (int i = 0; i < 500 && activity.findViewById(R.id.startGameButton).getVisibility() != View.VISIBLE; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	static Tile tile(char letter) {
		Tile tile = new Tile(new Sprite());
		tile.setLabel(String.valueOf(letter).toUpperCase());
		tile.setPointValue(POINTS[Character.toUpperCase(letter) - 'A']);
		return tile;
	}

	/**
	 * Does the engine's part: create() would lay out the tiles, and touching them would select the
	 * word's letters and tell the game's listener.
	 */
	static void selectWord(ScrabbleGameActivity game, String word) throws Exception {
		WordScrambleMain engine = field(game, ScrabbleGameActivity.class, "game");
		Field tiles = WordScrambleMain.class.getDeclaredField("tiles");
		tiles.setAccessible(true);
		tiles.set(engine, new Tile[][] {{tile('a')}});
		ArrayList<Tile> selected = field(engine, WordScrambleMain.class, "selectedTiles");
		for (char c : word.toCharArray()) {
			selected.add(tile(c));
		}
		game.onSelectedTilesUpdate(selected);
		idle();
	}

	/** Plays a round: the ready countdown runs, the words are accepted, the time runs out. */
	static void playRound(ScrabbleGameActivity game, String... words) throws Exception {
		idleFor(5000);
		for (String word : words) {
			selectWord(game, word);
			touch(game.findViewById(R.id.acceptWordButton));
		}
		idleFor(90000);
	}
}
