package com.ralverex;

import static org.junit.Assert.assertTrue;

import com.ralverex.bigfishreplacer.PurchaseController;

import org.junit.Test;

import platform.PurchaseHub;

public class AppActivityTest extends GameTestBase {
	@Test
	public void startCreatesRegistersAndStartsThePurchaseModule() {
		start();
		assertTrue(PurchaseHub.getInstance().getIapManager() instanceof PurchaseController);
		System.out.println(calls());
		// started: billing connected, the unlock's details asked for; the store knows none of them
		assertTrue(calls().contains("nativeOnPurchaseFailed()"));
	}
}
