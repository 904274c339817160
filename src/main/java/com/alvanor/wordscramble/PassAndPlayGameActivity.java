/*
 * Runs a local game in which players take turns on one device. Names from the intent become
 * MultiplayerUser entries in turn order, and currentPlayerIndex marks whose turn it is. When time
 * runs out the score is recorded and the index advances; getGameEndDialog then either offers the
 * next player a restart or, once every player has played, announces the highest cumulative score.
 */
package com.alvanor.wordscramble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.alvanor.messaging.MultiplayerUser;
import com.alvanor.worddown.R;

import java.util.ArrayList;

public class PassAndPlayGameActivity extends ScrabbleGameActivity {

	private ArrayList<MultiplayerUser> players  = new ArrayList<MultiplayerUser>();
	/**
	 * Starts at 0, grows by one per finished turn, and equals players.size() after the last turn.
	 */
	private int currentPlayerIndex;
	private TextView currentPlayerTextView;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (getIntent()!=null && getIntent().getExtras()!=null){
			ArrayList<String> playerNames = getIntent().getStringArrayListExtra(PassAndPlayPlayerSelectionFragment.PASS_PLAY_PLAYERS_KEY);
			// One user per name, in intent order, which is the turn order.
			for (int i = 0; i < playerNames.size(); i++){
				MultiplayerUser user = new MultiplayerUser();
				user.setUsername(playerNames.get(i));
				players.add(user);
			}
			// Needs currentPlayerTextView, which initLayout assigns, to be set by this point.
			updateCurrentPlayerTextView();
		}
	}

	@Override
	public void initLayout(){
		super.initLayout();
		// The round-number view is reused to show the current player's name.
		currentPlayerTextView = (TextView) findViewById(R.id.roundNumTextView);
	}

	public void updateCurrentPlayerTextView(){
		// The index must be below players.size(); restart is reached only from the next-player
		// dialog, while that holds.
		String currentPlayer = players.get(currentPlayerIndex).getUsername();
		currentPlayerTextView.setText(currentPlayer);
	}

	@Override
	public void onTimeFinished(){
		// Records the round score for the current player and moves the index to the next player
		// before the end dialog is built, so it names the next player and counts this score.
		players.get(currentPlayerIndex).addToScoreHistory(getScore());
		currentPlayerIndex++;
		super.onTimeFinished();
	}

	@Override
	public void restart(){
		super.restart();
		updateCurrentPlayerTextView();
	}

	@Override
	public String getActionBarTitle(){
		return "Pass and Play";
	}

	@Override
	protected Dialog getGameEndDialog() {
		// The final dialog is shown once every player has played.
		if (currentPlayerIndex==players.size()){
			return passPlayGameEndedDialog();
		} else {
			return getNextPlayerDialog();
		}
	}

	private Dialog getNextPlayerDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String playerUsername = players.get(currentPlayerIndex).getUsername();
		String possessivePlayerUsername = playerUsername;
		// A name ending in lowercase "s" gets only an apostrophe: "Chris" becomes "Chris'", "Sam"
		// becomes "Sam's".
		if (playerUsername.substring(playerUsername.length()-1, playerUsername.length()).equals("s")){
			possessivePlayerUsername+="'";
		} else {
			possessivePlayerUsername +="'s";
		}
		// getScore still holds the finished player's score.
		String message = "You scored " + getScore() + 
				" points. Now it's " + possessivePlayerUsername+ " turn";
		builder.setMessage(message).setTitle("Time's up!");
		builder.setPositiveButton("Next Player", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The restart override then shows the next player's name.
				restart();
			}
		});
		builder.setCancelable(false);
		return builder.create();
	}

	protected Dialog passPlayGameEndedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MultiplayerUser winner = getWinner();
		builder.setMessage("Well done " + winner.getUsername() + 
				"! You won with a score of "+ winner.getCumulativeScore()).setTitle("Game over");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setCancelable(false);
		return builder.create();
	}

	private MultiplayerUser getWinner(){
		// The first player always becomes the initial winner via the null check, and strict >
		// keeps the earlier of tied players: scores 30, 45, 45 pick the second player.
		int maxScore = 0;
		MultiplayerUser winner = null;
		for (int i =0; i < players.size(); i++){
			MultiplayerUser player = players.get(i);
			int score = player.getCumulativeScore();
			if (winner == null || score > maxScore){
				maxScore= score;
				winner = player;
			}
		}
		return winner;
	}	
}
