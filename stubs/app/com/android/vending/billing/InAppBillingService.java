package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the Play Store's in-app billing service (version 3), which can't be had here. It
 * sells the products of catalogue.json beside it. Its purchase screen is BuyActivity, where every
 * buyer cancels: purchases stay unpaid. It keeps the paid purchases that are not consumed yet.
 */
public class InAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Whether buyers pay. Nothing in the app sets it; only tests do. */
	static boolean paid;
	/** Paid purchases not consumed yet: purchase token to purchase data. */
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();
	private static int orders;
	private final Context context;
	private final JSONObject catalogue;

	public InAppBillingService(Context context) {
		this.context = context;
		try (InputStream in = InAppBillingService.class.getResourceAsStream("catalogue.json")) {
			catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			throw new IllegalStateException("The store's catalogue can't be read", e);
		}
	}

	/** DETAILS_LIST holds the JSON details (productId, title, description, price) of each known sku. */
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws JSONException {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			JSONObject product = catalogue.optJSONObject(sku);
			if (product != null)
				details.add(new JSONObject(product.toString()).put("productId", sku).put("type", type).toString());
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	/** BUY_INTENT opens the purchase screen; start it for a result. */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (!catalogue.has(sku)) {
			result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return result;
		}
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putParcelable("BUY_INTENT", new Intent(context, BuyActivity.class)
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload));
		return result;
	}

	/** INAPP_PURCHASE_DATA_LIST holds the data of every paid purchase not consumed yet. */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		return result;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	/** Records a paid purchase and returns its data. */
	static String pay(String packageName, String sku, String developerPayload) throws JSONException {
		orders++;
		String token = "token." + orders;
		String data = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", packageName)
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
		owned.put(token, data);
		return data;
	}
}
