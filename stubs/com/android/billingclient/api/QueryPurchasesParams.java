package com.android.billingclient.api;

/** Stand-in for Google Play Billing's owned-purchases query (see BillingClient). */
public class QueryPurchasesParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		/**
		 * Ignored here; the real query returns only purchases of the type that was set.
		 */
		public Builder setProductType(String type) {
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
