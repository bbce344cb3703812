package de.belrivex.digit.ui;

import android.app.Activity;

/**
 * The platform's own touch controls. This build has none: the game draws its own pad and buttons.
 */
public class TouchInterface {

	public void initialize(Activity activity) {
	}
}
