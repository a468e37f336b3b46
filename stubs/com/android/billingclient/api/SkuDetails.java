package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's product details (see BillingClient), read from JSON:
 * productId, title, description, price, price_amount_micros, price_currency_code.
 */
public class SkuDetails {
	private final JSONObject json;

	public SkuDetails(String json) throws JSONException {
		this.json = new JSONObject(json);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getDescription() {
		return json.optString("description");
	}

	public String getPrice() {
		return json.optString("price");
	}

	public long getPriceAmountMicros() {
		return json.optLong("price_amount_micros");
	}

	public String getPriceCurrencyCode() {
		return json.optString("price_currency_code");
	}
}
