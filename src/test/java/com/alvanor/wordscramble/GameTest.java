/*
 * Plays complete rounds through the game activities. The cases are a solo round with scoring,
 * rejected words, pause and restart; a multiplayer turn opened from a lobby invite; the
 * final-round end messages; and a two-player pass-and-play game. Word selection is injected
 * through the shared helpers rather than touches on the engine's view, and timed steps are driven
 * by idling the main looper for set spans. The last test checks random tile letters against their
 * points, and that a sprite glide ends on its target.
 */
package com.alvanor.wordscramble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.alvanor.messaging.ContactsManager;
import com.alvanor.messaging.MultiplayerGameController;
import com.alvanor.messaging.MultiplayerGameTracker;
import com.alvanor.messaging.MultiplayerUser;
import com.alvanor.messaging.ScrabbleGameMessage;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.ixlario.wordscramble.Animator;
import com.ixlario.wordscramble.Tile;
import com.parse.ParseUser;

import com.alvanor.worddown.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameTest extends AppTest {

	@Test
	public void soloRound() throws Exception {
		GameSelectionActivity menu = menu();
		click(menu, R.id.soloButton);
		ScrabbleGameActivity game = next(menu, ScrabbleGameActivity.class);

		// Records each distinct countdown text in order of first appearance, because reading the
		// view between idles could miss a value.
		final ArrayList<String> shown = new ArrayList<String>();
		((TextView) game.findViewById(R.id.gameReadyCountdownTextView)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (!shown.contains(s.toString())) {
					shown.add(s.toString());
				}
			}
		});
		// Calling this starts the ready countdown. After 100 + 4500 + 1000 ms of idling it has
		// passed and the timer shows the full 90 seconds.
		game.onGameAssetsLoaded();
		idleFor(100);
		assertEquals("4", text(game, R.id.gameReadyCountdownTextView));
		idleFor(4500);
		assertEquals("[4, 3, 2, 1, GO!]", shown.toString());
		idleFor(1000);
		assertEquals("1:30", text(game, R.id.timeLeftTextView));

		selectWord(game, "cat");
		assertEquals("CAT", text(game, R.id.wordFormationTextView));
		touch(game.findViewById(R.id.acceptWordButton));
		idleFor(1000);
		// CAT scores 3 + 1 + 1 = 5 by the POINTS table.
		assertEquals("5", text(game, R.id.scoreTextView));
		selectWord(game, "cat");
		touch(game.findViewById(R.id.acceptWordButton));
		assertEquals("Already used this word", toast());
		selectWord(game, "xq");
		touch(game.findViewById(R.id.acceptWordButton));
		assertEquals("Not a word", toast());
		selectWord(game, "dog");
		touch(game.findViewById(R.id.resetWordButton));
		assertEquals("", text(game, R.id.wordFormationTextView));
		assertEquals(5, game.getScore());

		// The timer text is sampled while paused and must stay the same through 10 seconds of
		// looper time; the second touch resumes.
		touch(game.findViewById(R.id.pauseButton));
		String paused = text(game, R.id.timeLeftTextView);
		idleFor(10000);
		assertEquals(paused, text(game, R.id.timeLeftTextView));
		touch(game.findViewById(R.id.pauseButton));
		// 90 seconds outlasts the time left, so the round ends and the timeout dialog is on
		// screen.
		idleFor(90000);

		assertEquals("Great job! Do you want to play again?", answer(DialogInterface.BUTTON_POSITIVE));
		idleFor(100);
		assertEquals(View.VISIBLE, game.findViewById(R.id.gameReadyCountdownTextView).getVisibility());
		assertEquals("0", text(game, R.id.scoreTextView));
		// Pause does nothing during the ready countdown; the new round scores a word of the last one.
		touch(game.findViewById(R.id.pauseButton));
		// 6000 ms covers the ready countdown, so the pause touch before it had no effect and the
		// word below goes into a running round.
		idleFor(6000);
		selectWord(game, "cat");
		touch(game.findViewById(R.id.acceptWordButton));
		assertEquals(5, game.getScore());
		touch(game.findViewById(R.id.pauseButton));
		paused = text(game, R.id.timeLeftTextView);
		idleFor(10000);
		assertEquals(paused, text(game, R.id.timeLeftTextView));
		touch(game.findViewById(R.id.pauseButton));
		idleFor(90000);
		answer(DialogInterface.BUTTON_NEGATIVE);
		next(game, GameSelectionActivity.class);
		assertTrue(game.isFinishing());
	}

	/**
	 * The game is stored locally before the screen starts, and the intent carries only its id.
	 */
	static MultiplayerScrabbleGameActivity round(ScrabbleGameMessage message) {
		MultiplayerGameTracker.updateMultiplayerFile(message, RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiplayerScrabbleGameActivity.class);
		return start(MultiplayerScrabbleGameActivity.class, intent.putExtra(LobbyFragment.MULTIPLAYER_GAME_ID_KEY, message.getGameId()));
	}

	@Test
	public void multiplayerRound() throws Exception {
		signUp("gus");
		logIn("gus");
		// gus makes an invite to hal while logged in, then logs out. Storing the invite locally
		// lets hal's lobby list it as its first row.
		ScrabbleGameMessage invite = MultiplayerGameController.generateGameInvite("hal");
		ParseUser.logOut();
		MultiplayerGameTracker.updateMultiplayerFile(invite, RuntimeEnvironment.getApplication());
		GameSelectionActivity menu = LobbyTest.lobby("hal");
		LobbyTest.row(menu, R.id.gameInviteListView, 0).performClick();
		MultiplayerScrabbleGameActivity game = next(menu, MultiplayerScrabbleGameActivity.class);
		assertEquals("Opponent: gus", text(game, R.id.opponentTextView));
		assertEquals("Round: 0", text(game, R.id.roundNumTextView));

		// Ending hal's turn must send one push to gus, counted against the total taken before the
		// round.
		int before = notifications().size();
		game.onGameAssetsLoaded();
		playRound(game, "cat");
		assertEquals(before + 1, notifications().size());
		// Read back by id after the round, the stored game holds the outgoing turn: hal's 5 points
		// for CAT, gus as recipient, and the round advanced from 0 to 1.
		ScrabbleGameMessage sent = (ScrabbleGameMessage) MultiplayerGameTracker.getMultiplayerGameDataForId(invite.getGameId(), game);
		assertEquals("hal scored 5 points. Your turn!", sent.getMessage());
		assertEquals("gus", sent.getRecepient());
		assertEquals(1, sent.getRoundNum());

		// Confirming the round result leads to the offer to add the opponent, which the next line
		// accepts.
		assertEquals("Great job! Let's see how your opponent does now.", answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Add gus to your contacts?", answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(ContactsManager.doesContactExist("gus", game));
		assertTrue(game.isFinishing());
	}

	/**
	 * Builds a stored game at a given round in which each player has one score in their history.
	 * The game id is round * 100 + senderScore, so round 3 with a sender score of 10 gives 310.
	 */
	static ScrabbleGameMessage finalRound(String sender, String recipient, int round, int senderScore, int recipientScore) {
		ScrabbleGameMessage message = new ScrabbleGameMessage();
		message.setGameId(round * 100 + senderScore);
		message.setSender(sender);
		message.setRecepient(recipient);
		message.setRoundNum(round);
		HashMap<String, MultiplayerUser> players = new HashMap<String, MultiplayerUser>();
		for (String name : new String[] {sender, recipient}) {
			MultiplayerUser player = new MultiplayerUser();
			player.setUsername(name);
			player.addToScoreHistory(name.equals(sender) ? senderScore : recipientScore);
			players.put(name, player);
		}
		message.setPlayers(players);
		return message;
	}

	/** The local player (the recipient) scores 4 in each case. */
	@Test
	public void gameEndMessages() throws Exception {
		menu();
		signUp("jon");
		logIn("jon");
		MultiplayerScrabbleGameActivity game = round(finalRound("ivy", "jon", 1, 10, 5));
		// setScore stands in for playing the round, so generateGameEndMessage sees 4 points for
		// jon.
		game.setScore(4);
		ScrabbleGameMessage next = game.generateGameEndMessage();
		assertEquals("jon", next.getSender());
		assertEquals("ivy", next.getRecepient());
		// Round 1 is not the last, so the reply is a next-round message with the round advanced
		// and jon's cumulative score 5 + 4 = 9.
		assertEquals(2, next.getRoundNum());
		assertEquals(ScrabbleGameMessage.NEXT_ROUND, next.getAction());
		assertEquals("jon scored 4 points. Your turn!", next.getMessage());
		assertEquals(9, next.getPlayers().get("jon").getCumulativeScore());

		// Each row holds ivy's score, jon's earlier score, the expected final message and jon's
		// expected win streak. With jon's 4 added, the totals are 10 vs 9 (ivy wins), 10 vs 11
		// (jon wins) and 0 vs 0 (tie).
		String[][] finals = {{"10", "5", "ivy won the game against jon", "0"},
				{"10", "7", "jon won the game against ivy", "1"},
				{"0", "-4", "You tied with jon", "1"}};
		for (String[] expected : finals) {
			game = round(finalRound("ivy", "jon", 3, Integer.parseInt(expected[0]), Integer.parseInt(expected[1])));
			game.setScore(4);
			ScrabbleGameMessage end = game.generateGameEndMessage();
			assertEquals(expected[2], end.getMessage());
			assertEquals(ScrabbleGameMessage.END_GAME, end.getAction());
			assertEquals(Integer.parseInt(expected[3]), game.getPlayerWinStreak());
		}
	}

	@Test
	public void passAndPlay() throws Exception {
		GameSelectionActivity menu = menu();
		click(menu, R.id.multiplayerButton);
		click(menu, R.id.passAndPlayButton);
		TextView name = (TextView) menu.findViewById(R.id.passPlayPlayerNameEditText);
		// This add runs with the name field empty and must add no one, since start is refused
		// below with only ann added.
		click(menu, R.id.addPlayerButton);
		name.setText("ann");
		click(menu, R.id.addPlayerButton);
		click(menu, R.id.startPassPlayButton);
		assertEquals("You need to add at least one more player to play in this mode.", toast());
		name.setText("bob");
		click(menu, R.id.addPlayerButton);
		click(menu, R.id.startPassPlayButton);
		PassAndPlayGameActivity game = next(menu, PassAndPlayGameActivity.class);

		assertEquals("ann", text(game, R.id.roundNumTextView));
		game.onGameAssetsLoaded();
		playRound(game, "cat");
		// ann's CAT scores 5 and play passes to bob. bob's CHAT scores 3 + 4 + 1 + 1 = 9, which
		// wins.
		assertEquals("You scored 5 points. Now it's bob's turn", answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals("bob", text(game, R.id.roundNumTextView));
		playRound(game, "chat");
		assertEquals("Well done bob! You won with a score of 9", answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(game.isFinishing());
	}

	@Test
	public void tilesDrawLettersWithTheirPoints() throws Exception {
		// Tiles size their padding by the screen, which a game screen sets up.
		GameSelectionActivity menu = menu();
		click(menu, R.id.soloButton);
		next(menu, ScrabbleGameActivity.class);
		Tile tile = tile('a');
		HashSet<String> drawn = new HashSet<String>();
		// Across 3000 random draws, each draw's points must match POINTS for its letter, and all
		// 26 letters must appear.
		for (int i = 0; i < 3000; i++) {
			tile.randomizeTileInfo();
			assertEquals(tile.getLabel(), POINTS[tile.getLabel().charAt(0) - 'A'], tile.getPointValue());
			drawn.add(tile.getLabel());
		}
		assertEquals(26, drawn.size());

		// A glide whose last step lands past its duration ends on the target.
		Sprite sprite = new Sprite();
		Animator glide = new Animator(sprite, 30, 40, 1);
		// The 5 ms sleep puts the first update past the glide's duration.
		Thread.sleep(5);
		glide.update();
		assertEquals(30, sprite.getX(), 0);
		assertEquals(40, sprite.getY(), 0);
	}
}
