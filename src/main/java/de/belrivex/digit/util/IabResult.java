package de.belrivex.digit.util;

/**
 * The store's answer to a purchase: its response code (0 is success) and a message.
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}
}
