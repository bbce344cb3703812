package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

/**
 * Stand-in for the Play Store's purchase screen. The buyer cancels, so it answers unpaid
 * (RESULT_CANCELED, response 1); only a test makes buyers pay.
 */
public class BuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		Intent data = new Intent();
		if (InAppBillingService.paid) {
			try {
				data.putExtra("INAPP_PURCHASE_DATA", InAppBillingService.pay(request.getStringExtra("packageName"),
						request.getStringExtra("sku"), request.getStringExtra("developerPayload")));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			data.putExtra("RESPONSE_CODE", InAppBillingService.RESULT_OK);
			setResult(RESULT_OK, data);
		} else {
			data.putExtra("RESPONSE_CODE", InAppBillingService.RESULT_USER_CANCELED);
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}
}
