package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for Firebase Analytics, which is not served: each event goes to the log. */
public class FirebaseAnalytics {

	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	/**
	 * Only logs, sending nothing; null params throws here, unlike Firebase, which accepts null.
	 */
	public void logEvent(String name, Bundle params) {
		StringBuilder b = new StringBuilder(name);
		for (String key : params.keySet())
			b.append(' ').append(key).append('=').append(params.get(key));
		Log.i("FirebaseAnalytics", b.toString());
	}

	public static class Param {
		public static final String ACHIEVEMENT_ID = "achievement_id";
	}

	public static class Event {
		public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
	}
}
