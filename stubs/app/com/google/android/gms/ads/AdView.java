package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Stand-in for Google Mobile Ads' banner: a plain grey view of a banner's size. */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdUnitId(String adUnitId) {
		setContentDescription(adUnitId);
	}

	public void setAdSize(AdSize adSize) {
		setMinimumWidth(320);
		setMinimumHeight(50);
	}

	public void loadAd(AdRequest request) {
	}
}
