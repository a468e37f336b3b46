/*
 * Helpers for purchase tests on the billing stubs: product() and purchase() build SkuDetails and
 * Purchase objects from JSON, store() fills the stub store, and module() gets the
 * PurchaseController that PurchaseHub holds. verified() feeds that controller a purchase by
 * calling its processPurchase reflectively, and count() tells how often one recorded call
 * occurred.
 */
package com.ralverex.bigfishreplacer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ralverex.GameTestBase;

import java.lang.reflect.Method;
import java.util.Collections;

import platform.PurchaseHub;

public abstract class PurchaseTestBase extends GameTestBase {
	protected static final String UNLOCK = "com.ralverex.ceunlock";

	protected static SkuDetails product(String id, String price) throws Exception {
		// Only the id and the price text vary: every product costs 990000 micros in EUR, whatever
		// price text is given.
		return new SkuDetails("{\"productId\":\"" + id + "\",\"title\":\"" + id + " title\",\"description\":\"" + id
				+ " text\",\"price\":\"" + price + "\",\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\"}");
	}

	protected static Purchase purchase(String id, String token) throws Exception {
		return new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":1}", "c2ln");
	}

	protected static PurchaseController module() {
		return (PurchaseController) PurchaseHub.getInstance().getIapManager();
	}

	/** Starts where handlePurchase goes on once the verifier accepted the purchase. */
	protected static void verified(Purchase purchase, BasePurchaseController.PurchaseMode mode) throws Exception {
		PurchaseController module = module();
		module.purchaseMode = mode;
		String sku = purchase.getSkus().get(0);
		module.purchaseTracker.addPurchase(purchase.getPurchaseToken(), sku, new java.util.Date(purchase.getPurchaseTime()));
		// The method is looked up by its exact parameter list, so renaming processPurchase or
		// changing its parameter types makes this throw NoSuchMethodException.
		Method process = PurchaseController.class.getDeclaredMethod("processPurchase", String.class, String.class, int.class, boolean.class, Purchase.class);
		process.setAccessible(true);
		process.invoke(module, purchase.getPurchaseToken(), sku, 0, false, purchase);
		idle();
	}

	protected static long count(String call) {
		return calls().stream().filter(call::equals).count();
	}

	protected static void store(SkuDetails... products) {
		// Also empties the owned purchases, so the store starts with none.
		com.android.billingclient.api.BillingClient.setStore(java.util.Arrays.asList(products), Collections.emptyList());
	}
}
