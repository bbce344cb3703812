package com.google.android.gms.common.api;

/** Stand-in for an OAuth scope that a Google Play services client asks for. */
public final class Scope {
	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
