/*
 * Passes each purchase-update broadcast to its one listener and ignores the intent's contents;
 * VariantInitializer registers it for ACTION.
 */
package de.belrivex.digit.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the store's broadcast that the purchases changed and tells its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener listener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The store is asked again for what it holds, since the broadcast carries no purchase
		// data.
		listener.receivedBroadcast();
	}
}
