package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's details query (see BillingClient). */
public class SkuDetailsParams {
	private List<String> skus;

	public static Builder newBuilder() {
		return new Builder();
	}

	public List<String> getSkusList() {
		return skus;
	}

	public static class Builder {
		private final SkuDetailsParams params = new SkuDetailsParams();

		public Builder setSkusList(List<String> skus) {
			params.skus = skus;
			return this;
		}

		/**
		 * Ignored here; the real query looks up only products of this type.
		 */
		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return params;
		}
	}
}
