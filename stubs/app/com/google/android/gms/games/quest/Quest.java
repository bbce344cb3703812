package com.google.android.gms.games.quest;

/** Stand-in for a Play Games quest. */
public interface Quest {
}
