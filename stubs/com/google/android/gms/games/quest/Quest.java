// Stand-in for Play Games services' Quest (not served here): one of the quests added with Quests.addQuest.
package com.google.android.gms.games.quest;

public final class Quest {
	private final String mQuestId, mName;
	final String eventId;
	final long target;

	Quest(String questId, String name, String eventId, long target) {
		mQuestId = questId;
		mName = name;
		this.eventId = eventId;
		this.target = target;
	}

	public String getQuestId() {
		return mQuestId;
	}

	public String getName() {
		return mName;
	}
}
