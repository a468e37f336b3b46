/*
 * Declares what a purchase module must answer to. It takes the activity callbacks under their own
 * names, store registration, buying and restoring products, tracker events, and product queries by
 * id and an int type.
 */
package modules;

import android.content.Intent;
import android.os.Bundle;

/**
 * The purchase module that the game's activity drives and the native bridge calls.
 */
public interface PurchaseModule {
	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void registerStore();

	void restoreOnStartup();

	void restorePurchases(boolean ignoreOwnedPurchases);

	void purchaseProduct(String sku);

	void onPurchaseProductPressed(String sku);

	void onUnlockAllPressed();

	void setEngineState(int engineState);

	void handleTrackerEvent(String productId, String details);

	void updatePurchaseTracking();

	String getProductInfo(String productId, int type);
}
