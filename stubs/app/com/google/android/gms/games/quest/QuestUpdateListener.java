package com.google.android.gms.games.quest;

/** Stand-in for Play Games' listener of completed quests. */
public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
