/*
 * Shows the lobby: a list of saved multiplayer games plus buttons for pass and play, finding a
 * random opponent and challenging a friend. updateMultiplayerMessageList reads the tracker's
 * stored JSON array into messageData, marks games that are waiting on the opponent, sorts them,
 * and notifies the adapter that holds the same list. Finding an opponent runs a background user
 * query, picks a random other user and shows a dialog carrying a generated invite. The adapter
 * must exist before any refresh, because each refresh ends with notifyDataSetChanged;
 * onActivityCreated creates it first, and onResume refreshes again.
 */
package com.alvanor.wordscramble;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.alvanor.messaging.MultiplayerGameController;
import com.alvanor.messaging.MultiplayerGameMessage;
import com.alvanor.messaging.MultiplayerGameTracker;
import com.alvanor.messaging.ScrabbleGameMessage;
import com.alvanor.ui.FoundOpponentDialog;
import com.alvanor.utils.DialogUtils;
import com.alvanor.utils.UIUtils;
import com.alvanor.worddown.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class LobbyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Intent extra under which a row's game id is passed; MultiplayerScrabbleGameActivity reads it
	 * back with -1 as the default.
	 */
	public static final String MULTIPLAYER_GAME_ID_KEY = "multiplayerIdKey";

	/**
	 * The adapter holds this same list, so refreshes clear and refill it in place rather than
	 * replacing it.
	 */
	private ArrayList<ScrabbleGameMessage> messageData = new ArrayList<ScrabbleGameMessage>();
	private MultiplayerMessageListAdapter multiplayerMessageListAdapter;
	private ListView multiplayerMessageListView;
	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lobby_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Created once and reused for every search.
		mProgressDialog = DialogUtils.getProgressDialog("Looking for an opponent", getActivity());
		// The resource given here is used for waiting rows; ready rows use a second layout chosen
		// in getView.
		multiplayerMessageListAdapter = new MultiplayerMessageListAdapter(getActivity(), R.layout.multiplayer_message_list_item_waiting,
				messageData);
		multiplayerMessageListView = (ListView) getView().findViewById(R.id.gameInviteListView);
		multiplayerMessageListView.setAdapter(multiplayerMessageListAdapter);
		updateMultiplayerMessageList();
		UIUtils.addOnClickListener(getView(), this);
	}

	public void updateMultiplayerMessageList(){
		// Clearing first means a missing or empty file leaves an empty list rather than stale
		// rows.
		messageData.clear();
		String multiplayerData = MultiplayerGameTracker.loadMultiplayerFileData(getActivity());
		if (multiplayerData != null && !multiplayerData.equals("")){
			try{
				JSONArray data = new JSONArray(multiplayerData);
				for (int i = 0; i < data.length(); i++){
					ScrabbleGameMessage invite = new ScrabbleGameMessage(data.optJSONObject(i));
					// Entries that are not addressed to the current user are marked as waiting,
					// unless their action is END_GAME, the value generateGameEndMessage sets after the
					// third round. Waiting entries get the waiting layout, and their button does
					// nothing.
					if (invite.getAction()!=ScrabbleGameMessage.END_GAME && !invite.getRecepient().equals(ParseUser.getCurrentUser().getUsername())){ //this user is waiting for opponent's message
						invite.setMessage("Waiting for " + invite.getRecepient());
						invite.setWaitingForResponse(true);
					}
					messageData.add(invite);
				}
				// The order comes from ScrabbleGameMessage's own comparison.
				Collections.sort(messageData);
			} catch (JSONException e ) {
				// On a parse error the list keeps whatever was added before the failure, and the
				// adapter is still notified below.
				e.printStackTrace();
			}
		}
		// Runs on every path, so an empty list is also redrawn.
		multiplayerMessageListAdapter.notifyDataSetChanged();
	}

	public void findOpponentButtonClicked(){
		// The message is reset because a failed search leaves failure text in the reused dialog.
		mProgressDialog.setMessage("Looking for an opponent");
		mProgressDialog.show();
		findOpponent();
	}

	/**
	 * Fetches every user and draws one at random from those other than the current user.
	 */
	public void findOpponent() {
		//Search for players currently in the database
		ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
		userQuery.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> users, ParseException e) {
				if (e == null) {
					Random random = new Random();
					// List.remove uses equals, so the current user is dropped only when an element
					// compares equal to the object getCurrentUser returns.
					users.remove(ParseUser.getCurrentUser()); //Prevent users from matching themselves
					if (users.isEmpty()) {
						// No other player: the search ends as a failed one does.
						mProgressDialog.setMessage("Unable to find opponent. Please try again.");
						mProgressDialog.setCancelable(true);
						return;
					}
					// nextInt(n) returns 0 to n-1; with 3 users left it yields index 0, 1 or 2.
					ParseUser randOpponent = users.get(random.nextInt(users.size()));
					showFoundOpponentDialog(randOpponent.getUsername(), 
							MultiplayerGameController.generateGameInvite(randOpponent.getUsername()));
				} else {
					e.printStackTrace();
					// Failure text is written only while the dialog is still up; setCancelable
					// lets the user back out of it.
					if (mProgressDialog.isShowing()){
						mProgressDialog.setMessage("Unable to find opponent. Please try again.");
						mProgressDialog.setCancelable(true);
					}

				}

			}
		});
	}

	public void showFoundOpponentDialog(String opponentName, MultiplayerGameMessage message){
		// Dismissed only when showing, because the dialog may already be closed.
		if (mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		Toast.makeText(getActivity(), "Found opponent: " + opponentName, Toast.LENGTH_SHORT).show();
		FoundOpponentDialog dialog = new FoundOpponentDialog();
		dialog.setOpponentName(opponentName);
		dialog.setMessageSentToOpponent(message);
		dialog.show(getActivity().getSupportFragmentManager(), "opponentDialog");
	}


	public void challengeFriendButtonClicked(){
		// The cast needs the fragment to be hosted by GameSelectionActivity; any other host throws
		// ClassCastException.
		GameSelectionActivity parentActivity = (GameSelectionActivity)getActivity();
		parentActivity.showInviteUserFragment();
	}
	
	public void passAndPlayButtonClicked(){
		GameSelectionActivity parentActivity = (GameSelectionActivity)getActivity();
		parentActivity.startPassAndPlaySelection();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMultiplayerMessageList();
	}

	/**
	 * getCount and getView read the messages list passed in, not the superclass's item storage.
	 */
	private class MultiplayerMessageListAdapter extends ArrayAdapter<String> {

		private ArrayList<ScrabbleGameMessage> messages;
		private LayoutInflater inflater;
		private int rootLayout = 0;

		public MultiplayerMessageListAdapter(Context context, int resource, ArrayList<ScrabbleGameMessage> messages){
			super(context, resource);
			// The inflater comes from the fragment's activity, not from the context argument.
			inflater= (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.messages=messages;
			rootLayout = resource;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, final ViewGroup parent) {
			final ScrabbleGameMessage message = messages.get(position);

			View view;
			//Layout for item is based on whether the user is waiting for a response from the opponent
			//or if it is their turn
			if (message.isWaitingForResponse()){
				// Each call inflates a fresh view, so a row's layout always matches its message's
				// waiting state.
				view = inflater.inflate(rootLayout, parent, false);
			} else {
				view = inflater.inflate(R.layout.multiplayer_message_list_item_ready, parent, false);
			}

			Button multiplayerMessageItem = (Button) view.findViewById(R.id.multiplayerMessageButton);
			multiplayerMessageItem.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Only ready games that have not ended open the game screen; waiting and
					// finished rows ignore clicks.
					if (!message.isWaitingForResponse() && message.getAction()!=ScrabbleGameMessage.END_GAME){
						NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
						// Clears every notification this app has posted before opening the game.
						notificationManager.cancelAll();
						int gameId = message.getGameId();
						Intent intent = new Intent(getActivity(), MultiplayerScrabbleGameActivity.class);
						intent.putExtra(MULTIPLAYER_GAME_ID_KEY, gameId);
						startActivity(intent);
					}
				}
			});
			multiplayerMessageItem.setText(message.getMessage());
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// Ids other than the three lobby buttons fall through and do nothing.
		switch (v.getId()){
		case R.id.passAndPlayButton:
			passAndPlayButtonClicked();
			break;
		case R.id.findOpponentButton:
			findOpponentButtonClicked();
			break;
		case R.id.challengeFriendButton:
			challengeFriendButtonClicked();
			break;
		}
	}
}
