/*
 * Collects player names typed into an edit text into a list shown by a ListView, then starts the
 * pass-and-play game activity with those names. Names arrive through the add button or an editor
 * action, and both go through updatePlayersList. That method appends to addedPlayers, the list the
 * adapter also reads, then tells the adapter to redraw. startPassPlayGame needs at least two names
 * before passing the list as an intent extra. onActivityCreated must run before any of these,
 * because it wires up the views, the adapter and the click listener.
 */
package com.alvanor.wordscramble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvanor.ui.ViewHolder;
import com.alvanor.utils.UIUtils;
import com.alvanor.worddown.R;

import java.util.ArrayList;

/**
 * A Fragment used to handle user input to add players, start game
 * of pass and play
 */
public class PassAndPlayPlayerSelectionFragment extends Fragment implements
		TextView.OnEditorActionListener, View.OnClickListener {

	/**
	 * Intent extra key under which startPassPlayGame puts the list of names for
	 * PassAndPlayGameActivity.
	 */
	public static final String PASS_PLAY_PLAYERS_KEY = "passplayplayerskey";

	private ListView addedPlayersListView;
	private EditText playerToAddEditText;
	/**
	 * The adapter is given this same list, so adding a name here and calling notifyDataSetChanged
	 * is enough to show it in the ListView.
	 */
	private ArrayList<String> addedPlayers = new ArrayList<String>();
	private PassAndPlayPlayersAdapter addedPlayersAdapter;

	/**
	 * A ListView adapter responsible to help display added players
	 */
	private class PassAndPlayPlayersAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;
		private ArrayList<String> players;
		private int rootLayout = 0;

		public PassAndPlayPlayersAdapter(Context context, int resource,
				ArrayList<String> players) {
			super(context, resource, players);
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.players = players;
			this.rootLayout = resource;
		}

		@Override
		public int getCount() {
			return players.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Only freshly inflated rows look up their button and store it in a ViewHolder tag;
			// recycled rows reuse that tag instead of searching the view tree again.
			if (row == null) {
				row = inflater.inflate(rootLayout, parent, false);
				Button contactButton = (Button) row
						.findViewById(R.id.multiplayerMessageButton);
				ViewHolder holder = new ViewHolder();
				holder.addView(contactButton);
				row.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) row.getTag();

			Button contactButton = (Button) holder
					.getView(R.id.multiplayerMessageButton);
			// Each row shows its player name as the button's label.
			contactButton.setText(players.get(position));

			return row;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pass_play_player_selection_layout,
				container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		playerToAddEditText = (EditText) getView().findViewById(
				R.id.passPlayPlayerNameEditText);
		playerToAddEditText.setOnEditorActionListener(this);

		addedPlayersListView = (ListView) getActivity().findViewById(
				R.id.addedPlayersListView);

		addedPlayersAdapter = new PassAndPlayPlayersAdapter(getActivity(),
				R.layout.multiplayer_message_list_item_waiting, addedPlayers);

		addedPlayersListView.setAdapter(addedPlayersAdapter);

		UIUtils.addOnClickListener(getView(), this);
	}

	/**
	 * updates the player list adapter anytime a player is added to the list
	 */
	public void updatePlayersList() {
		String playerName = playerToAddEditText.getText().toString();
		// toString on the editable text never returns null, so the empty check is what filters
		// input; duplicate and whitespace-only names are still added.
		if (playerName != null && !playerName.equals("")) { // ignore empty names
			addedPlayers.add(playerName);
			addedPlayersAdapter.notifyDataSetChanged();

			playerToAddEditText.setText(""); // reset the player's name
															// edit text
		}
	}

	/**
	 * Starts pass and play game activity, passing it a list of player names to
	 * display on the scoreboard as they play
	 */
	public void startPassPlayGame() {
		// With zero or one name only the toast is shown; for example, two added names pass this
		// check and the game starts.
		if (addedPlayers.size() <= 1) {
			Toast.makeText(getActivity(),
					"You need to add at least one more player to play in this mode.",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent startGame = new Intent(getActivity(),
					PassAndPlayGameActivity.class);
			startGame.putStringArrayListExtra(PASS_PLAY_PLAYERS_KEY,
					addedPlayers);
			startActivity(startGame);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// A null event means an IME action such as Done triggered the call, not a key press; only
		// that case adds a player.
		if (event == null) {
			updatePlayersList();
		}

		// Returning false leaves the action unconsumed, so the system's default handling for it
		// still runs.
		return false;
	}

	/**
	 * Handles clicks on the add player and start game buttons.
	 */
	@Override
	public void onClick(View v) {
		// Clicks from views with any other id reach the default case and are ignored.
		switch (v.getId()) {
		case R.id.addPlayerButton:
			updatePlayersList();
			break;
		case R.id.startPassPlayButton:
			startPassPlayGame();
			break;
		default:
			break;
		}
	}

}
