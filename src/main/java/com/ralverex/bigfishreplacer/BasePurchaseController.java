/*
 * Runs the shared in-app purchase flow and keeps one piece of shared state, purchaseMode, which
 * records which operation is in progress. A purchase or restore request first sets that mode, then
 * checks connectivity and the subclass's canStartPurchase, then hands off to the subclass's
 * launchPurchase or queryOwnedPurchases. The subclass reports outcomes back through
 * onPurchaseSucceeded or onPurchaseFailed. Those two methods send analytics events, notify the
 * native bridge and reset the mode to None. In free-to-play builds the bridge gets a notification
 * for each product; otherwise it gets generic completed or failed posts. onCreate must run before
 * any purchase, because it builds unlockProductId and starts the purchase tracker.
 */
package com.ralverex.bigfishreplacer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import store.FirebaseF2PStore;

import modules.PurchaseModule;

import analytics.AnalyticsManager;

import tracking.PurchaseTracker;

import utils.Query;
import utils.StringUtil;

import logging.Logger;

public abstract class BasePurchaseController implements PurchaseModule {
    /**
     * Raw response codes; a subclass compares billing results against codeCancelled to decide
     * whether the user cancelled.
     */
    protected final int codeCancelled = 1;
    protected final int codeServiceError = 2;
    protected final int codePendingEvent = 3;
    /**
     * Compared by the subclass against engineState: a suspended engine stops before acknowledging,
     * and a terminated one stops before fulfilling.
     */
    protected final int stateSuspended = 11;
    protected final int stateTerminated = 12;
    private final Logger log = Logger.getLogger("PurchaseControllerBase");
    protected final PurchaseTracker purchaseTracker = new PurchaseTracker(this);
    private final Handler handler = new Handler();
    /**
     * Becomes true on the first onResume and nothing shown clears it; the subclass waits for it
     * before querying product details in free-to-play builds.
     */
    protected boolean resumed;
    protected int engineState;
    /**
     * Remembered so the subclass can launch this product once asynchronous setup finishes, and
     * used as the sku for cancellation events that arrive without one.
     */
    protected String pendingProductId;
    /**
     * None means no operation is pending; onPurchaseSucceeded and onPurchaseFailed both reset it
     * to None when they finish.
     */
    protected PurchaseMode purchaseMode = PurchaseMode.None;
    private PurchaseInitState initState = PurchaseInitState.NotInited;
    private String unlockProductId;
    /**
     * Set when the debug system property asks for it, and also after the first restoreOnStartup,
     * so the startup restore runs at most once.
     */
    private boolean restoreDisabled;

    /**
     * Builds the failure event name from the code and message. A nonzero code wins: a cancelled
     * purchase gives EVENT_PURCHASE_FAILED_CANCELLED, and code 4 gives
     * EVENT_PURCHASE_FAILED_CODE_4. With code 0, the message EVENT_PURCHASE_ERROR_CONNECTION gives
     * EVENT_PURCHASE_FAILED_CONNECTION. Other non-null messages give NOINTERNET or NOINFO,
     * depending on connectivity. A null message with code 0 sends nothing.
     */
    private void reportPurchaseFailure(boolean isRestore, String responseMessage,
                                       int responseCode, String sku, String prefix) {
        try {
            String eventName = isRestore ? "EVENT_RESTORE_FAILED" : "EVENT_PURCHASE_FAILED";
            String eventCode = null;
            boolean isNetworkOn = BigFishNativeBridge.IsInternetConnectionPresent();
            if (responseCode != 0) {
                if (isUserCancelled(responseCode)) {
                    eventCode = String.format("%s_CANCELLED", eventName);
                } else {
                    eventCode = String.format(Locale.US, "%s_CODE_%d", eventName, responseCode);
                }
            } else if (responseMessage != null && responseMessage.contains("EVENT_PURCHASE_ERROR_")) {
                eventCode = eventName + responseMessage.replace("EVENT_PURCHASE_ERROR_", "_");
            } else if (responseMessage != null) {
                if (!isNetworkOn) {
                    eventCode = String.format("%s_NOINTERNET", eventName);
                } else {
                    eventCode = String.format("%s_NOINFO", eventName);
                }
            }
            if (eventCode != null) {
                // Cancellation results often carry no sku, so the product the user started is used
                // instead.
                if (isUserCancelled(responseCode) && StringUtil.isNullOrEmpty(sku)) {
                    sku = pendingProductId;
                }
                eventCode =
                        FriendsApplication.isFreeToPlay() && !StringUtil.isNullOrEmpty(sku) ? eventCode + String.format("_%s", sku) : eventCode;
                reportIapEvent(eventCode, "additionalErrorString", prefix);
                // Cancellations get only the per-product event; every other failure also feeds the
                // aggregate _ALL event.
                if (!isUserCancelled(responseCode)) {
                    reportEvent(String.format("%s_ALL", eventName), StringUtil.twoEntryMap("additionalErrorString", prefix, "productId", sku));
                }
            }
        } catch (Exception e) {
            log.error("ReportEventPurchaseFailed", e);
        }
    }

    private void checkDebugRestoreDisabled() {
        try {
            // android.os.SystemProperties is not in the public SDK, so its get method is reached
            // through reflection; any failure is only logged, and restore stays enabled.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            String value = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, "debug.com.friendlyfox.disable_restore_on_startup");
            if (value.equals("1")) {
                restoreDisabled = true;
            }
        } catch (Exception e) {
            log.error("TryDisableRestoreOnStartup", e);
        }
    }

    /**
     * The pending product is stored before the checks. canStartPurchase may start an asynchronous
     * connection or details query, and that query's callback resumes with pendingProductId.
     * Because the mode is already PurchaseProductId, an offline failure is reported as a purchase
     * failure.
     */
    private void startPurchase(String sku) {
        logStateChange("OnPurchaseProductPressed begin: " + sku, initState);
        setPendingProduct(sku);
        boolean isConnection = BigFishNativeBridge.getPlatformManager().checkForInternetConnection(false);
        if (!isConnection) {
            this.log.warn("checkForInternetConnection false");
            onPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", 0, "StartPurchase_CheckForInternetConnection", sku);
            return;
        }
        if (!canStartPurchase(sku)) {
            return;
        }
        launchPurchase(sku);
    }

    private void reportIapEvent(String eventName, String key, String value) {
        try {
            reportEvent(eventName, StringUtil.singleEntryMap(key, value));
        } catch (Exception e) {
            log.error("ReportEventIAP", e);
        }
    }

    /**
     * Shortens analytics names by removing every occurrence of EVENT_ and of the app id prefix, or
     * a fixed package prefix when none is configured. For example,
     * EVENT_PURCHASE_COMPLETED_com.app.gems with prefix com.app. becomes PURCHASE_COMPLETED_gems.
     */
    private void reportEvent(String eventName,
                             Map<String, String> params) {
        try {
            eventName = eventName.replace("EVENT_", "");

            String appIdPrefix = FriendsApplication.getConfig().getAppIdPrefix();
            eventName = !StringUtil.isNullOrEmpty(appIdPrefix) ? eventName.replace(appIdPrefix, "") :
                    eventName.replace("com.exampledev.", "");
            AnalyticsManager.getInstance().logEvent(eventName, params, false);
        } catch (Exception e) {
            log.error("ReportEventIAPParams", e);
        }
    }

    @Override
    public void restoreOnStartup() {
        if (restoreDisabled) {
            return;
        }
        // restorePurchases(false) runs as RestoreAfterInit, so this restore stays silent: the
        // loading indicator is not shown and the bridge gets no error text.
        restorePurchases(false);
        restoreDisabled = true;
    }

    void setPendingProduct(String sku) {
        this.purchaseMode = PurchaseMode.PurchaseProductId;
        this.pendingProductId = sku;
    }

    /**
     * The indicator is shown or hidden only for a purchase or an explicit restore, so background
     * restores never flash it.
     */
    protected void setLoadingVisible(boolean visible) {
        if (this.isPurchaseInProgress()) {
            BigFishNativeBridge.postLongOperationVisible(visible);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Derived from the package name; for a package com.example.game this gives
        // com.example.game.ceunlock.
        unlockProductId = FriendsApplication.getContext().getPackageName() + ".ceunlock";
        checkDebugRestoreDisabled();
        this.purchaseTracker.start();
    }

    @Override
    public void onPause() { }

    @Override
    public void onStart() { }

    @Override
    public void onResume() {
        this.resumed = true;
    }

    @Override
    public void onDestroy() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onUnlockAllPressed() {
        this.log.info("OnUnlockAllPressed");
        // Free-to-play builds sell individual products, so the single unlock purchase is ignored
        // there.
        if (FriendsApplication.isFreeToPlay()) {
            return;
        }
        this.startPurchase(unlockProductId);
    }

    @Override
    public void setEngineState(int engineState) {
        this.engineState = engineState;
    }

    // The first product that is not consumable, or the unlock product
    protected String getProductId() {
        if (FriendsApplication.isFreeToPlay()) {
            // Returns null when every listed product is consumable.
            return Query
                    .from(getProductIds())
                    .filter(x -> isNonConsumable(x))
                    .firstOrNull();
        }
        return unlockProductId;
    }

    protected List<String> getProductIds() {
        if (FriendsApplication.isFreeToPlay()) {
            return Arrays.asList(BigFishNativeBridge.getAllIapIds());
        }

        List<String> result = new ArrayList<>();
        result.add(unlockProductId);
        return result;
    }

    /**
     * The base version always refuses; PurchaseController overrides it to gate on the billing
     * connection and on cached product details.
     */
    protected boolean canStartPurchase(String productId) {
        this.log.info("StartPurchaseIsCanStartPurchase");
        return false;
    }

    protected abstract void launchPurchase(String productId);

    private void logStateChange(String message, PurchaseInitState nextState) {

    }

    protected void initBridge() {
        if (FriendsApplication.isFreeToPlay()) {
            BigFishNativeBridge.notifyIapManagerInited();
        }
    }

    /**
     * Analytics are sent only when an operation is pending. The mode decides whether the failure
     * counts as a purchase or a restore; RestoreAfterInit sends no event.
     */
    protected void onPurchaseFailed(String error, int purchaseUpdateResponseCode, String state, String sku) {
        if (this.purchaseMode != PurchaseMode.None) {
            if (this.purchaseMode == PurchaseMode.PurchaseProductId) {
                reportPurchaseFailure(false, error, purchaseUpdateResponseCode, sku, state);
            } else if (this.purchaseMode == PurchaseMode.Restore) {
                reportPurchaseFailure(true, error, purchaseUpdateResponseCode, sku, state);
            }
        }

        // The error text goes to the bridge only during a purchase or an explicit restore; silent
        // and idle failures pass an empty string.
        String prefix = error;
        if (this.purchaseMode == PurchaseMode.None) {
            prefix = "";
        }
        if (!this.isPurchaseInProgress()) {
            prefix = "";
        }
        if (this.purchaseMode != PurchaseMode.None) {
            this.log.warn("OnPurchaseFailed");
        }
        BigFishNativeBridge.postLongOperationVisible(false);
        if (FriendsApplication.isFreeToPlay()) {
            BigFishNativeBridge.notifyIapPurchase(sku, false, prefix, "");
        } else {
            BigFishNativeBridge.postPurchaseFailed(prefix);
        }
        // Always reset, so a later callback is treated as unsolicited until a new request sets the
        // mode again.
        this.purchaseMode = PurchaseMode.None;
    }

    protected abstract boolean isUserCancelled(int purchaseUpdateResponseCode);

    /**
     * Completion analytics are sent only when isActuallyPurchased is true. Mode None means the
     * store reported a purchase nobody requested, logged as an ON_STARTUP event; RestoreAfterInit
     * sends no event. The bridge event is EVENT_PURCHASE_COMPLETE for new purchases and
     * EVENT_RESTORE_COMPLETED for explicit restores. A silent restore gets an empty string, or
     * RESTORE in free-to-play builds.
     */
    protected void onPurchaseSucceeded(String purchaseToken, String sku, boolean isActuallyPurchased, boolean isRestore) {
        String suffix = FriendsApplication.isFreeToPlay() ? "_" + sku : "";

        String currentSceneName = BigFishNativeBridge.getPlatformManager().getCurrentSceneName();
        Map<String, String> paramsAll =
                StringUtil.twoEntryMap("currentSceneName", currentSceneName, "productId", sku);

        Map<String, String> paramsStandard = StringUtil.singleEntryMap("currentSceneName", currentSceneName);

        String event = "";
        this.log.info("OnPurchaseSucceeded");
        if (isActuallyPurchased) {
            if (purchaseMode == PurchaseMode.None) {
                reportEvent("EVENT_RESTORE_COMPLETED_ON_STARTUP" + suffix, paramsStandard);
                reportEvent("EVENT_PURCHASE_COMPLETED_ON_STARTUP_ALL", paramsAll);
            } else if (this.purchaseMode == PurchaseMode.PurchaseProductId) {
                reportEvent("EVENT_PURCHASE_COMPLETED" + suffix, paramsStandard);
                reportEvent("EVENT_PURCHASE_COMPLETED_ALL", paramsAll);
            } else if (this.purchaseMode == PurchaseMode.Restore) {
                reportEvent("EVENT_RESTORE_COMPLETED" + suffix, paramsStandard);
                reportEvent("EVENT_RESTORE_COMPLETED_ALL", paramsAll);
            }
        }

        BigFishNativeBridge.postLongOperationVisible(false);

        if (!isRestore) {
            event = "EVENT_PURCHASE_COMPLETE";
        } else if (purchaseMode == PurchaseMode.Restore) {
            event = "EVENT_RESTORE_COMPLETED";
        }
        if (FriendsApplication.isFreeToPlay()) {
            BigFishNativeBridge.notifyIapPurchase(sku, true, isRestore ? "RESTORE" : event,
                    purchaseToken);
        } else {
            BigFishNativeBridge.postPurchaseCompleted(event);
        }

        // Clears the native side's primary no-op state after every success, restores included.
        BigFishNativeBridge.postNoOpPrimary(false);
        this.purchaseMode = PurchaseMode.None;
    }

    @Override
    public void restorePurchases(boolean ignoreOwnedPurchases) {
        this.log.info("RestorePurchase");
        purchaseMode = ignoreOwnedPurchases ? PurchaseMode.Restore :
                PurchaseMode.RestoreAfterInit;
        String sku = getProductId();
        boolean isInternetConnectionPresent =
                BigFishNativeBridge.getPlatformManager().checkForInternetConnection(false);
        if (!isInternetConnectionPresent) {
            this.log.warn("checkForInternetConnection false");
            onPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", 0, "RestorePurchase_CheckForInternetConnection", sku);
            return;
        }
        if (!canStartPurchase(sku)) {
            return;
        }
        queryOwnedPurchases();
    }

    private static boolean isNonConsumable(String productId) {
        return !BigFishNativeBridge.isIapConsumable(productId);
    }

    /**
     * Only operations the user started count; RestoreAfterInit and None do not.
     */
    private boolean isPurchaseInProgress() {
        return this.purchaseMode == PurchaseMode.PurchaseProductId ||
                this.purchaseMode == PurchaseMode.Restore;
    }

    protected abstract void queryOwnedPurchases();

    @Override
    public void purchaseProduct(String sku) {
        this.startPurchase(sku);
    }

    @Override
    public void onPurchaseProductPressed(String sku) {
        this.startPurchase(sku);
    }

    @Override
    public void handleTrackerEvent(String productId, String details) {
        this.purchaseTracker.handleEvent(productId, details);
    }

    @Override
    public void updatePurchaseTracking() {
        this.purchaseTracker.update();
    }

    @Override
    public void onStop() { }

    @Override
    public void registerStore() {
        FirebaseF2PStore.register(this);
    }

    public void afterFulfillPurchase(String purchaseToken, String sku,
                                     int purchaseUpdateResponseCode, boolean isRestore) {
        log.info("AfterFulfillPurchase: " + sku);
    }

    private enum PurchaseInitState {
        NotInited,
        Inited,
        ProductsRetrieved,
    }

    /**
     * Mode kept while setup is asynchronous; after product details arrive, the subclass replays
     * the pending operation according to this value.
     */
    protected enum PurchaseMode {
        None,
        RestoreAfterInit,
        PurchaseProductId,
        Restore,
    }
}
