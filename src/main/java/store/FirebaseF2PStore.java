/*
 * Registers a purchase module with PurchaseHub, replacing any module registered before it.
 */
package store;

import modules.PurchaseModule;

import platform.PurchaseHub;

public final class FirebaseF2PStore {
	private FirebaseF2PStore() {
	}

	/**
	 * Makes the module the one that PurchaseHub hands to the native bridge.
	 */
	public static void register(PurchaseModule module) {
		PurchaseHub.getInstance().setIapManager(module);
	}
}
