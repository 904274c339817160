/*
 * Runs the main menu flow. A loading screen waits for the shared asset loader to build a word
 * verifier from the word list. Its start button then swaps in the game selection screen, from
 * which solo, multiplayer, leaderboard, settings and invite screens are pushed into one container
 * with back-stack entries. A Google Play games helper is set up in onCreate and fed this
 * activity's start, stop and result callbacks. Its sign-in outcome is kept in a flag that the
 * selection fragment reads to show or hide its sign-in bar. A launch from a push notification is
 * parsed first, recorded in the multiplayer tracker, and may open another screen.
 */
package com.alvanor.wordscramble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.example.games.basegameutils.GameHelper;
import com.ixlario.wordscramble.WordVerifier;
import com.alvanor.messaging.MultiplayerGameMessage;
import com.alvanor.messaging.MultiplayerGameTracker;
import com.alvanor.messaging.ScrabbleGameMessage;
import com.alvanor.utils.AssetLoader;
import com.alvanor.utils.UIUtils;
import com.alvanor.utils.Utils;
import com.alvanor.worddown.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSelectionActivity extends ActionBarActivity implements GameHelper.GameHelperListener{

	/**
	 * Key passed to the loader task and looked up in the loader's loaded assets, so onCreate can
	 * skip a reload when a verifier is already there.
	 */
	public static final String WORD_VERIFIER = "WORD_VERIFIER";
	
	/**
	 * Kept so the load callback can reach the first screen, and so onBackPressed can tell when the
	 * stack has unwound back to it.
	 */
	private LoadingFragment loadingFragment; 
	
	private GameHelper gameHelper; 
	
	/**
	 * Set from the helper's state and sign-in callbacks, then pushed into the selection fragment
	 * whenever that fragment exists or reports it is ready.
	 */
	private boolean isGoogleAccountSignedIn = false; 
	/**
	 * Null until the start button is pressed; each showGameSelectionDisplay call replaces it with
	 * a new instance.
	 */
	private GameSelectionFragment gameSelectionFragment;
	/**
	 * Keeps a second back-stack listener from being stacked when the selection screen is shown
	 * again.
	 */
	private boolean isBackStackListenerAdded = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().hide(); 
		
		if(getIntent() != null){
			Bundle b = getIntent().getExtras(); 
			if(b != null){
				// Payload JSON that the push service puts in the launch extras; a missing or empty
				// value means an ordinary launch.
				String notificationData = b.getString("com.parse.Data");
				if(notificationData != null && !notificationData.equals("")){ 
					// This runs before the loading fragment and the game helper exist, so the
					// handler uses only the tracker and startActivity while this screen still
					// builds itself underneath.
					onNotificationReceived(notificationData); //launched the application via notification
				}
			}
		}
		
		loadingFragment = new LoadingFragment(); 
		// Replaced without a back-stack entry, so the loading screen is the base of the stack and
		// pressing back from it leaves the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, loadingFragment).commit();
		
		// The word list is loaded unless the loader already holds it. A screen made anew while an
		// earlier load still runs loads it again, so its own fragment hears the end.
		if(AssetLoader.getInstance() == null || AssetLoader.getInstance().getLoadedAssets().get(WORD_VERIFIER) == null){
			// The anonymous listener reads the loadingFragment field, so completion reaches the
			// fragment created just above.
			GameSelectionActivity.loadAssets(this, new AssetLoader.OnAssetsLoadedListener() {
				
				@Override
				public void onProgressUpdate(double progress) {
					
				}
				
				@Override
				public void onAssetsLoaded() {
					// If the fragment's views are not built yet, this call only sets a flag that
					// the fragment's onActivityCreated replays.
					loadingFragment.onAssetsFinishedLoading();
				}
			});
		}
		else{
			//the assets are already loaded, so the loading fragment can show its start button right away
			loadingFragment.onAssetsFinishedLoading(); 
		}
		
		initGameHelper(); 
	}
	
	/**
	 * Queues one task that reads word_list.txt from the assets and builds a WordVerifier from its
	 * lines, then starts the shared loader. The caller's listener, which may be null, is only
	 * relayed progress and completion. Any read or parse failure is printed and the task returns
	 * null.
	 */
	public static void loadAssets(final Context context, final AssetLoader.OnAssetsLoadedListener onAssetsLoadedListener){
		AssetLoader.AssetLoaderTask assetLoaderTask = new AssetLoader.AssetLoaderTask(WORD_VERIFIER); 
		assetLoaderTask.setTask(new AssetLoader.AssetLoaderTask.AssetLoaderRunnable() {
			
			@Override
			public Object run() {
				WordVerifier wordVerifier = null; 
				try{
					String fileContents = Utils.readFileInput(context.getAssets().open("word_list.txt")); 
					// Splitting on "\n" leaves any "\r" from CRLF line endings on each word, and
					// an empty file gives a single empty entry.
					wordVerifier = new WordVerifier(fileContents.split("\n")); 
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
				return wordVerifier;
			}
		});
		
		// The wrapper null-checks the caller's listener, so callers may pass none.
		AssetLoader assetLoader = AssetLoader.getInstance(context, new AssetLoader.OnAssetsLoadedListener() {
			
			@Override
			public void onProgressUpdate(double progress) {
				if(onAssetsLoadedListener != null)
					onAssetsLoadedListener.onProgressUpdate(progress);
			}
			
			@Override
			public void onAssetsLoaded() {
				if(onAssetsLoadedListener != null)
					onAssetsLoadedListener.onAssetsLoaded();
			}
		});
		
		//load the task that must be executed 
		assetLoader.addTaskToQueue(assetLoaderTask);
		
		//start executing the task 
		assetLoader.loadAssets();
	}
	
	/**
	 * Runs from the loading screen's start button. It pushes a fresh selection fragment onto the
	 * back stack and shows again the action bar that onCreate hid.
	 */
	public void showGameSelectionDisplay(){
		gameSelectionFragment = new GameSelectionFragment(); 
		addFragment(gameSelectionFragment);
		
		getSupportActionBar().show();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Word Down");
		
		// The listener is added by the first start only; later starts reuse it.
		if(isBackStackListenerAdded)
			return;
		isBackStackListenerAdded = true;
		//ensure that whenever the back stack changes and any fragments are on the stack, the action bar is shown
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				// Count minus one is -1 only when the stack is empty, meaning back at the loading
				// screen; in that case the bar is left alone.
				int backStackEntry = getSupportFragmentManager().getBackStackEntryCount() - 1; 
				if(backStackEntry >= 0){
					if(!getSupportActionBar().isShowing()){
						getSupportActionBar().show();
						getSupportActionBar().setDisplayShowHomeEnabled(false);
						getSupportActionBar().setTitle("Word Down");
					}
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The pop happens inside super. Afterwards, a visible loading fragment means every pushed
		// screen is gone, so the bar is hidden again to match onCreate.
		super.onBackPressed();
		
		if(loadingFragment != null && loadingFragment.isVisible()){
			//then we have shot back to the loading fragment 
			getSupportActionBar().hide();
		}
	}
	
	public void showInviteUserFragment(){
		InviteUserFragment inviteUserFragment = new InviteUserFragment(); 
		addFragment(inviteUserFragment);
	}
	
	public void startPassAndPlaySelection(){
		PassAndPlayPlayerSelectionFragment selectionFragment = new PassAndPlayPlayerSelectionFragment(); 
		addFragment(selectionFragment);
	}
	
	//initializes a Google Play Game Helper instance that is used to sign in a user 
	private void initGameHelper(){
		// CLIENT_GAMES requests only the games API client. Setup registers this activity as the
		// listener, so results arrive in onSignInFailed and onSignInSucceeded.
		gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES); 
		gameHelper.enableDebugLog(true);
		gameHelper.setup(this);
		
		// This only sets the flag to true; a false flag stays false until a callback reports
		// success.
		if(gameHelper.isSignedIn()){
			isGoogleAccountSignedIn = true; 
		}
		
	}

	//there was an error that Google's SDK handled that requires the user to figure out how to 
	//handle 
	@Override
	public void onSignInFailed() {
		Log.e("ExampleStudio", "Sign in failed");
		isGoogleAccountSignedIn = false; 
		
		if(gameSelectionFragment != null){
			gameSelectionFragment.updateGoogleSignInUi(isGoogleAccountSignedIn);
		}
	}
	
	@Override
	public void onSignInSucceeded() {
		Log.e("ExampleStudio", "Successfully signed in");
		isGoogleAccountSignedIn = true; 
		// Records the sign-in in the settings storage as well as in the flag.
		SettingsFragment.persistUserLoggedIn(true, this);
		
		if(gameSelectionFragment != null){
			gameSelectionFragment.updateGoogleSignInUi(isGoogleAccountSignedIn);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		if(gameHelper != null){
			// The helper's sign-in resolution screens report back here, and their results must
			// reach the helper for sign-in to finish.
			gameHelper.onActivityResult(requestCode, responseCode, data);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(gameHelper != null){
			// The helper connects here and disconnects in onStop, which ties it to the activity's
			// visible lifetime.
			gameHelper.onStart(this);
		}
		
		// Re-applies the current flag to the sign-in bar each time the activity becomes visible.
		if(gameSelectionFragment != null){
			gameSelectionFragment.updateGoogleSignInUi(isGoogleAccountSignedIn);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(gameHelper != null){
			gameHelper.onStop();
		}
	}

	/**
	 * Called by the selection fragment from its onActivityCreated, after its signinBar has been
	 * found.
	 */
	public void gameSelectionFragmentReady(){
		gameSelectionFragment.updateGoogleSignInUi(isGoogleAccountSignedIn);
	}
	
	//show the leaderboard screen if the user is signed in with Google
	public void leaderboardButtonClicked(){
 		// Asks the helper directly rather than the flag. The leaderboard screen is handed the
 		// helper because it opens its screens through the helper's API client.
 		if(gameHelper.isSignedIn()){
 			LeaderboardFragment leaderboardFragment = new LeaderboardFragment(); 
 			leaderboardFragment.setGameHelper(gameHelper);
 			
 			addFragment(leaderboardFragment);
 		}
 		else{
 			Toast.makeText(this, "Please sign in with your Google account", Toast.LENGTH_SHORT).show();
 		}
	}
	
	public void signInButtonClicked(){
		// Starts the helper's interactive sign-in. The outcome comes back through onActivityResult
		// and then the sign-in callbacks.
		gameHelper.beginUserInitiatedSignIn();
	}
	//begin a single-player game 
		public void soloButtonClicked(){
			// Solo play is a separate activity, so it adds no fragment or back-stack entry here.
			Intent startGame = new Intent(this, ScrabbleGameActivity.class);
			startActivity(startGame);
		}
		
		public void multiplayerButtonClicked(){
			addFragment(new LobbyFragment());
		}
		
		public void settingsButtonClicked(){
			SettingsFragment settingsFragment = new SettingsFragment(); 
			settingsFragment.setLogoutListener(new SettingsFragment.LogoutListener() {		
				@Override
				public void onLogout() {
					if(gameHelper != null){
						// Signs out and clears the flag only when a helper exists; the login
						// screen opens either way.
						gameHelper.signOut(); 	
						isGoogleAccountSignedIn = false; 
					}
					
					Intent loginActivityIntent = new Intent(GameSelectionActivity.this, LoginActivity.class);
					// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the login screen out of the task
					// history and the recents list. finish() then removes this menu, so pressing
					// back cannot return to it.
					loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(loginActivityIntent);
					finish();
				}
			});
			
			addFragment(settingsFragment);
		}
	//this method gets called when the user launches the application in response to a notification message 
	public void onNotificationReceived(String data){
		Log.e("ExampleStudio", "Receieved extra: " + data);
		try {
			// Only the extra_data member is used. If it is missing, nothing happens; malformed
			// JSON is printed and ignored.
			JSONObject extraData = new JSONObject(data).optJSONObject("extra_data");
			if(extraData != null){
				Intent intent = null;
				
				MultiplayerGameMessage multiplayerGameMessage = null; 
				if(extraData.has("action")){
					// The cast on the next line holds because the object was just built as a
					// ScrabbleGameMessage.
					multiplayerGameMessage = new ScrabbleGameMessage(extraData);
					
					ScrabbleGameMessage scMessage = (ScrabbleGameMessage) multiplayerGameMessage; 
					
					//a message with an action belongs to a running game; it is opened unless the action is END_GAME 
					if(scMessage.getAction() != ScrabbleGameMessage.END_GAME){
						//this is the easy case where a multiplayer game message already exists and we need to continue
						//messaging that 
						intent = new Intent(GameSelectionActivity.this, MultiplayerScrabbleGameActivity.class);
					}
				}
				else{
					//then this is the case where we have received an invitation to start a new game; 
					multiplayerGameMessage = new MultiplayerGameMessage(extraData); 
					
					// An invitation opens a new instance of this activity, carrying the game id in
					// its extras.
					intent = new Intent(GameSelectionActivity.this, GameSelectionActivity.class);
					
				}
				
				
				//add the multiplayer game message to the file that has keeps track of what are waiting messages 
				MultiplayerGameTracker.updateMultiplayerFile(multiplayerGameMessage, GameSelectionActivity.this);
				// Both kinds are recorded in the tracker even when no screen is opened, as with
				// END_GAME.
				if(intent != null){
					// Whichever screen opens receives the game id under the lobby's key.
					intent.putExtra(LobbyFragment.MULTIPLAYER_GAME_ID_KEY, multiplayerGameMessage.getGameId());
					startActivity(intent);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a progress bar until it is told the assets are loaded, then a start button. The load
	 * may finish before or after its views exist, and the two flags cover both orders.
	 */
	public static class LoadingFragment extends Fragment{
		private ProgressBar assetLoadingProgressBar; 
		private Button startGameButton;
		
		/**
		 * Set when loading finishes before onActivityCreated has found the views;
		 * onActivityCreated then replays the call.
		 */
		private boolean scheduleAssetFinishedLoading = false; 
		/**
		 * Set once the button has been shown, so views built again later show the button at once
		 * without waiting for another load.
		 */
		private boolean areAssetsLoaded = false; 
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.loading_layout, container, false);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			startGameButton = (Button) getView().findViewById(R.id.startGameButton);
			// Hidden at first; onAssetsFinishedLoading reveals it.
			startGameButton.setVisibility(View.INVISIBLE);
			
			assetLoadingProgressBar = (ProgressBar) getView().findViewById(R.id.assetLoadingProgressBar); 
			
			if(scheduleAssetFinishedLoading || areAssetsLoaded){
				onAssetsFinishedLoading();
			}
		}
		
		public void onAssetsFinishedLoading(){
			// A non-null progress bar serves as the sign that the views exist; before that, the
			// call is only recorded in the flag.
			if(assetLoadingProgressBar != null){
				assetLoadingProgressBar.setVisibility(View.INVISIBLE);
				
				startGameButton.setVisibility(View.VISIBLE);
				startGameButton.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touch feedback runs on every event, but the selection screen opens only
						// on ACTION_UP.
						UIUtils.handleTouch(v, event);
						if(event.getAction() == MotionEvent.ACTION_UP){
							((GameSelectionActivity) getActivity()).showGameSelectionDisplay();
						}
						
						// Returning false leaves the event unconsumed, so the view's other touch
						// handling still runs.
						return false;
					}
				});
				
				areAssetsLoaded = true; 
			}
			else{
				scheduleAssetFinishedLoading = true; 
			}
		}
	}
	
	/**
	 * Menu screen whose buttons forward to the activity; its sign-in bar is shown only while the
	 * player is signed out.
	 */
	public static class GameSelectionFragment extends Fragment implements View.OnClickListener{

		private View signinBar; 
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.game_selection_layout, container, false);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// Found before the activity is told the fragment is ready, because that call sets this
			// bar's visibility.
			signinBar = getView().findViewById(R.id.sign_in_bar);
			UIUtils.addOnClickListener(getView(), this);
			
			((GameSelectionActivity) getActivity()).gameSelectionFragmentReady();
			
			View signInButton = signinBar.findViewById(R.id.signInButton);
			signInButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					((GameSelectionActivity) getActivity()).signInButtonClicked();
				}
			});
		}
		
		public void updateGoogleSignInUi(boolean isLoggedIn){
			// INVISIBLE keeps the bar's space in the layout while signed in.
			signinBar.setVisibility(isLoggedIn ? View.INVISIBLE : View.VISIBLE);
		}
		
		@Override
		public void onClick(View v) {
			GameSelectionActivity parentActivity = (GameSelectionActivity) getActivity(); 
			// Ids not listed here fall through and do nothing.
			switch(v.getId()){
			case R.id.soloButton:
				parentActivity.soloButtonClicked();
				break; 
			case R.id.multiplayerButton:
				parentActivity.multiplayerButtonClicked();
				break; 
			case R.id.leaderboardButton:
				parentActivity.leaderboardButtonClicked(); 
				break; 
			case R.id.settingsButton:
				parentActivity.settingsButtonClicked();
				break; 
			}
		}
	}
	
	/**
	 * Each screen change replaces the single container's content. By default it is added to the
	 * back stack with no name, so back returns to the previous screen.
	 */
	public void addFragment(Fragment fragment){
		addFragment(fragment, true);
	}
	
	public void addFragment(Fragment fragment, boolean addToBackStack){
		addFragment(fragment, addToBackStack, null);
	}
	
	public void addFragment(Fragment fragment, boolean addToBackStack, String tag){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment);
		
		if(addToBackStack){
			transaction.addToBackStack(tag);
		}
		
		transaction.commit();
	}
}
