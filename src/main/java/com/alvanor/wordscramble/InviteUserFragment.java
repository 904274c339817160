/*
 * Lets the player choose an opponent. Every user is fetched from the Parse backend to fill the
 * username field's suggestions and a local lookup list. Pressing enter matches the typed text
 * against usernames or emails, saves a new contact, and offers a challenge. Saved contacts appear
 * as buttons that offer the same challenge. Invites are built by the game controller and shown in
 * a dialog that asks the player to confirm.
 */
package com.alvanor.wordscramble;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.alvanor.messaging.ContactsManager;
import com.alvanor.messaging.MultiplayerGameController;
import com.alvanor.messaging.MultiplayerGameMessage;
import com.alvanor.ui.FoundOpponentDialog;
import com.alvanor.ui.ViewHolder;
import com.alvanor.worddown.R;

import java.util.ArrayList;
import java.util.List;

public class InviteUserFragment extends Fragment implements TextView.OnEditorActionListener{

	private AutoCompleteTextView inviteByUsernameEditText;
	/**
	 * Filled by requestUsers with both usernames and emails, so either one can be suggested.
	 */
	private ArrayAdapter<String> autoCompleteTextViewArrayAdapter; 
	
	/**
	 * The same list object is handed to the adapter, so adding to it and notifying the adapter
	 * updates the screen.
	 */
	private ArrayList<String> contacts; 
	
	private ListView contactsListView; 
	private ContactListAdapter contactsListAdapter; 
	
	/**
	 * Query results that usernameExists searches; each requestUsers call appends to it.
	 */
	private ArrayList<ParseUser> users = new ArrayList<ParseUser>();
	
	private InputMethodManager imm; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.invite_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//this adapter is used by the text view to load the drop down of the possible options for usernames
		autoCompleteTextViewArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line);
		inviteByUsernameEditText = (AutoCompleteTextView) getView().findViewById(R.id.inviteByUsernameEditText);
		inviteByUsernameEditText.setAdapter(autoCompleteTextViewArrayAdapter);
		inviteByUsernameEditText.setOnEditorActionListener(InviteUserFragment.this);
		
		contacts = ContactsManager.getSavedContacts(getActivity());
		contactsListAdapter = new ContactListAdapter(getActivity(), R.layout.multiplayer_message_list_item_waiting, contacts); 
		contactsListView = (ListView) getView().findViewById(R.id.contactsListView); 
		
		contactsListView.setAdapter(contactsListAdapter);
		// Item clicks do nothing; each row's button handles its own click.
		contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		
			}
		});
		
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Suggestions and username checks only work once this background query has returned.
		requestUsers();
		
	}

	
	public void requestUsers(){
		// Clears the suggestions but not the users list.
		autoCompleteTextViewArrayAdapter.clear();
		
		ParseQuery<ParseUser> query = ParseUser.getQuery(); 
		query.findInBackground(new FindCallback<ParseUser>() {	
			@Override
			public void done(List<ParseUser> parseUsers, ParseException e) {
				if(e == null){
					// Each user adds up to two suggestions, username then email, and is kept whole
					// for later lookups. A query error is printed and adds nothing.
					for(int i=0; i<parseUsers.size(); ++i){
						ParseUser user = parseUsers.get(i); 
						String username = user.getUsername(); 
						String email = user.getEmail(); 
						
						if(username != null)
							autoCompleteTextViewArrayAdapter.add(username);
						if(email != null)
							autoCompleteTextViewArrayAdapter.add(email);
						
						users.add(user); 
					}
					
					autoCompleteTextViewArrayAdapter.notifyDataSetChanged();
				}
				else{
					e.printStackTrace();
				}
			}
		});
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reacts only to the enter key's down event. Every other editor action, including one with
		// no key event, is consumed without effect because the method always returns true.
		if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
			String opponentUsername = inviteByUsernameEditText.getText().toString(); 
			// Turns an email or a username into the matching username, or null if none of the
			// fetched users match.
			opponentUsername = usernameExists(opponentUsername);
			
			if(opponentUsername != null){
				// A result code of 0 counts as newly saved; any other code is reported as an
				// existing contact.
				int resultCode = ContactsManager.saveContact(opponentUsername, getActivity());
				if(resultCode == 0){
					contacts.add(opponentUsername);
					contactsListAdapter.notifyDataSetChanged();
					
					// An invite is built and offered only for a new contact; existing contacts are
					// challenged from their list buttons.
					MultiplayerGameMessage messageSentToOpponent = MultiplayerGameController.generateGameInvite(opponentUsername);
					showOpponentMatchDialog(messageSentToOpponent);
					
					Toast.makeText(getActivity(), "Contact added", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(getActivity(), "Contact already exists", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(getActivity(), "Username doesn't exist", Toast.LENGTH_SHORT).show();
			}
			
			// The keyboard is hidden after any enter press, whatever the outcome.
			hideKeyboard();
		}
		return true;
	}
	
	//have the user decide if they want to actually attempt negotiating with the potential opponent
	public void showOpponentMatchDialog(MultiplayerGameMessage message){
		FoundOpponentDialog dialog = new FoundOpponentDialog(); 
		// The opponent name is read from the generated message rather than passed in.
		dialog.setOpponentName(message.getRecepient());
		dialog.setMessageSentToOpponent(message);
		dialog.setDialogMessage("Challenge " + message.getRecepient() + " to a game?");
		dialog.show(getActivity().getSupportFragmentManager(), "opponentDialog");
	}
	
	
	/**
	 * Scans users in order and stops at the first whose email or username equals the text exactly,
	 * case included. For example, text equal to some user's email returns that user's username,
	 * not the email.
	 */
	private String usernameExists(String username){
		String returnUsername = null; 
		for(int i=0; i<users.size(); ++i){
			ParseUser user = users.get(i);
			if(user.getEmail() != null && user.getEmail().equals(username)){
				returnUsername = user.getUsername(); 
				break; 
			}
			else if(user.getUsername() != null && user.getUsername().equals(username)){
				returnUsername = username; 
				break; 
			}
		}
		
		return returnUsername;
	}
	 
	public void popOutKeyboard(){
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public void hideKeyboard(){
		// Uses the text field's window token to dismiss the keyboard for that window.
		imm.hideSoftInputFromWindow(inviteByUsernameEditText.getWindowToken(), 0);
	}
	
	/**
	 * Draws each contact as one button from the given row layout, backed by the fragment's
	 * contacts list.
	 */
	private class ContactListAdapter extends ArrayAdapter<String>{

		private LayoutInflater inflater;
		
		private int rootLayout = 0; 
		
		private ArrayList<String> contacts; 
		
		public ContactListAdapter(Context context, int resource,
				ArrayList<String> contacts) {
			super(context, resource, contacts);
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.contacts = contacts; 
			rootLayout = resource;
		}
		
		@Override
		public int getCount() {
			// Counts the shared list directly, so contacts added by the fragment appear after
			// notifyDataSetChanged.
			return contacts.size();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView; 
			if(v == null){
				//then we need to inflate the view and return it accordingly; however, if the 
				//view isn't null then we will use the view as it was generated and re-use it to save resources 
				//REMember: convertView is meant to be a convenience to you so that you aren't required to 
				//always inflate the view every time getView() is called
				v = inflater.inflate(rootLayout, parent, false); 
				Button messageButton = (Button) v.findViewById(R.id.multiplayerMessageButton);
				
				// Built once per inflated row and stored as the view's tag; recycled rows read it
				// back below.
				ViewHolder messageViewHolder = new ViewHolder(); 
				messageViewHolder.addView(messageButton);
				
				v.setTag(messageViewHolder);
			}
			
			ViewHolder viewHolder = (ViewHolder) v.getTag(); 
			Button multiplayerContactButton = (Button) viewHolder.getView(R.id.multiplayerMessageButton);
			// The listener is set again on every bind, so a recycled row's button challenges the
			// contact at its current position.
			multiplayerContactButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					//offer to challenge the contact that was selected by the user
					MultiplayerGameMessage messageSentToOpponent = MultiplayerGameController.generateGameInvite(contacts.get(position));
					showOpponentMatchDialog(messageSentToOpponent);
				}
			});
			
			multiplayerContactButton.setText(contacts.get(position));
			return v;
		}
	}
	
}
