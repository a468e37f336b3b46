/*
 * Runs the paid build's purchase flows around the single UNLOCK product. The game learns the
 * outcomes from nativeOnPurchaseFailed and nativeOnPurchaseCompleted calls, and the events are
 * read from the Analytics log. The store set before start decides what billing returns.
 */
package com.ralverex.bigfishreplacer;

import static com.ralverex.bigfish.BigFishNativeBridge.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;

import java.util.Collections;

import nativegame.ShadowNativeGame;

import org.junit.Test;

/** The paid build: one unlock product. */
public class PurchaseControllerTest extends PurchaseTestBase {
	@Test
	public void startupRestoreFindsNothingAndRevokesAnUnlockTheGameOwns() throws Exception {
		store(product(UNLOCK, "4,99 €"));
		ShadowNativeGame.setPurchased(true);
		start();
		// The store holds no purchase but the game owns the unlock, so startup sends one plain
		// failure and one revoke.
		assertEquals(1, count("nativeOnPurchaseFailed()"));
		assertEquals(1, count("nativeOnPurchaseFailed(ACTION_REVOKE_PURCHASE)"));
	}

	@Test
	public void eachPurchaseEntryPointEndsCancelledInTheUnpaidStore() throws Exception {
		store(product(UNLOCK, "4,99 €"));
		start();
		OnUnlockNowPressed();
		idle();
		InAppPurchaseManager_PurchaseConsumableIAP(UNLOCK);
		idle();
		InAppPurchaseManager_PurchaseNonConsumableIAP(UNLOCK);
		idle();
		assertEquals(Collections.nCopies(3, "PURCHASE_FAILED_CANCELLED {additionalErrorString=}"), analytics());
		// Three cancels but four plain failures: the fourth is the startup failure that also
		// appears whenever the activity starts.
		assertEquals(4, count("nativeOnPurchaseFailed()"));
	}

	@Test
	public void unknownProductAndNoNetworkFail() {
		start();
		OnUnlockNowPressed();
		idle();
		// With no product in the store the unlock fails as PRODUCT_NOT_FOUND; with no network it
		// fails as CONNECTION.
		assertEquals(1, count("nativeOnPurchaseFailed(EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND)"));
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		OnUnlockNowPressed();
		idle();
		assertEquals(1, count("nativeOnPurchaseFailed(EVENT_PURCHASE_ERROR_CONNECTION)"));
		assertTrue(analytics().contains("PURCHASE_FAILED_CONNECTION {additionalErrorString=StartPurchase_CheckForInternetConnection}"));
	}

	@Test
	public void userRestoreWithNothingOwned() throws Exception {
		store(product(UNLOCK, "4,99 €"));
		start();
		OnAlreadyPurchasedPressed();
		idle();
		RestorePurchases(false);
		idle();
		// Both user restore paths report RESTORE_EMPTY, and neither sends a revoke.
		assertEquals(2, count("nativeOnPurchaseFailed(EVENT_PURCHASE_ERROR_RESTORE_EMPTY)"));
		assertEquals(0, count("nativeOnPurchaseFailed(ACTION_REVOKE_PURCHASE)"));
		assertTrue(analytics().contains("RESTORE_FAILED_RESTORE_EMPTY {additionalErrorString=QueryPurchases}"));
	}

	@Test
	public void theVerifierRefusesStorePurchasesWithoutAKey() throws Exception {
		BillingClient.setStore(Collections.singletonList(product(UNLOCK, "4,99 €")), Collections.singletonList(purchase(UNLOCK, "t1")));
		start();
		OnAlreadyPurchasedPressed();
		idle();
		// The store's own purchase t1 goes through verification and is refused, and the
		// interrupted-restore call afterwards delivers nothing either.
		assertEquals(1, count("nativeOnPurchaseFailed(EVENT_PURCHASE_ERROR_VALIDATION)"));
		Purchase_RestoreInterruptedPurchases();
		idle();
		assertFalse(calls().stream().anyMatch(call -> call.startsWith("nativeOnPurchaseCompleted")));
	}

	@Test
	public void verifiedPurchaseIsAcknowledgedAndReachesTheGame() throws Exception {
		store(product(UNLOCK, "4,99 €"));
		start();
		PlayField_SetCurrentSceneName("Shop");
		idle();
		verified(purchase(UNLOCK, "t2"), BasePurchaseController.PurchaseMode.PurchaseProductId);
		// The completion reaches the game once, and analytics get the purchase event, a completion
		// event and a completion event with the product, both tagged with the scene Shop set
		// above.
		assertEquals(1, count("nativeOnPurchaseCompleted(EVENT_PURCHASE_COMPLETE)"));
		assertTrue(analytics().containsAll(java.util.Arrays.asList("purchase " + UNLOCK + " EUR 0.99",
				"PURCHASE_COMPLETED {currentSceneName=Shop}", "PURCHASE_COMPLETED_ALL {currentSceneName=Shop, productId=" + UNLOCK + "}")));
	}

	@Test
	public void terminatedEngineGetsThePurchaseOnlyWhenInterruptedOnesAreRestored() throws Exception {
		store(product(UNLOCK, "4,99 €"));
		start();
		// With test mode 12 the verified purchase isn't delivered at once; the interrupted-restore
		// call delivers it with empty arguments, and no purchase event is logged.
		Purchase_SetTestMode(12);
		verified(purchase(UNLOCK, "t3"), BasePurchaseController.PurchaseMode.PurchaseProductId);
		assertFalse(calls().stream().anyMatch(call -> call.startsWith("nativeOnPurchaseCompleted")));
		Purchase_RestoreInterruptedPurchases();
		idle();
		assertEquals(1, count("nativeOnPurchaseCompleted()"));
		assertFalse(analytics().stream().anyMatch(event -> event.startsWith("purchase ")));
	}
}
