/*
 * Stand-in for Google Play Games services' Games entry point (play-services-games is not served):
 * keeps each leaderboard's best score and the achievements unlocked and stepped on this device, and
 * hands them to the leaderboards and achievements screens' intents.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;

public final class Games {

	public static final class Leaderboards {
		private static final HashMap<String, Long> bestScores = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = bestScores.get(leaderboardId);
			if (best == null || score > best) {
				bestScores.put(leaderboardId, score);
			}
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS")
					.putExtra("scores", new HashMap<String, Long>(bestScores));
		}
	}

	public static final class Achievements {
		private static final ArrayList<String> unlocked = new ArrayList<String>();
		private static final HashMap<String, Integer> steps = new HashMap<String, Integer>();

		public static void unlock(GoogleApiClient client, String id) {
			if (!unlocked.contains(id)) {
				unlocked.add(id);
			}
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			Integer taken = steps.get(id);
			steps.put(id, (taken == null ? 0 : taken) + numSteps);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
					.putExtra("unlocked", new ArrayList<String>(unlocked))
					.putExtra("steps", new HashMap<String, Integer>(steps));
		}
	}
}
