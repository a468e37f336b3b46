package com.android.billingclient.api;

/** Stand-in for Google Play Billing's listener of that name (see BillingClient). */
public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult result, String purchaseToken);
}
