// Stand-in for Play Games services' Quests (not served here). The game's quests, as set up in the
// Play console, are added by the host with addQuest. A quest completes when its event's count on
// the connection reaches its target; the registered listener hears of it on the main thread. The
// quests screen is the host's; its intent carries the event counts.
package com.google.android.gms.games.quest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.LinkedHashMap;

public final class Quests {
	/** The stand-in shows every quest whatever the selectors. */
	public static final int[] SELECT_ALL_QUESTS = {};
	private static final LinkedHashMap<String, Quest> sQuests = new LinkedHashMap<String, Quest>();

	/** For the host: adds (or replaces) one of the game's quests. */
	public static void addQuest(String questId, String name, String eventId, long target) {
		sQuests.put(questId, new Quest(questId, name, eventId, target));
	}

	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
		return new Intent("com.google.android.gms.games.SHOW_QUESTS").putExtras(Games.figures(client, "events"));
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		client.state.put(QuestUpdateListener.class, listener);
	}

	/** Called by Games.Events when an event's count goes from before to after. */
	public void eventIncreased(GoogleApiClient client, String eventId, long before, long after) {
		final QuestUpdateListener listener = (QuestUpdateListener) client.state.get(QuestUpdateListener.class);
		for (final Quest quest : sQuests.values()) {
			if (listener != null && quest.eventId.equals(eventId) && before < quest.target && quest.target <= after)
				new Handler(Looper.getMainLooper()).post(() -> listener.onQuestCompleted(quest));
		}
	}
}
