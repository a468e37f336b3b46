package com.android.billingclient.api;

/** Stand-in for Google Play Billing's purchase flow parameters (see BillingClient). */
public class BillingFlowParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		/**
		 * Ignored here; the real builder keeps the details for the purchase screen.
		 */
		public Builder setSkuDetails(SkuDetails details) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}
}
