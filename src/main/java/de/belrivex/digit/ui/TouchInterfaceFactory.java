package de.belrivex.digit.ui;

/**
 * Creates the touch interface for this build.
 */
public class TouchInterfaceFactory {

	public static TouchInterface createInterface() {
		return new TouchInterface();
	}
}
