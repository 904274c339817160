/*
 * Drives the multiplayer lobby and the messaging classes under it through Robolectric, against the
 * Parse accounts and push channels that the com.parse classes keep in memory on this device. Each
 * UI test signs users up, logs one in and opens the lobby with lobby(), then reads list rows with
 * row() and answers dialogs and toasts through the shared AppTest helpers. Parse replies are
 * posted to the main looper, so a test lets the looper run before it reads their outcome. The last
 * three tests call MultiplayerGameTracker, MultiplayerGameController and ContactsManager directly,
 * with no activity.
 */
package com.alvanor.wordscramble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.alvanor.messaging.ContactsManager;
import com.alvanor.messaging.MultiplayerGameController;
import com.alvanor.messaging.MultiplayerGameMessage;
import com.alvanor.messaging.MultiplayerGameTracker;
import com.alvanor.messaging.MultiplayerUser;
import com.alvanor.messaging.ScrabbleGameMessage;
import com.alvanor.worddown.R;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LobbyTest extends AppTest {

	/**
	 * The user is signed up and logged in before the menu opens, so the multiplayer screen has a
	 * current Parse user; the menu is returned because it is the activity that hosts the lobby.
	 */
	static GameSelectionActivity lobby(String user) {
		signUp(user);
		logIn(user);
		GameSelectionActivity menu = menu();
		click(menu, R.id.multiplayerButton);
		return menu;
	}

	/**
	 * Row views exist only after a layout pass, so the list is measured and laid out by hand; the
	 * 4000-pixel height leaves room for every row a test adds, and position counts from the top
	 * row.
	 */
	static Button row(GameSelectionActivity menu, int listId, int position) {
		ListView list = (ListView) menu.findViewById(listId);
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return (Button) list.getChildAt(position);
	}

	static ScrabbleGameMessage game(int id, String sender, String recipient, long time) {
		ScrabbleGameMessage message = new ScrabbleGameMessage();
		message.setGameId(id);
		message.setSender(sender);
		message.setRecepient(recipient);
		message.setMessage(sender + " scored 5 points. Your turn!");
		message.setMessageTimeStamp(time);
		return message;
	}

	@Test
	public void lobby() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A server where uma is the only player: no opponent is found.
		((List<?>) field(null, ParseUser.class, "signedUpUsers")).clear();
		// Games 1 to 3 all wait on vera, with timestamps 100, 300 and 200, so the order of writing
		// is not the order of time.
		MultiplayerGameTracker.updateMultiplayerFile(game(1, "uma", "vera", 100), context);
		MultiplayerGameTracker.updateMultiplayerFile(game(2, "uma", "vera", 300), context);
		MultiplayerGameTracker.updateMultiplayerFile(game(3, "uma", "vera", 200), context);
		GameSelectionActivity menu = lobby("uma");
		click(menu, R.id.findOpponentButton);
		ProgressDialog searching = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Unable to find opponent. Please try again.", String.valueOf(shadowOf(searching).getMessage()));
		signUp("vera");

		assertEquals("Waiting for vera", row(menu, R.id.gameInviteListView, 0).getText().toString());
		ScrabbleGameMessage ready = game(4, "vera", "uma", 400);
		// Game 4, at time 400, is the newest and the first that waits on uma; once the lobby is
		// left and opened again, its row comes first.
		MultiplayerGameTracker.updateMultiplayerFile(ready, context);
		menu.onBackPressed();
		click(menu, R.id.multiplayerButton);
		Button readyRow = row(menu, R.id.gameInviteListView, 0);
		assertEquals("vera scored 5 points. Your turn!", readyRow.getText().toString());
		readyRow.performClick();
		Intent round = shadowOf(menu).getNextStartedActivity();
		assertEquals(MultiplayerScrabbleGameActivity.class.getName(), round.getComponent().getClassName());
		assertEquals(4, round.getIntExtra(LobbyFragment.MULTIPLAYER_GAME_ID_KEY, -1));

		click(menu, R.id.findOpponentButton);
		// The opponent is picked from the signed-up users; the test checks only that uma, the
		// searcher, was not picked.
		String opponent = toast().replace("Found opponent: ", "");
		assertTrue(!opponent.equals("uma") && toast().startsWith("Found opponent: "));
		assertEquals("Challenge " + opponent + " to a game?", answer(DialogInterface.BUTTON_NEGATIVE));

		// With no one logged in, ParseQuery hands the callback an error instead of users, and the
		// search dialog stays open with the failure message.
		ParseUser.logOut();
		click(menu, R.id.findOpponentButton);
		searching = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Unable to find opponent. Please try again.", String.valueOf(shadowOf(searching).getMessage()));
		assertTrue(searching.isShowing());
	}

	/**
	 * The ENTER key-down is what submits the typed name; idle() follows because the Parse replies
	 * arrive through the main looper, and the caller reads the outcome next.
	 */
	static void enter(GameSelectionActivity menu, String name) {
		AutoCompleteTextView field = (AutoCompleteTextView) menu.findViewById(R.id.inviteByUsernameEditText);
		field.setText(name);
		field.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	@Test
	public void challengeFriend() {
		signUp("will");
		GameSelectionActivity menu = lobby("xena");
		click(menu, R.id.challengeFriendButton);
		AutoCompleteTextView field = (AutoCompleteTextView) menu.findViewById(R.id.inviteByUsernameEditText);
		assertTrue(adapterHas(field, "will") && adapterHas(field, "will@example.com"));

		// Entering the email saves the contact under the username will, which is why typing will
		// afterwards is refused as a duplicate.
		enter(menu, "will@example.com");
		assertEquals("Contact added", toast());
		assertEquals("Challenge will to a game?", answer(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(ContactsManager.doesContactExist("will", menu));
		enter(menu, "will");
		assertEquals("Contact already exists", toast());
		enter(menu, "nobody");
		assertEquals("Username doesn't exist", toast());

		Button contact = row(menu, R.id.contactsListView, 0);
		assertEquals("will", contact.getText().toString());
		contact.performClick();
		idle();
		assertEquals("Challenge will to a game?", answer(DialogInterface.BUTTON_NEGATIVE));
	}

	/**
	 * The call is made on the suggestion string, so a null adapter item counts as no match; an
	 * empty adapter gives false.
	 */
	static boolean adapterHas(AutoCompleteTextView field, String suggestion) {
		for (int i = 0; i < field.getAdapter().getCount(); i++) {
			if (suggestion.equals(field.getAdapter().getItem(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void sendChallenge() {
		// yuri logs in once so that his push channel is subscribed on this device; the
		// subscription outlives his log-out, so zara's challenge posts a notification here.
		signUp("yuri");
		logIn("yuri");
		ParseUser.logOut();
		GameSelectionActivity menu = lobby("zara");
		click(menu, R.id.challengeFriendButton);
		enter(menu, "yuri");
		int before = notifications().size();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(before + 1, notifications().size());
		assertEquals("You've been challenged to a game by zara",
				String.valueOf(shadowOf(notifications().get(notifications().size() - 1)).getContentText()));

		menu.onBackPressed();
		idle();
		assertEquals("Waiting for yuri", row(menu, R.id.gameInviteListView, 0).getText().toString());
	}

	@Test
	public void trackerKeepsOneEntryPerGame() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Game 7 is written twice; the later write, from b with NEXT_ROUND, replaces the first
		// instead of adding an entry.
		MultiplayerGameTracker.updateMultiplayerFile(game(7, "a", "b", 1), context);
		MultiplayerGameTracker.updateMultiplayerFile(game(8, "a", "b", 2), context);
		ScrabbleGameMessage newer = game(7, "b", "a", 3);
		newer.setAction(ScrabbleGameMessage.NEXT_ROUND);
		MultiplayerGameTracker.updateMultiplayerFile(newer, context);
		MultiplayerGameMessage plain = new MultiplayerGameMessage();
		plain.setGameId(9);
		MultiplayerGameTracker.updateMultiplayerFile(plain, context);

		MultiplayerGameMessage stored = MultiplayerGameTracker.getMultiplayerGameDataForId(7, context);
		assertEquals(ScrabbleGameMessage.NEXT_ROUND, ((ScrabbleGameMessage) stored).getAction());
		assertEquals("b", stored.getSender());
		assertNotNull(MultiplayerGameTracker.getMultiplayerGameDataForId(8, context));
		assertEquals(MultiplayerGameMessage.class, MultiplayerGameTracker.getMultiplayerGameDataForId(9, context).getClass());
		MultiplayerGameTracker.removeMultiplayerGameForId(8, context);
		assertNull(MultiplayerGameTracker.getMultiplayerGameDataForId(8, context));
		// Four writes name three game ids (7, 8, 7, 9); removing 8 leaves 2 entries in the stored
		// JSON array.
		assertEquals(2, new org.json.JSONArray(MultiplayerGameTracker.loadMultiplayerFileData(context)).length());
	}

	@Test
	public void messageSurvivesJsonAndNamesLeader() throws Exception {
		signUp("ada");
		logIn("ada");
		ScrabbleGameMessage invite = MultiplayerGameController.generateGameInvite("bea");
		// bea's history [3, 2] sums to 5, above ada's 4, so bea leads; the JSON round trip must
		// keep both histories in order.
		invite.getPlayers().get("ada").addToScoreHistory(4);
		invite.getPlayers().get("bea").addToScoreHistory(3);
		invite.getPlayers().get("bea").addToScoreHistory(2);
		ScrabbleGameMessage read = new ScrabbleGameMessage(new JSONObject(invite.toJSON().toString()));

		assertEquals(invite.getGameId(), read.getGameId());
		assertEquals("ada", read.getSender());
		assertEquals("bea", read.getRecepient());
		assertEquals(ScrabbleGameMessage.START_GAME, read.getAction());
		HashMap<String, MultiplayerUser> players = read.getPlayers();
		assertEquals(5, players.get("bea").getCumulativeScore());
		assertEquals("[3,2]", players.get("bea").toJSON().getJSONArray("score_history").toString());
		assertEquals("bea", read.getPlayerInLead().getUsername());
		assertNull(MultiplayerGameController.generateGameInvite("cid").getPlayerInLead());
	}

	@Test
	public void contactsRefuseSavedName() {
		Context context = RuntimeEnvironment.getApplication();
		// saveContact returns 0 for a new name and -1 for one already saved; names compare with
		// case, so dan and Dan are both kept, in the order they were saved.
		assertEquals(0, ContactsManager.saveContact("dan", context));
		assertEquals(0, ContactsManager.saveContact("Dan", context));
		assertEquals(-1, ContactsManager.saveContact("dan", context));
		assertEquals("[dan, Dan]", ContactsManager.getSavedContacts(context).toString());
	}
}
