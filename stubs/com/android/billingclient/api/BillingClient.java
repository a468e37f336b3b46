package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client: billing is not rebuilt, and the real library needs
 * the Play Store's billing service. It connects (setup OK) and answers every call later on the
 * main looper. It knows no product and no purchase until a test's own call to setStore gives it
 * some, and it answers unpaid: a billing flow opens and ends as USER_CANCELED with no purchase.
 * Acknowledge and consume answer OK; a consumed purchase is no longer owned.
 */
public class BillingClient {
	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final List<SkuDetails> products = new ArrayList<>();
	private static final List<Purchase> purchases = new ArrayList<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/** For tests: the products that the store knows and the purchases that the user owns. */
	public static void setStore(List<SkuDetails> knownProducts, List<Purchase> ownedPurchases) {
		products.clear();
		products.addAll(knownProducts);
		purchases.clear();
		purchases.addAll(ownedPurchases);
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		/**
		 * Does nothing here, and build() checks nothing; the real build() throws unless pending
		 * purchases are enabled and a listener is set.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void startConnection(BillingClientStateListener stateListener) {
		main.post(() -> {
			ready = true;
			stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
		});
	}

	public void endConnection() {
		ready = false;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		main.post(() -> {
			List<SkuDetails> found = new ArrayList<>();
			for (SkuDetails product : products) {
				if (params.getSkusList().contains(product.getSku())) {
					found.add(product);
				}
			}
			responseListener.onSkuDetailsResponse(new BillingResult(OK, ""), found);
		});
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// Every flow here ends as USER_CANCELED with null purchases, whatever the params say; the
		// real client shows the Play purchase screen and reports what happened.
		main.post(() -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled"), null));
		return new BillingResult(OK, "");
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(OK, "")));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		main.post(() -> {
			purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
			responseListener.onConsumeResponse(new BillingResult(OK, ""), params.getPurchaseToken());
		});
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(OK, ""), new ArrayList<>(purchases)));
	}
}
