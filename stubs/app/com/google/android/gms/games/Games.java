package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games, which is not served. It keeps the player's scores, achievements and
 * events in memory and logs each change (tag "Games"); like the real one it needs a connected
 * client. It holds no game requests and no quests.
 */
public final class Games {
	private static final String TAG = "Games";
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	private static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	/** Adds to an id's count and returns the new total. */
	private static int add(Map<String, Integer> counts, String id, int amount) {
		Integer old = counts.get(id);
		counts.put(id, (old == null ? 0 : old) + amount);
		return counts.get(id);
	}

	public static final class Leaderboards {
		private static final Map<String, Long> best = new HashMap<String, Long>();

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
					.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
		}

		/** Keeps the best score per leaderboard. */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			Long old = best.get(leaderboardId);
			// Only this in-memory best changes; the real call sends the score to Play Games.
			if (old == null || score > old)
				best.put(leaderboardId, score);
			Log.i(TAG, "score " + score + " on " + leaderboardId + ", best " + best.get(leaderboardId));
		}
	}

	public static final class Achievements {
		private static final Set<String> unlocked = new HashSet<String>();
		private static final Map<String, Integer> steps = new HashMap<String, Integer>();

		public static void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			unlocked.add(id);
			Log.i(TAG, "unlocked " + id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			checkConnected(client);
			Log.i(TAG, "steps of " + id + ": " + add(steps, id, numSteps));
		}
	}

	public static final class Events {
		private static final Map<String, Integer> counts = new HashMap<String, Integer>();

		public static void increment(GoogleApiClient client, String eventId, int incrementAmount) {
			checkConnected(client);
			Log.i(TAG, "event " + eventId + ": " + add(counts, eventId, incrementAmount));
		}
	}

	public static final class Requests {
		public static List<Bundle> getGameRequestsFromBundle(Bundle bundle) {
			// Ignores the bundle and always gives an empty list, unlike the real call, which reads
			// the requests it carries.
			return new ArrayList<Bundle>();
		}
	}

	public static final class Quests {
		public static void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
			// The listener is dropped, so it never hears a completed quest.
			checkConnected(client);
		}

		public static PendingResult<com.google.android.gms.games.quest.Quests.LoadQuestsResult> load(
				GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
			checkConnected(client);
			// Always an empty quest list, whatever the selectors or reload flag.
			return new PendingResult<com.google.android.gms.games.quest.Quests.LoadQuestsResult>(
					new com.google.android.gms.games.quest.Quests.LoadQuestsResult() {
						@Override
						public List<Quest> getQuests() {
							return Collections.emptyList();
						}
					});
		}
	}
}
