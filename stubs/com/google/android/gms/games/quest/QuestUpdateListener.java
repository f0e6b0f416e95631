// Stand-in for Play Games services' QuestUpdateListener (not served here): hears of completed quests.
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
