package com.android.billingclient.api;

/** Stand-in for Google Play Billing's listener of that name (see BillingClient). */
public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult result);
}
