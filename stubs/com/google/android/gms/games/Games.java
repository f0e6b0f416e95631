// Stand-in for Play Games services' Games entry point (play-services-games is not served here).
// Achievement steps, leaderboard best scores and event counts are kept in memory for the
// connection; the games screens are the host's, and their intents carry those figures by id.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.quest.Quests;

public final class Games {
	public static final Api<Void> API = new Api<Void>();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final EventsApi Events = new EventsApi();
	public static final Quests Quests = new Quests();

	/** The connection's figures of one kind ("achievements", "leaderboards", "events"), by id. */
	public static Bundle figures(GoogleApiClient client, String kind) {
		Bundle figures = (Bundle) client.state.get(kind);
		if (figures == null) {
			figures = new Bundle();
			client.state.put(kind, figures);
		}
		return figures;
	}

	public static final class AchievementsApi {
		public void increment(GoogleApiClient client, String id, int numSteps) {
			Bundle steps = figures(client, "achievements");
			steps.putInt(id, steps.getInt(id) + numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtras(figures(client, "achievements"));
		}
	}

	public static final class LeaderboardsApi {
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Bundle best = figures(client, "leaderboards");
			if (!best.containsKey(leaderboardId) || score > best.getLong(leaderboardId))
				best.putLong(leaderboardId, score);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtras(figures(client, "leaderboards"));
		}
	}

	public static final class EventsApi {
		public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
			Bundle counts = figures(client, "events");
			long before = counts.getLong(eventId);
			counts.putLong(eventId, before + incrementAmount);
			Quests.eventIncreased(client, eventId, before, before + incrementAmount);
		}
	}
}
