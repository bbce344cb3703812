/*
 * Links the game to the Play Store's in-app billing on startup. It first registers a receiver for
 * purchase-update broadcasts and asks the store for the details of every product the activity
 * lists, filling the activity's name, description and price maps. It then installs a payment
 * plugin that starts the store's buy screen, reads that screen's answer, and pulls purchases the
 * store still holds. Every paid purchase passes through deliver, which consumes it at the store
 * before crediting the game. The receiver stays registered until the plugin's onDestroy runs.
 */
package de.belrivex.digit;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import de.belrivex.digit.util.IabBroadcastReceiver;
import de.belrivex.digit.util.IabResult;
import de.belrivex.digit.util.Purchase;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Joins this build to its store, the Play Store (in-app billing version 3): the products' names,
 * descriptions and prices come from the store, and the payment plugin buys through it.
 */
public class VariantInitializer {

	/**
	 * Every store call below passes this version and this item type, so product details, buy
	 * intents and held purchases all refer to the same kind of product.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public static void initialize(final GamesBase activity) {
		final String packageName = activity.getPackageName();
		final InAppBillingService service = new InAppBillingService(activity);
		final IabBroadcastReceiver receiver = new IabBroadcastReceiver(activity);
		// Registered before the store calls so no update broadcast is missed; only the plugin's
		// onDestroy unregisters it, so that method must run when the activity ends.
		activity.registerReceiver(receiver, new IntentFilter(IabBroadcastReceiver.ACTION));

		try {
			Bundle skus = new Bundle();
			// The ids come from getProducts and are copied into an ArrayList, the only list type
			// putStringArrayList accepts.
			skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(activity.getProducts()));
			Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, skus);
			// Any other response code adds no names, descriptions or prices; thrown failures such
			// as unreadable JSON are caught below.
			if (details.getInt("RESPONSE_CODE") == InAppBillingService.RESULT_OK) {
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					JSONObject o = new JSONObject(json);
					String sku = o.getString("productId");
					// Each entry is keyed by its productId, and the title, description and price
					// are stored exactly as the store wrote them.
					activity.skuNames.put(sku, o.getString("title"));
					activity.skuDesc.put(sku, o.getString("description"));
					activity.prices.put(sku, o.getString("price"));
				}
			}
		} catch (Exception e) {
			// Without details nothing has a price, so the shop stays closed.
			Log.w(GamesBase.TAG, e.getMessage(), e);
		}

		activity.paymentPlugin = new GamesBase.PaymentPlugin() {

			@Override
			public void buySku(GamesBase buyer, String sku) {
				// On success the store's screen starts with request code PURCHASE, so its answer
				// returns through onActivityResult below.
				Bundle buy = service.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, "");
				int response = buy.getInt("RESPONSE_CODE");
				if (response == InAppBillingService.RESULT_OK) {
					buyer.startActivityForResult((Intent) buy.getParcelable("BUY_INTENT"), GamesBase.PURCHASE);
				} else {
					// A refused buy intent is still reported, with a null purchase, so the caller
					// always gets an answer.
					activity.forwardPurchase(new IabResult(response, "Can't buy " + sku), null);
				}
			}

			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				// False tells the caller that this plugin did not handle a result with another
				// request code.
				if (requestCode != GamesBase.PURCHASE)
					return false;
				// A null intent counts as cancelled by the user; a present intent without
				// RESPONSE_CODE reads as 0.
				int response = data == null ? InAppBillingService.RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", 0);
				// The purchase is paid only when the activity result and the store's own response
				// code both say OK.
				if (resultCode == Activity.RESULT_OK && response == InAppBillingService.RESULT_OK) {
					deliver(data.getStringExtra("INAPP_PURCHASE_DATA"));
				} else {
					activity.forwardPurchase(new IabResult(response, "Purchase not paid"), null);
				}
				// True for every PURCHASE result, paid or not, since the failure was already
				// forwarded.
				return true;
			}

			@Override
			public void receiveBroadcast() {
				// Each purchase the store lists goes through deliver; the same path runs at
				// startup and on every update broadcast.
				Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
				for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
					deliver(json);
				}
			}

			@Override
			public void onDestroy() {
				activity.unregisterReceiver(receiver);
			}

			/**
			 * A paid purchase is consumed at the store first, so it is given to the game only once.
			 */
			private void deliver(String json) {
				try {
					Purchase purchase = new Purchase(json);
					// The game is credited only when the store accepts the consume, so a purchase
					// answered both here and by a broadcast is counted at most once.
					int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
					if (response == InAppBillingService.RESULT_OK) {
						activity.getGame().consume(purchase.getSku());
						activity.forwardPurchase(new IabResult(response, "Purchase successful"), purchase);
					} else {
						activity.forwardPurchase(new IabResult(response, "Purchase already consumed"), purchase);
					}
				} catch (Exception e) {
					// Unreadable purchase JSON and any store exception end here, reported with
					// code 6 and no purchase.
					activity.forwardPurchase(new IabResult(6, "Purchase data not readable"), null);
				}
			}
		};
		// Purchases the store still holds from before this start; they wait for the inventory in runAfterInit.
		activity.paymentPlugin.receiveBroadcast();
	}
}
