package com.android.vending.billing;

/** Test code: makes the stand-in store's buyers pay, which nothing in the app can do. */
public final class Store {
	public static void setPaid(boolean paid) {
		InAppBillingService.paid = paid;
	}
}
