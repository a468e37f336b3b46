package com.android.billingclient.api;

/** Stand-in for Google Play Billing's listener of that name (see BillingClient). */
public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult result);

	void onBillingServiceDisconnected();
}
