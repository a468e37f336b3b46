package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's purchase (see BillingClient), read from its original JSON:
 * productId, purchaseToken, purchaseTime, purchaseState (1 purchased, 2 pending; 1 when absent)
 * and acknowledged, with the store's signature over that JSON.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public List<String> getSkus() {
		return Collections.singletonList(json.optString("productId"));
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	/**
	 * Returns the JSON field unchanged here; the real class maps the store's JSON codes onto
	 * PURCHASED or PENDING.
	 */
	public int getPurchaseState() {
		return json.optInt("purchaseState", 1);
	}

	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
