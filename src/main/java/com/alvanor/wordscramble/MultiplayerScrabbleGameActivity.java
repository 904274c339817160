/*
 * Plays one round of a two-player game and hands the turn to the opponent. initLayout loads the
 * saved game whose id came from the lobby and shows the opponent and round. When time runs out,
 * onTimeFinished builds the turn message with generateGameEndMessage, which puts the local user as
 * sender, records the round score and either advances the round or ends the game, then sends it
 * and saves it locally once the send succeeds. updateAchievements and getGameEndDialog read
 * gameEndMessage and gameOverMessage, which onTimeFinished sets, so they depend on it having run.
 * A win streak counter lives in default shared preferences.
 */
package com.alvanor.wordscramble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SendCallback;
import com.alvanor.messaging.ContactsManager;
import com.alvanor.messaging.MultiplayerGameController;
import com.alvanor.messaging.MultiplayerGameTracker;
import com.alvanor.messaging.MultiplayerUser;
import com.alvanor.messaging.ScrabbleGameMessage;
import com.alvanor.ui.RequestAddContactDialog;
import com.alvanor.worddown.R;

public class MultiplayerScrabbleGameActivity extends ScrabbleGameActivity{

	private static final String STREAK_COUNTER_KEY = "plrstrkcntr";
	/**
	 * Minimum lead in points for the survivalist achievement; 42 against 37 is a gap of 5 and
	 * unlocks it.
	 */
	private static final int MIN_GAP_SURVIVALIST = 5;
	private ScrabbleGameMessage gameData, gameEndMessage;
	private TextView roundNumber, opponentTextView;
	private String gameOverMessage;
	
	@Override
	public void initLayout(){
		super.initLayout();
		roundNumber = (TextView) findViewById(R.id.roundNumTextView);
		opponentTextView = (TextView) findViewById(R.id.opponentTextView);

		if (getIntent() != null && getIntent().getExtras()!=null){
			// -1 is used when the extra is missing.
			int gameId = getIntent().getIntExtra(LobbyFragment.MULTIPLAYER_GAME_ID_KEY, -1);
			gameData = new ScrabbleGameMessage(MultiplayerGameTracker.getMultiplayerGameDataForId(gameId, this).toJSON());
			String opponentName;
			// The opponent is whichever of sender and recipient is not the local user.
			if (gameData.getSender().equals(ParseUser.getCurrentUser().getUsername())){
				opponentName = gameData.getRecepient();
			} else {
				opponentName = gameData.getSender();
			}
			if (opponentName!=null && !opponentName.equals("")){
				opponentTextView.setVisibility(View.VISIBLE);
				opponentTextView.setText("Opponent: " + opponentName);
				// The round number is set only when an opponent name is known.
				roundNumber.setText("Round: "+gameData.getRoundNum());
			} else {
				opponentTextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public String getActionBarTitle(){
		return "Multiplayer";
	}

	@Override
	public void onTimeFinished(){
		gameEndMessage = generateGameEndMessage();
		MultiplayerGameController.sendMessageToOpponent(gameEndMessage, new SendCallback(){
			@Override
			public void done(ParseException e){
				if (e==null){
					//The message was sent
					Log.e("WordScramble", "Successfully sent game update message to opponent");
					// The local file is updated only after a successful send; on failure the saved
					// game keeps its earlier state.
					MultiplayerGameTracker.updateMultiplayerFile(gameEndMessage, MultiplayerScrabbleGameActivity.this);
				}else{
					e.printStackTrace();
				}
			}
		});
		// Called at once, without waiting for the send callback.
		super.onTimeFinished();
	}

	@Override
	public void updateAchievements(){
		super.updateAchievements();
		// The survivalist check runs only for the final message.
		if (gameEndMessage.getAction()==ScrabbleGameMessage.END_GAME){
			int localScore = getScore();
			// Players are looked up by username; after the swap the recipient is the opponent.
			MultiplayerUser opponent = gameEndMessage.getPlayers().get(gameEndMessage.getRecepient());
			int opponentScore = opponent.getCumulativeScore();
			// localScore is this round's getScore(), compared with the opponent's cumulative
			// score.
			if ((localScore-opponentScore)>=MIN_GAP_SURVIVALIST){
				Games.Achievements.unlock(getGameHelper().getApiClient(), getString(R.string.achievement_survivalist));
			}
		}
		int winStreak = getPlayerWinStreak();
		// Only exact streaks of 3 and 5 step these achievements, by 3 and 5; a streak of 4 or 6
		// does nothing here.
		if (winStreak==3){
			Games.Achievements.increment(getGameHelper().getApiClient(), getString(R.string.achievement_streak_master), 3);
		} else if (winStreak ==5){
			Games.Achievements.increment(getGameHelper().getApiClient(), getString(R.string.achievement_heisenberg), 5);
		}
	}
 
	/**
	 * After the swap, the sender is always the local user. Round MAX_ROUND_COUNT ends the game with
	 * END_GAME; otherwise the action is NEXT_ROUND and the round advances, e.g. 1 to 2.
	 */
	public ScrabbleGameMessage generateGameEndMessage(){
		// Works on a new message built from gameData's JSON.
		ScrabbleGameMessage message = new ScrabbleGameMessage(gameData.toJSON());

		//if the user is receiving the game, then switch the sender and recepient since it is their turn
		if (ParseUser.getCurrentUser().getUsername().equals(message.getRecepient())){
			String localUser = message.getRecepient();
			message.setRecepient(message.getSender());
			message.setSender(localUser);
		} 

		MultiplayerUser localUser = message.getPlayers().get(message.getSender());
		// The round score is added before totals are compared, so the cumulative score includes
		// this round.
		localUser.addToScoreHistory(getScore());
		MultiplayerUser remoteUser = message.getPlayers().get(message.getRecepient());
		int currentRound = message.getRoundNum();
		if (currentRound==MAX_ROUND_COUNT){
			//Three rounds have been played
			boolean didGameTie = (localUser.getCumulativeScore()==remoteUser.getCumulativeScore());
			// A tie names no winner, and at 0 to 0 getPlayerInLead has no player to return.
			String winner = didGameTie ? localUser.getUsername() : message.getPlayerInLead().getUsername();
			String loser; 
			// The loser is whichever player is not the winner.
			if (winner.equals(localUser.getUsername())){
				loser = remoteUser.getUsername();
			} else {
				loser = localUser.getUsername();
			}
			if (didGameTie){
				message.setMessage("You tied with " + localUser.getUsername());
			}else{
				message.setMessage(winner + " won the game against " + loser);
				if (winner.equals(localUser.getUsername())){
					// The streak grows only on a local win; nothing in this class resets it.
					incrementPlayerWinStreak();
				}
			}
			// Kept for the end dialog; it stays null in non-final rounds, so the dialog falls back
			// to its default text.
			gameOverMessage = message.getMessage();
			message.setAction(ScrabbleGameMessage.END_GAME);
		} else {
			message.setAction(ScrabbleGameMessage.NEXT_ROUND);
			message.setRoundNum(currentRound+1);
			message.setMessage(localUser.getUsername() + " scored " + getScore() + " points. Your turn!");
		}
		// Stamps the moment this turn ended.
		message.setMessageTimeStamp(System.currentTimeMillis());
		return message;
	}

	@Override
	public Dialog getGameEndDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (gameOverMessage!=null){
			builder.setMessage(gameOverMessage);
		} else {
			builder.setMessage("Great job! Let's see how your opponent does now.");
		}
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//check if the user has this person in their contact list
				if (!ContactsManager.doesContactExist(gameEndMessage.getRecepient(), MultiplayerScrabbleGameActivity.this)){
					RequestAddContactDialog contactDialog = new RequestAddContactDialog();
					contactDialog.setContactName(gameEndMessage.getRecepient());
					contactDialog.setDialogClickListener(new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which==DialogInterface.BUTTON_POSITIVE){
								ContactsManager.saveContact(gameEndMessage.getRecepient(), MultiplayerScrabbleGameActivity.this);
							}
							// Finishes whichever button was pressed.
							finish();
						}
						
					});
					contactDialog.getDialog(MultiplayerScrabbleGameActivity.this).show();
				} else {
					finish();
				}
			}
		});
		// Not cancelable, so the only way out is Ok, which leads to finish.
		builder.setCancelable(false);
		return builder.create();
	}

	public void incrementPlayerWinStreak(){
		// Reads the current count and writes count + 1; apply saves in the background.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(STREAK_COUNTER_KEY, getPlayerWinStreak()+1).apply();
	} 

	public int getPlayerWinStreak(){
		// 0 when no streak has been stored.
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(STREAK_COUNTER_KEY, 0);
	} 
}
