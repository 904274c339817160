/*
 * Checks the main menu's start-up, its handling of tapped pushes, Google sign-in with leaderboards
 * and achievements, and log-out, using Robolectric and the shared AppTest helpers. The Parse, push
 * and Play Games classes these tests reach keep their state in static fields, so users,
 * subscriptions and the signed-in state carry from one step to the next within a test. Several
 * steps clear AssetLoader's loaded assets to show that the menu and the round screen wait for the
 * word list when it is not yet loaded.
 */
package com.alvanor.wordscramble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.alvanor.messaging.MultiplayerGameController;
import com.alvanor.messaging.MultiplayerGameTracker;
import com.alvanor.messaging.ScrabbleGameMessage;
import com.alvanor.utils.AssetLoader;
import com.alvanor.worddown.R;
import com.ixlario.wordscramble.WordVerifier;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SendCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends AppTest {

	@Test
	public void loadingScreenAndMenu() throws Exception {
		// As at the app's first start: nothing loaded yet.
		java.lang.reflect.Field loader = AssetLoader.class.getDeclaredField("instance");
		// Clearing the singleton through reflection means the activity starts with no loader and
		// nothing loaded.
		loader.setAccessible(true);
		loader.set(null, null);
		GameSelectionActivity activity = start(GameSelectionActivity.class, null);
		awaitStartButton(activity);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.assetLoadingProgressBar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startGameButton).getVisibility());
		touch(activity.findViewById(R.id.startGameButton));
		idle();
		// The word verifier is the asset stored under WORD_VERIFIER; one real word and one
		// non-word check that the list itself was loaded.
		WordVerifier words = (WordVerifier) AssetLoader.getInstance().getLoadedAssets().get(GameSelectionActivity.WORD_VERIFIER);
		assertTrue(words.verifyWord("cat"));
		assertFalse(words.verifyWord("xq"));
		for (int id : new int[] {R.id.soloButton, R.id.multiplayerButton, R.id.leaderboardButton, R.id.settingsButton}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_bar).getVisibility());
		assertTrue(activity.getSupportActionBar().isShowing());

		// Back from the menu returns to the start screen and hides the action bar instead of
		// leaving the activity.
		activity.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.startGameButton).getVisibility());
		assertFalse(activity.getSupportActionBar().isShowing());

		// Made anew (as on rotation) while the word list is still loading: it waits for the list.
		AssetLoader.getInstance().getLoadedAssets().clear();
		activity = start(GameSelectionActivity.class, null);
		awaitStartButton(activity);
		assertNotNull(AssetLoader.getInstance().getLoadedAssets().get(GameSelectionActivity.WORD_VERIFIER));
	}

	/** One device, two users: a challenge to the first is a notification whose tap opens the round. */
	@Test
	public void receivePush() throws Exception {
		signUp("pia");
		signUp("quin");
		// Logging pia in once subscribes her push channel on this device, and the subscription
		// survives her log-out, so quin's invite to her posts a notification here.
		logIn("pia");
		ParseUser.logOut();
		logIn("quin");
		final ScrabbleGameMessage invite = MultiplayerGameController.generateGameInvite("pia");
		MultiplayerGameController.sendMessageToOpponent(invite, new SendCallback() {
			@Override
			public void done(ParseException e) {
			}
		});
		idle();
		ArrayList<Notification> posted = new ArrayList<Notification>(notifications());
		Notification notification = posted.get(posted.size() - 1);
		assertEquals("You've been challenged to a game by quin",
				String.valueOf(shadowOf(notification).getContentText()));

		// Sending the content intent starts the subscribed activity with the push data in the
		// com.parse.Data extra; a menu started with that intent opens the round and records the
		// game.
		notification.contentIntent.send();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		GameSelectionActivity selection = start(GameSelectionActivity.class, tapped);
		Intent round = shadowOf(selection).getNextStartedActivity();
		assertEquals(MultiplayerScrabbleGameActivity.class.getName(), round.getComponent().getClassName());
		assertEquals(invite.getGameId(), round.getIntExtra(LobbyFragment.MULTIPLAYER_GAME_ID_KEY, -1));
		assertEquals("quin", MultiplayerGameTracker.getMultiplayerGameDataForId(invite.getGameId(), selection).getSender());
		// At a cold start the round opens while the word list is still loading.
		AssetLoader.getInstance().getLoadedAssets().clear();
		// The current user is quin, so the round names pia as the opponent.
		assertEquals("Opponent: pia", text(start(MultiplayerScrabbleGameActivity.class, round), R.id.opponentTextView));

		// A finished game (action 2) is recorded and opens nothing.
		invite.setAction(2);
		// The push data wraps the message under extra_data, the same shape the notification's
		// intent carries.
		JSONObject data = new JSONObject().put("extra_data", invite.toJSON());
		selection = start(GameSelectionActivity.class, new Intent().putExtra("com.parse.Data", data.toString()));
		assertNull(shadowOf(selection).getNextStartedActivity());
		assertEquals(2, ((ScrabbleGameMessage) MultiplayerGameTracker.getMultiplayerGameDataForId(invite.getGameId(), selection)).getAction());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void googleSignInAndLeaderboards() throws Exception {
		GameSelectionActivity menu = menu();
		click(menu, R.id.leaderboardButton);
		assertEquals("Please sign in with your Google account", toast());

		click(menu, R.id.signInButton);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.sign_in_bar).getVisibility());
		assertTrue(SettingsFragment.isUserLoggedIn(menu));

		// A round played while signed in: its score reaches the leaderboard and the achievements.
		click(menu, R.id.soloButton);
		ScrabbleGameActivity game = next(menu, ScrabbleGameActivity.class);
		game.onGameAssetsLoaded();
		// The round plays quiz and jazz; the best score it submits, 51, is what the leaderboards
		// intent carries later.
		playRound(game, "quiz", "jazz");
		answer(android.content.DialogInterface.BUTTON_NEGATIVE);
		menu = next(game, GameSelectionActivity.class);
		// A fresh menu still hides the sign-in bar because GameHelper keeps the signed-in state in
		// its class, not in one activity.
		menu = menu();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.sign_in_bar).getVisibility());

		click(menu, R.id.leaderboardButton);
		click(menu, R.id.leaderboardsButton);
		Intent leaderboards = shadowOf(menu).getNextStartedActivity();
		HashMap<String, Long> scores = (HashMap<String, Long>) leaderboards.getSerializableExtra("scores");
		assertEquals(Long.valueOf(51), scores.get(menu.getString(R.string.leaderboard_best_score)));
		click(menu, R.id.achievementsButton);
		Intent achievements = shadowOf(menu).getNextStartedActivity();
		ArrayList<String> unlocked = achievements.getStringArrayListExtra("unlocked");
		assertTrue(unlocked.contains(menu.getString(R.string.achievement_baby_steps)));
		assertFalse(unlocked.contains(menu.getString(R.string.achievement_word_master)));
	}

	@Test
	public void logOut() {
		signUp("otto");
		logIn("otto");
		GameSelectionActivity menu = menu();
		click(menu, R.id.signInButton);
		click(menu, R.id.settingsButton);
		click(menu, R.id.logoutButton);
		assertNull(ParseUser.getCurrentUser());
		// A new GameHelper reads that shared state, so this shows that log-out also signed out of
		// Google.
		assertFalse(new com.google.example.games.basegameutils.GameHelper(menu, 1).isSignedIn());
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}
}
