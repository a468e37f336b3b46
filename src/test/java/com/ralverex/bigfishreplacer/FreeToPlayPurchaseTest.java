/*
 * Runs purchase flows with the free-to-play flag on. Before each test the native side gets three
 * IAP ids, with gems and coins consumable, and the store gets three products whose price texts
 * differ in whether they can be shown. Outcomes reach the game as nativeIAPHandler calls, counted
 * with count, and purchase events are read from the Analytics log.
 */
package com.ralverex.bigfishreplacer;

import static com.ralverex.bigfish.BigFishNativeBridge.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralverex.FriendsApplication;

import java.util.Arrays;

import nativegame.ShadowNativeGame;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The free-to-play build: the game's own IAP ids, "gems" consumable. */
@Config(application = FreeToPlayPurchaseTest.FreeToPlayApplication.class)
public class FreeToPlayPurchaseTest extends PurchaseTestBase {
	public static class FreeToPlayApplication extends FriendsApplication {
		@Override
		public boolean isVersionF2P() {
			return true;
		}
	}

	@Before
	public void game() throws Exception {
		ShadowNativeGame.setIapIds("gems", "skin", "coins");
		ShadowNativeGame.setConsumable("gems", "coins");
		// Only gems has a price text that can be shown; the property test expects the skin and
		// coins prices to be rebuilt as EUR 0.99.
		store(product("gems", "0,99 €"), product("skin", "\uFFFD1"), product("coins", "?"));
	}

	@Test
	public void thePriceInitStartsTheOneStartupRestore() {
		start();
		assertTrue(calls().containsAll(Arrays.asList("nativeIAPHandlerOnInAppPurchaseManagerInited()", "nativeIAPHandlerConfirmId(gems)")));
		// start alone confirms gems but runs no restore; the first InitPricesCompleted triggers
		// the one empty restore callback, and the second adds none.
		assertEquals(0, count("nativeIAPHandlerOnPurchaseCallback(, false, , )"));
		InAppPurchaseManager_InitPricesCompleted();
		idle();
		InAppPurchaseManager_InitPricesCompleted();
		idle();
		assertEquals(1, count("nativeIAPHandlerOnPurchaseCallback(, false, , )"));
	}

	@Test
	public void purchasesEndCancelledInTheUnpaidStore() {
		start();
		InAppPurchaseManager_PurchaseConsumableIAP("gems");
		idle();
		InAppPurchaseManager_PurchaseNonConsumableIAP("skin");
		idle();
		// In this build the unlock button adds no event or callback: two cancels give two events
		// and two callbacks.
		OnUnlockNowPressed();
		idle();
		assertEquals(Arrays.asList("PURCHASE_FAILED_CANCELLED_gems {additionalErrorString=}",
				"PURCHASE_FAILED_CANCELLED_skin {additionalErrorString=}"), analytics());
		assertEquals(2, count("nativeIAPHandlerOnPurchaseCallback(, false, , )"));
	}

	@Test
	public void iapPropertiesRebuildAPriceThatCantBeShown() {
		start();
		// Property 1 is the title, 2 the description text and 3 the price; an unknown id answers
		// the empty string.
		assertEquals("gems title", IAPHandler_GetIAPProperty("gems", 1));
		assertEquals("gems text", IAPHandler_GetIAPProperty("gems", 2));
		assertEquals("0,99 €", IAPHandler_GetIAPProperty("gems", 3));
		assertEquals("EUR 0.99", IAPHandler_GetIAPProperty("skin", 3));
		assertEquals("EUR 0.99", IAPHandler_GetIAPProperty("coins", 3));
		assertEquals("", IAPHandler_GetIAPProperty("unknown", 1));
	}

	@Test
	public void verifiedConsumableIsConsumedAndReachesTheGame() throws Exception {
		start();
		// The consumable is delivered with EVENT_PURCHASE_COMPLETE and its token, and logged with
		// a price and a completion event tagged with the scene.
		verified(purchase("gems", "t1"), BasePurchaseController.PurchaseMode.PurchaseProductId);
		assertEquals(1, count("nativeIAPHandlerOnPurchaseCallback(gems, true, EVENT_PURCHASE_COMPLETE, t1)"));
		assertTrue(analytics().contains("purchase gems EUR 0.99"));
		assertTrue(analytics().stream().anyMatch(event -> event.startsWith("PURCHASE_COMPLETED_gems {currentSceneName=")));
	}

	@Test
	public void unconfirmedPurchasesAreResentUntilTheGameHandlesThem() throws Exception {
		start();
		verified(purchase("gems", "t1"), BasePurchaseController.PurchaseMode.None);
		// Mode None leaves the purchase unhandled, so it is resent as RESTORE by the
		// interrupted-restore call and again by RestorePurchases(true) after a restart; once the
		// game reports it handled, a further restore sends nothing.
		Purchase_RestoreInterruptedPurchases();
		idle();
		controller.destroy();
		start();
		RestorePurchases(true);
		idle();
		assertEquals(2, count("nativeIAPHandlerOnPurchaseCallback(gems, true, RESTORE, t1)"));
		Purchase_HandledInAppFromLuaSide("gems", "t1");
		Purchase_RestoreInterruptedPurchases();
		idle();
		assertEquals(2, count("nativeIAPHandlerOnPurchaseCallback(gems, true, RESTORE, t1)"));
	}
}
