/*
 * Runs one timed single-player word round: it hosts the game's libGDX view inside a native Android
 * layout, runs a short ready countdown and then a round timer, scores accepted words, and at
 * time-up reports to Google Play Games and offers a replay. onCreate hands the game its word
 * verifier, now or once loading ends, then onAssetsLoaded builds the layout and, for users
 * recorded as logged in, a GameHelper. When the game reports through onGameAssetsLoaded, the ready
 * countdown starts; its finish starts the round timer, whose finish calls onTimeFinished and the
 * end dialog, whose restart path resets the round and counts down again. score, formedWords,
 * countdownProgress and countDownTimer are shared by the touch, pause and restart paths.
 */
package com.alvanor.wordscramble;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Texture;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.ixlario.wordscramble.Tile;
import com.ixlario.wordscramble.WordScrambleMain;
import com.ixlario.wordscramble.WordVerifier;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.alvanor.ui.TimeoutDialog;
import com.alvanor.utils.AssetLoader;
import com.alvanor.utils.UIUtils;
import com.alvanor.utils.Utils;
import com.alvanor.worddown.R;

import java.util.ArrayList;

public class ScrabbleGameActivity extends AndroidApplication implements WordScrambleMain.GameListener, View.OnTouchListener, GameHelper.GameHelperListener {

	public static final int MAX_ROUND_COUNT = 3;
	
	/**
	 * 90000 ms gives a 90-second round, shown through Utils.formatTime.
	 */
	private static final int GAME_TIME = 90000; //ms
	/**
	 * 5000 ms of ready countdown, shown as whole seconds and then "GO!".
	 */
	private static final int COUNTDOWN_READY_TIME = 5000; //ms
	/**
	 * Both achievement thresholds are strict: a score of 30 unlocks nothing, 31 unlocks the first.
	 */
	private static final int minScoreBabySteps = 30;
	private static final int minScoreWordMaster = 150;
	
	/**
	 * Set only by the sign-in callbacks; saveScoreToLeaderboard submits only while it is true.
	 */
	private boolean isUserSignedInGooglePlay = false;
	
	/**
	 * Stays null unless SettingsFragment reports the user logged in, so each lifecycle forward
	 * checks for null and scores are reported only when it exists.
	 */
	private GameHelper gameHelper;
	/**
	 * Words already scored this round; an exact repeat is refused, and restart() empties the list.
	 */
	private ArrayList<String> formedWords = new ArrayList<String>();
	/**
	 * Milliseconds left in the round as of the last tick; pauseClicked resumes the round from this
	 * value.
	 */
	private volatile int countdownProgress;
	/**
	 * The ready countdown's last tick value and the text its runnable shows.
	 */
	private int gameReadyCountdownTimerProgress = 0;
	private String gameReadyMessage = "";

	private WordScrambleMain game;
	private View gameView;
	private TextView timeRemainingTextView, wordFormationTextView, scoreTextView, scoreAnimationTextView, gameReadyCountdownTextView;
	private CountDownTimer countDownTimer, gameReadyCountDownTimer;
	private boolean isPaused = false;
	
	private ImageButton pauseButton;
	private Button acceptWordButton, resetWordButton;
	
	/**
	 * Raised by accepted words before the score view changes; the view catches up when the score
	 * animation ends.
	 */
	private int score;
	
	private String actionBarTitle;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getActionBar exists from API 11, so these calls are skipped on Gingerbread and older.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setTitle(getActionBarTitle());
		}
		
		game = new WordScrambleMain(6, 5);
		
		//Get the word verifier from the loaded assets, loading them if needed
		final AssetLoader loader = AssetLoader.getInstance();
		// If the verifier is already cached, it is set right away; otherwise it is set when its
		// load ends. The screen is laid out at once either way, as AndroidApplication.onResume
		// needs the game's view.
		WordVerifier verifier =  (WordVerifier) loader.getLoadedAssets().get(GameSelectionActivity.WORD_VERIFIER);
		if(verifier == null) {
			GameSelectionActivity.loadAssets(ScrabbleGameActivity.this, new AssetLoader.OnAssetsLoadedListener() {
				
				@Override
				public void onProgressUpdate(double progress) {}
				
				@Override
				public void onAssetsLoaded() {
					WordVerifier verifier =  (WordVerifier) loader.getLoadedAssets().get(GameSelectionActivity.WORD_VERIFIER);
					game.setWordVerifier(verifier);
				}
			});
		} else {
			game.setWordVerifier(verifier);
		}
		// Calls the activity's own onAssetsLoaded, not the listener method of the same name above,
		// so the layout is built whether or not the verifier has arrived.
		onAssetsLoaded();
	}
	
	/**
	 * The game listener is registered before the layout exists, and GameHelper is set up only for
	 * users SettingsFragment records as logged in.
	 */
	public void onAssetsLoaded() {
		game.setGameListener(this);
		initLayout();
		if(SettingsFragment.isUserLoggedIn(this)) {
			gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		    gameHelper.enableDebugLog(true);
			gameHelper.setup(this);
		}
	}
	
	/**
	 * Builds the libGDX view with 8 bits for each of red, green, blue and alpha, so the GL surface
	 * has an alpha channel, and places it in the game layout's placeholder.
	 */
	public void initLayout() {
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = true;
		cfg.a = 8;
		cfg.g = 8;
		cfg.b = 8;
		cfg.r = 8;

		// Lets textures load even when their sides are not powers of two.
		Texture.setEnforcePotImages(false);
		gameView = initializeForView(game, cfg);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.game_layout,null,false);
		RelativeLayout l = (RelativeLayout)v.findViewById(R.id.scrabbleGameView);
		// A translucent surface kept on top of the window's Z order lets the transparent parts of
		// the GL scene show the native layout beneath them.
		if(graphics.getView() instanceof SurfaceView) {
			SurfaceView glView = (SurfaceView) graphics.getView();
			glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			glView.setZOrderOnTop(true);
		}

		// The game view is added to the inflated tree before setContentView, so the lookups below
		// find views in the shown layout.
		l.addView(gameView);
		setContentView(v);

		timeRemainingTextView = (TextView) findViewById(R.id.timeLeftTextView);
		wordFormationTextView = (TextView) findViewById(R.id.wordFormationTextView);
		scoreTextView = (TextView) findViewById(R.id.scoreTextView);
		scoreAnimationTextView = (TextView) findViewById(R.id.scoreAnimationTextView);
		gameReadyCountdownTextView = (TextView) findViewById(R.id.gameReadyCountdownTextView);
		
		//Badge opponent TextView for multiplayer use
		TextView opponentTextView = (TextView) findViewById(R.id.opponentTextView);
		opponentTextView.setVisibility(View.INVISIBLE);
		
		pauseButton = (ImageButton) findViewById(R.id.pauseButton);
		acceptWordButton = (Button) findViewById(R.id.acceptWordButton);
		resetWordButton = (Button) findViewById(R.id.resetWordButton);
		// Touch listeners are used instead of click listeners; onTouch passes each event to
		// UIUtils.handleTouch and acts only on ACTION_UP.
		pauseButton.setOnTouchListener(this);
		acceptWordButton.setOnTouchListener(this);
		resetWordButton.setOnTouchListener(this);
		
		scoreAnimationTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the resting position is recorded only once, from
				// the first layout pass. startX and startY are the left and top edges, which
				// onAnimationEnd restores.
				scoreAnimationTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				startX = ViewHelper.getX(scoreAnimationTextView);
				startY = ViewHelper.getY(scoreAnimationTextView);
			}
		});
	}
	
	/**
	 * Each call makes a new timer for the given length, so resuming from a pause with 42300 ms
	 * left runs a fresh 42300 ms timer.
	 */
	public void beginCountdown(int countdownDuration) {
		final Runnable updateTimeTextView = new Runnable() {
			
			@Override
			public void run() {
				timeRemainingTextView.setText(Utils.formatTime(countdownProgress));
			}
		};
		countDownTimer = new CountDownTimer(countdownDuration, 100) { //Update every 100ms

		     public void onTick(long millisUntilFinished) {
		    	 // Stored before the text update so the runnable and pauseClicked both read the
		    	 // latest remaining time.
		    	 countdownProgress = (int) millisUntilFinished;
		    	 runOnUiThread(updateTimeTextView);
		     }

		     public void onFinish() {
		    	 countdownProgress = 0;
		    	 runOnUiThread(updateTimeTextView);
		    	 // Reaching zero ends the round through onTimeFinished.
		    	 onTimeFinished();
		     }
		  }.start();
	}
	
	/**
	 * Begin a countdown before starting the game
	 */
	public void beginGameReadyCountdown(int duration) {
		gameReadyCountdownTextView.setVisibility(View.VISIBLE);
		// The game stays paused while the countdown shows; onFinish resumes it only after the
		// round timer has started.
		game.pauseGame();
		final Runnable updateTimeTextView = new Runnable() {
			
			@Override
			public void run() {
				// The scale animation is rerun on every 100 ms tick, not once per displayed
				// second.
				UIUtils.applyButtonScaleAnim(gameReadyCountdownTextView, 3.45f, 450);
				gameReadyCountdownTextView.setText(gameReadyMessage);
			}
		};
		gameReadyCountDownTimer = new CountDownTimer(duration, 100) { //Update every 100ms

		     public void onTick(long millisUntilFinished) {
		    	 gameReadyCountdownTimerProgress = (int) millisUntilFinished;
		    	 // From 1000 ms up the whole seconds left are shown, rounded down: 4950 ms shows "4"
		    	 // and 1500 ms shows "1". The last second shows "GO!".
		    	 if(millisUntilFinished >= 1000) {
		    		 gameReadyMessage = Integer.toString(gameReadyCountdownTimerProgress / 1000);
		    	 } else {
		    		 gameReadyMessage = "GO!";
		    	 }
		    	 
		    	 runOnUiThread(updateTimeTextView);
		     }

		     public void onFinish() {
		    	 gameReadyCountdownTimerProgress = 0;
		    	 // onFinish leaves the message as "GO!", so this last update shows "GO!" again
		    	 // before the view is hidden.
		    	 runOnUiThread(updateTimeTextView);
		    	 runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
				    	 gameReadyCountdownTextView.setVisibility(View.INVISIBLE);
				    	 beginCountdown(GAME_TIME);
				    	 game.resumeGame();
					}
				});
		     }
		  }.start();
	}

	/**
	 * Joins the selected tiles' labels in selection order, so an empty selection clears the shown
	 * word; the text is set through runOnUiThread.
	 */
	@Override
	public void onSelectedTilesUpdate(final ArrayList<Tile> selectedTiles) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String wordBuilder = "";
				for(int i=0; i<selectedTiles.size(); i++) {
					wordBuilder = wordBuilder + selectedTiles.get(i).getLabel();
				}
				
				wordFormationTextView.setText(wordBuilder);
			}
		});
	}

	/**
	 * Starts the 5-second ready countdown through runOnUiThread once the game reports its assets
	 * loaded.
	 */
	@Override
	public void onGameAssetsLoaded() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				beginGameReadyCountdown(COUNTDOWN_READY_TIME);
			}
		});	
	}

	/**
	 * Results are forwarded so GameHelper can complete its sign-in flows; without a helper they go
	 * only to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(gameHelper != null) {
			gameHelper.onActivityResult(requestCode, resultCode, intent);
		}
	}
	

	public void pauseClicked() {
		// Pause does nothing until the round timer has been created, so it is ignored during each
		// ready countdown: restart() drops the finished timer.
		if(countDownTimer != null) {
			isPaused = !isPaused;
			if(isPaused) {
				pauseButton.setImageResource(R.drawable.resume_button);
				// Cancelling leaves countdownProgress at the last tick's value, which the resume
				// branch restarts from.
				countDownTimer.cancel();
				game.pauseGame();
			} else {
				pauseButton.setImageResource(R.drawable.pause_button);
				beginCountdown(countdownProgress);
				game.resumeGame();
			}
		}
	}

	/**
	 * Returns false so the touch is not consumed; each button acts once, on finger release.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		UIUtils.handleTouch(v, event);
		if(event.getAction() ==  MotionEvent.ACTION_UP) {
			switch (v.getId()) {
				case R.id.pauseButton:
					pauseClicked();
					break;
				case R.id.resetWordButton:
					game.clearSelectedTiles();
					wordFormationTextView.setText("");
					break;
				case R.id.acceptWordButton:
					// verifyWord returns -1 for a rejected word and the points earned otherwise.
					int points = game.verifyWord();
					if(points != -1) {
						String formedWord = game.getCurrentWord();
						// Repeats are matched by exact string, so the same word formed again
						// scores nothing and only shows a toast.
						if(!formedWords.contains(formedWord)) {
							score += points;
							updateScoreAnim("+ " + points);
							formedWords.add(formedWord);
						} else {
							Toast.makeText(this, "Already used this word", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "Not a word", Toast.LENGTH_SHORT).show();
					}
					// The selection and the shown word are cleared whether the word scored,
					// repeated or failed.
					game.clearSelectedTiles();
					wordFormationTextView.setText("");
					break;
			}	
		}
		
		return false;
	}
	
	public void onTimeFinished() {
		// Play Games reporting needs a GameHelper that is signed in; otherwise only the end dialog
		// runs.
		if(gameHelper != null && gameHelper.isSignedIn()) {
			saveScoreToLeaderboard();
			updateAchievements();
		}
		
		// A null dialog skips the end screen.
		if(getGameEndDialog() != null) {
			getGameEndDialog().show();
		}
	}
	
	/**
	 * Get a dialog to run at the end of each game
	 */
	protected Dialog getGameEndDialog() {
		TimeoutDialog timeoutDialog = new TimeoutDialog();
		timeoutDialog.setMessage("Great job! Do you want to play again?");
		timeoutDialog.setTimeoutDialogListener(new TimeoutDialog.TimeoutDialogListener() {
			
			@Override
			public void onRestartChosen() {
				restart();
			}
			
			@Override
			public void onExitChosen() {
				// Exit returns to the game selection screen and finishes this activity.
				Intent intent = new Intent(ScrabbleGameActivity.this, GameSelectionActivity.class);
				startActivity(intent);
				finish();
			}
		});
		return timeoutDialog.getDialog(ScrabbleGameActivity.this);
	}
	
	public void saveScoreToLeaderboard() {
		if(isUserSignedInGooglePlay) {
			Log.e("Example Games", "Attempting to submit score: " + score);
			// The raw round score goes to the leaderboard named by the string resource.
			Games.Leaderboards.submitScore(gameHelper.getApiClient(), getString(R.string.leaderboard_best_score), score);
		}
	}
	
	public void updateAchievements() {
		// With score 150 only the first achievement unlocks; 151 unlocks both.
		if(score > minScoreBabySteps) {
			Games.Achievements.unlock(gameHelper.getApiClient(), getString(R.string.achievement_baby_steps));
		}
		
		if(score > minScoreWordMaster) {
			Games.Achievements.unlock(gameHelper.getApiClient(), getString(R.string.achievement_word_master));
		}
	}
	
	/**
	 * Restart single player scrabble game
	 */
	public void restart() {
		// Clearing countDownTimer makes pause do nothing until the next round timer starts; the
		// game itself is restarted before the ready countdown, which pauses it again.
		countdownProgress = 0;
		countDownTimer = null;
		formedWords.clear();
		wordFormationTextView.setText("");
		score = 0;
		updateScoreTextView();
		game.restart();
		beginGameReadyCountdown(COUNTDOWN_READY_TIME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both timers are cancelled so neither finishes into a destroyed activity, for example by
		// showing the end dialog.
		if(countDownTimer != null) {
			countDownTimer.cancel();
		}
		if(gameReadyCountDownTimer != null)  {
			gameReadyCountDownTimer.cancel();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// GameHelper is given the start and stop events so it can connect and disconnect alongside
		// the activity.
		if(gameHelper != null) {
			gameHelper.onStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(gameHelper != null) {
			gameHelper.onStop();
		}
	}
	
	/**
	 * Resting position of the floating score text, -1 until the first layout pass records it.
	 */
	private float startX = -1, startY = -1;
	
	@SuppressLint("NewApi")
	public void updateScoreAnim(String scoreDiff) {
		if(scoreAnimationTextView != null) {
			scoreAnimationTextView.setText(scoreDiff);
			scoreAnimationTextView.setVisibility(View.VISIBLE);
			float endX = ViewHelper.getX(scoreTextView);
			// The x target includes the score view's translation, while the y target is its layout
			// top.
			float endY = scoreTextView.getTop();
			final ObjectAnimator initialScaleX = ObjectAnimator.ofFloat(scoreAnimationTextView, "scaleX", 3.5f);
			final ObjectAnimator initialScaleY = ObjectAnimator.ofFloat(scoreAnimationTextView, "scaleY", 3.5f);
			final ObjectAnimator xMove = ObjectAnimator.ofFloat(scoreAnimationTextView, "x", endX);
			final ObjectAnimator yMove = ObjectAnimator.ofFloat(scoreAnimationTextView, "y", endY);
			final ObjectAnimator scaleX = ObjectAnimator.ofFloat(scoreAnimationTextView, "scaleX", 1.0f);
			final ObjectAnimator scaleY = ObjectAnimator.ofFloat(scoreAnimationTextView, "scaleY", 1.0f);
			AnimatorSet initialGroup = new AnimatorSet();
			AnimatorSet togetherAnim = new AnimatorSet();
			togetherAnim.setInterpolator(new AccelerateInterpolator());
			togetherAnim.playTogether(xMove, yMove, scaleX, scaleY);
			togetherAnim.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// The text snaps back to its resting position and hides, the score view
					// pulses, and only then does it show the new total.
					ViewHelper.setX(scoreAnimationTextView, startX);
					ViewHelper.setY(scoreAnimationTextView, startY);
					scoreAnimationTextView.setVisibility(View.INVISIBLE);
					AnimatorSet shake = (AnimatorSet) AnimatorInflater.loadAnimator(ScrabbleGameActivity.this, R.animator.scale_anim);
					shake.setTarget(scoreTextView);
					shake.start();
					updateScoreTextView();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					// A cancelled run only hides the text; it is not moved back and the score view
					// is not updated.
					scoreAnimationTextView.setVisibility(View.INVISIBLE);
				}
			});
			initialGroup.play(initialScaleX).with(initialScaleY).before(togetherAnim);
			initialGroup.setDuration(350);
			initialGroup.start();
		}
	}
	
	@SuppressLint("NewApi")
	public void updateScoreTextView() {
		scoreTextView.setText(score + "");
	}

	/**
	 * The title set in onCreate; subclasses can override it.
	 */
	protected String getActionBarTitle() {
		return "Single Player";
	}
	
	protected void setActionBarTitle(String actionBarTitle) {
		this.actionBarTitle = actionBarTitle;
	}

	protected int getScore() {
		return score;
	}

	/**
	 * Only changes the stored value; the score view shows it after updateScoreTextView runs.
	 */
	protected void setScore(int score) {
		this.score = score;
	}

	@Override
	public void onSignInFailed() {
		Log.e("Example Games", "Failed to sign in to google play services");
		isUserSignedInGooglePlay = false;
	}

	@Override
	public void onSignInSucceeded() {
		Log.e("Example Games", "Successfully logged in to gogole play services");
		isUserSignedInGooglePlay = true;
	}

	public GameHelper getGameHelper() {
		return gameHelper;
	}

	public void setGameHelper(GameHelper gameHelper) {
		this.gameHelper = gameHelper;
	}
	
}
