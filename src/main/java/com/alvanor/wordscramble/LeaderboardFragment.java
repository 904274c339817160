/*
 * Shows two buttons that open the Play Games leaderboard list and achievements screens through the
 * helper's API client. setGameHelper must be called before either button is pressed.
 */
package com.alvanor.wordscramble;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.alvanor.utils.UIUtils;
import com.alvanor.worddown.R;

public class LeaderboardFragment extends Fragment implements View.OnClickListener{

	private GameHelper gameHelper; 
	/**
	 * Passed with both screens; this class does not override onActivityResult.
	 */
	private final int RC_UNUSED = 5001;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.leaderboard_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		UIUtils.addOnClickListener(getView(), this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leaderboardsButton:
			leaderboardsButtonClicked();
			break; 
		case R.id.achievementsButton:
			achievementsButtonClicked();
			break; 
		}
	}
	
	public void leaderboardsButtonClicked(){
		// Reads the helper at click time, so it uses whichever helper was most recently set.
		startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), RC_UNUSED);
	}
	
	public void achievementsButtonClicked(){
		startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), RC_UNUSED);
	}

	public GameHelper getGameHelper() {
		return gameHelper;
	}

	public void setGameHelper(GameHelper gameHelper) {
		this.gameHelper = gameHelper;
	}
}
