package de.belrivex.digit.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid purchase, read from the store's purchase data (JSON).
 */
public class Purchase {
	private final String sku;
	private final String token;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		sku = o.getString("productId");
		token = o.getString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
