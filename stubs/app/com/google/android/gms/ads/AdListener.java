package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' listener of an ad's events. */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
