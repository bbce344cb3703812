package com.google.android.gms.games.quest;

import java.util.List;

/** Stand-in for Play Games' quest types. */
public interface Quests {
	interface LoadQuestsResult {
		List<Quest> getQuests();
	}
}
