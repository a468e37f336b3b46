/*
 * Starts AppActivity with the empty store from GameTestBase and expects PurchaseHub to hold a
 * PurchaseController and exactly one native call, a plain purchase failure.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralverex.bigfishreplacer.PurchaseController;

import java.util.Collections;

import org.junit.Test;

import platform.PurchaseHub;

public class AppActivityTest extends GameTestBase {
	@Test
	public void startCreatesRegistersAndStartsThePurchaseModule() {
		start();
		assertTrue(PurchaseHub.getInstance().getIapManager() instanceof PurchaseController);
		// started: billing connected and the unlock's details asked for, which the store doesn't know
		assertEquals(Collections.singletonList("nativeOnPurchaseFailed()"), calls());
	}
}
