/*
 * Keeps one purchase module for the process. getIapManager returns null until setIapManager runs,
 * and a later set replaces the earlier module.
 */
package platform;

import modules.PurchaseModule;

/**
 * Holds the purchase module that the store registered, for the native bridge.
 */
public class PurchaseHub {
	private static final PurchaseHub instance = new PurchaseHub();
	private PurchaseModule iapManager;

	public static PurchaseHub getInstance() {
		return instance;
	}

	public PurchaseModule getIapManager() {
		return iapManager;
	}

	public void setIapManager(PurchaseModule module) {
		iapManager = module;
	}
}
