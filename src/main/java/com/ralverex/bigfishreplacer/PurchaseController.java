/*
 * Implements the purchase flow on the Google Play Billing library. onCreate builds and connects
 * the client, onBillingSetupFinished queries product details, and onSkuDetailsResponse caches them
 * and replays whatever operation purchaseMode holds. canStartPurchase returns false while the
 * connection or the details are missing, relying on that callback chain to call back in. Purchases
 * from onPurchasesUpdated or from an owned-purchases query pass through handlePurchase and then
 * processPurchase, which consumes or acknowledges them. onAcknowledgeResult then fulfils them
 * through afterFulfillPurchase and fulfillPurchase into the base onPurchaseSucceeded.
 * skuDetailsById is the shared cache that launching, price display and revenue logging all read.
 */
package com.ralverex.bigfishreplacer;

import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

import analytics.AnalyticsManager;

import logging.Logger;

import utils.Functions;
import utils.PurchaseVerifier;
import utils.StringUtil;

public class PurchaseController extends BasePurchaseController implements BillingClientStateListener, PurchasesUpdatedListener {
    private final Logger log = Logger.forClass(PurchaseController.class);
    /**
     * Keyed by product id; only filled by a successful details query, and never cleared in this
     * class.
     */
    private final HashMap<String, SkuDetails> skuDetailsById = new HashMap<>();
    private BillingClient billingClient;

    // Hands the acknowledge result on; the listener itself checks whether it succeeded
    private static void onAcknowledgeResponse(Functions.Action2<BillingResult, String> onAcknowledgePurchaseResponseListener,
                                              BillingResult result) {
        onAcknowledgePurchaseResponseListener.call(result, "$Error while acknowledging purchase");
    }

    /**
     * Consume results go through the same listener as acknowledgements, so a successful consume
     * also reaches onAcknowledgeResult and is fulfilled.
     */
    private static void onConsumeResponse(Functions.Action2<BillingResult, String> onAcknowledgePurchaseResponseListener,
                                          BillingResult result, String purchaseToken) {
        onAcknowledgePurchaseResponseListener.call(result, "$Error while consuming purchase");
    }

    private double getPriceAmount(SkuDetails details) {
        // Converts micros to currency units: 1990000 becomes 1.99.
        return details.getPriceAmountMicros() / 1000000.0D;
    }

    private String getPurchaseSku(Purchase purchase) {
        // Only the first product of a purchase is used, so a purchase listing several products is
        // handled as its first one.
        return purchase.getSkus().get(0);
    }

    /**
     * Checks run in order: a premium build accepts only the unlock product; the state must be 1
     * (PURCHASED), and state 2 (PENDING) is only logged extra before failing; the signature must
     * verify against the configured billing key. The purchase is tracked before the suspended
     * check, so a suspended engine still records it but neither acknowledges nor consumes it.
     */
    private void handlePurchase(Purchase purchase, int responseCode, boolean isRestore) {
        String sku = getPurchaseSku(purchase);
        if (!FriendsApplication.isFreeToPlay() && !sku.equals(getProductId())) {
            onPurchaseFailed("$Wrong purchase", 0,
                    "HandlePurchase", sku);
            return;
        }

        if (purchase.getPurchaseState() != 1) {
            if (purchase.getPurchaseState() == 2) {
                log.warn("HandlePurchase PENDING");
            }
            onPurchaseFailed("Purchase is pending", 0,
                    "", sku);
            return;
        }

        if (!PurchaseVerifier.verify(purchase, FriendsApplication.getConfig().getBillingKey())) {
            onPurchaseFailed("EVENT_PURCHASE_ERROR_VALIDATION", 0,
                    "", sku);
            return;
        }

        purchaseTracker.addPurchase(purchase.getPurchaseToken(), sku, new Date(purchase.getPurchaseTime()));
        log.info(String.format("HandlePurchase begin: %s, isRestored = %s", sku, isRestore ? "1" : "0"));
        if (engineState == stateSuspended) {
            return;
        }

        processPurchase(purchase.getPurchaseToken(), sku, responseCode, isRestore, purchase);
    }

    /**
     * Free-to-play consumables are consumed so they can be bought again; everything else is
     * acknowledged. Both paths report to the same listener.
     */
    private void processPurchase(String purchaseToken, String sku,
                                 int responseCode, boolean isRestore, Purchase purchase) {
        Functions.Action2<BillingResult, String> acknowledgePurchaseResponseListener = (result, responseMessage) -> onAcknowledgeResult(purchaseToken, sku, responseCode, isRestore, result, responseMessage);
        Runnable acknowledgePurchase = () -> acknowledgeOrFulfill(purchase, purchaseToken, acknowledgePurchaseResponseListener, sku, responseCode, isRestore);
        Runnable consumePurchase = () -> consumePurchase(purchaseToken, acknowledgePurchaseResponseListener);
        if (FriendsApplication.isFreeToPlay()) {
            if (BigFishNativeBridge.isIapConsumable(sku)) {
                consumePurchase.run();
            } else {
                acknowledgePurchase.run();
            }
        } else {
            acknowledgePurchase.run();
        }
    }

    /**
     * An already ready client is left alone; otherwise the result arrives in
     * onBillingSetupFinished or onBillingServiceDisconnected.
     */
    private void connectBillingClient() {
        if (this.billingClient.isReady()) {
            return;
        }
        setLoadingVisible(true);
        this.billingClient.startConnection(this);
    }

    /**
     * Free-to-play builds wait until the activity has resumed and query only while the cache is
     * empty. Premium builds query again on every call, and an empty product list skips the query.
     */
    private void querySkuDetails() {
        if (!this.billingClient.isReady()) {
            return;
        }
        if (FriendsApplication.isFreeToPlay()) {
            if (!resumed) {
                return;
            }
            if (!skuDetailsById.isEmpty()) {
                return;
            }
        }
        List<String> skuList = getProductIds();
        if (skuList.isEmpty()) {
            return;
        }
        setLoadingVisible(true);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(skuList).setType("inapp");
        this.billingClient.querySkuDetailsAsync(params.build(),
                (result, skuDetailsList) -> onSkuDetailsResponse(result, skuDetailsList));
    }

    /**
     * Code 0 means OK. The token is marked acknowledged before the terminated check, so the
     * tracker stays correct even when fulfilment is skipped.
     */
    private void onAcknowledgeResult(String purchaseToken, String sku,
                                     int purchaseUpdateResponseCode, boolean isRestore, BillingResult result, String message) {
        if (result.getResponseCode() == 0) {
            this.purchaseTracker.markAcknowledged(purchaseToken);
            if (engineState == stateTerminated) {
                return;
            }

            afterFulfillPurchase(purchaseToken, sku, purchaseUpdateResponseCode, isRestore);

        } else {
            onPurchaseFailed(message, result.getResponseCode(), "", sku);
        }
    }

    /**
     * A purchase that the store already reports as acknowledged, such as one found by a restore,
     * skips the acknowledge call and is fulfilled directly.
     */
    private void acknowledgeOrFulfill(Purchase purchase, String purchaseToken, Functions.Action2<BillingResult, String> acknowledgePurchaseResponseListener, String sku, int responseCode, boolean isRestore) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> onAcknowledgeResponse(acknowledgePurchaseResponseListener, result));
        } else {
            fulfillPurchase(purchaseToken, sku, responseCode, isRestore);
        }
    }

    private void consumePurchase(String purchaseToken, Functions.Action2<BillingResult, String> acknowledgePurchaseResponseListener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        this.billingClient.consumeAsync(consumeParams, (result, token) -> onConsumeResponse(acknowledgePurchaseResponseListener, result, token));
    }

    /**
     * isPurchased becomes true as soon as any purchase is returned, even if handlePurchase then
     * rejects it. An empty result reports RESTORE_EMPTY. In premium builds, if the native side
     * believes the game is unlocked, it is told to revoke the purchase.
     */
    private void onRestorePurchasesResponse(BillingResult result,
                                            List<Purchase> purchases) {
        boolean isPurchased = false;
        if (result.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // Consumable products are not reported as restored
                boolean isRestore = FriendsApplication.isFreeToPlay()
                        ? !BigFishNativeBridge.isIapConsumable(getPurchaseSku(purchase))
                        : true;
                handlePurchase(purchase, result.getResponseCode(), isRestore);
                isPurchased = true;
            }
        }
        if (!isPurchased) {
            this.onPurchaseFailed("EVENT_PURCHASE_ERROR_RESTORE_EMPTY", 0, "QueryPurchases", "");
            if (!FriendsApplication.isFreeToPlay()) {
                if (BigFishNativeBridge.nativeIsPurchased()) {
                    BigFishNativeBridge.postPurchaseFailed("ACTION_REVOKE_PURCHASE");
                }
            }
        }
    }

    /**
     * After caching, the pending operation is replayed. A restore calls restorePurchases with the
     * same flag, which keeps the mode. A purchase calls launchPurchase with the remembered id.
     * This time canStartPurchase finds the cached details, unless the requested id was not among
     * those returned.
     */
    private void onSkuDetailsResponse(BillingResult result,
                                      List<SkuDetails> skuDetailsList) {
        if (result.getResponseCode() == 0 && !skuDetailsList.isEmpty()) {
            for (SkuDetails details : skuDetailsList) {
                String skuId = details.getSku();
                this.skuDetailsById.put(skuId, details);
                if (FriendsApplication.isFreeToPlay()) {
                    BigFishNativeBridge.sendIapConfirm(skuId);
                }
            }
            if (purchaseMode == PurchaseMode.RestoreAfterInit) {
                restorePurchases(false);
            } else if (purchaseMode == PurchaseMode.PurchaseProductId) {
                launchPurchase(pendingProductId);
            } else if (purchaseMode == PurchaseMode.Restore) {
                restorePurchases(true);
            }
        } else if (result.getResponseCode() == 0 && skuDetailsList.isEmpty()) {
            // A successful query with no products means none of the requested ids exist in the
            // store.
            this.onPurchaseFailed("EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND", result.getResponseCode(), "", "");
        } else {
            this.onPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", result.getResponseCode(), "", "");
        }
    }

    /**
     * Two asynchronous gates each return false and start work whose callback re-runs the
     * operation: first the connection, then the product details.
     */
    @Override
    protected boolean canStartPurchase(String productId) {
        super.canStartPurchase(productId);
        if (!this.billingClient.isReady()) {
            connectBillingClient();
            return false;
        }

        SkuDetails skuDetails = this.skuDetailsById.get(productId);
        if (skuDetails == null) {
            querySkuDetails();
            return false;
        }
        return true;
    }

    /**
     * Requires cached details for the id. Code 0 only means the billing screen opened; the actual
     * outcome arrives later in onPurchasesUpdated.
     */
    @Override
    protected void launchPurchase(String productId) {
        setLoadingVisible(true);
        SkuDetails skuDetails = this.skuDetailsById.get(productId);

        Cocos2dxActivity appActivity = Cocos2dxActivity.getInstance();

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        int responseCode = this.billingClient.launchBillingFlow(appActivity, flowParams).getResponseCode();
        boolean success = responseCode == 0;

        if (!success) {
            log.warn("beginPurchase failed");
            onPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", responseCode, "", skuDetails.getSku());
        }
    }

    /**
     * Type 1 is the title, 2 the description and 3 the formatted price; any other type, or an
     * uncached id, gives an empty string.
     */
    @Override
    public String getProductInfo(String productId, int type) {
        SkuDetails skuDetails = this.skuDetailsById.get(productId);
        if (skuDetails == null) {
            return "";
        }
        String details = "";
        if (type == 1) {
            details = skuDetails.getTitle();
        } else if (type == 2) {
            details = skuDetails.getDescription();
        } else if (type == 3) {
            // Non-breaking spaces in store-formatted prices are turned into plain spaces before
            // the display check.
            String priceCurrencyAmount = skuDetails.getPrice().replace('\u00a0', ' ');
            boolean displayable = StringUtil.isDisplayable(priceCurrencyAmount);
            boolean questionMarkOnly = priceCurrencyAmount.contains("?");
            // Rebuild the price from currency code and amount when the formatted price can't be shown
            if (!displayable || questionMarkOnly) {
                String currency = skuDetails.getPriceCurrencyCode();
                double priceAmount = getPriceAmount(skuDetails);
                // For example, currency USD with 1990000 micros becomes USD 1.99.
                priceCurrencyAmount = (String.format(Locale.US, "%s %.2f", currency, (float)
                        priceAmount)).replace('\u00a0', ' ');
                displayable = StringUtil.isDisplayable(priceCurrencyAmount);
            }
            details = StringUtil.normalize(priceCurrencyAmount);
        }
        return details;
    }

    @Override
    public void onResume() {
        super.onResume();
        querySkuDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.billingClient == null) {
            return;
        }
        this.billingClient.endConnection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.billingClient = BillingClient.newBuilder(FriendsApplication.getContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Premium builds start in RestoreAfterInit, so the first successful details query triggers
        // a silent restore; free-to-play builds start with nothing pending.
        this.purchaseMode = PurchaseMode.RestoreAfterInit;
        if (FriendsApplication.isFreeToPlay()) {
            this.purchaseMode = PurchaseMode.None;
        }
        this.connectBillingClient();
        initBridge();
    }

    /**
     * Only response code 0 counts as a real purchase. Revenue is logged only when details are
     * cached. A purchase arriving with code 7 is fulfilled but sends no completion analytics.
     */
    protected void fulfillPurchase(String purchaseToken, String sku, int purchaseUpdateResponseCode, boolean isRestore) {
        boolean isSucceed = purchaseUpdateResponseCode == 0;
        if (isSucceed) {
            SkuDetails skuDetails = this.skuDetailsById.get(sku);
            if (skuDetails != null) {
                String currency = skuDetails.getPriceCurrencyCode();
                double priceAmount = getPriceAmount(skuDetails);
                AnalyticsManager.getInstance().logPurchase(sku, currency, priceAmount);
            }
        }
        super.onPurchaseSucceeded(purchaseToken, sku, isSucceed, isRestore);
    }

    /**
     * The sku of the first purchase is kept for failure events. Code 0 delivers new purchases.
     * Code 7 (ITEM_ALREADY_OWNED) with a list handles them as restores, and code 7 without a list
     * switches to an explicit restore and queries the store. Code -1 means the service
     * disconnected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result,
                                   List<Purchase> list) {
        String sku = "";
        if (list != null && list.size() > 0) {
            sku = getPurchaseSku(list.get(0));
        }
        if (result.getResponseCode() == 0
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase, result.getResponseCode(), false);
            }
        } else if (result.getResponseCode() == 7
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase, result.getResponseCode(), true);
            }
        } else if (result.getResponseCode() == codeCancelled) {
            this.onPurchaseFailed("", result.getResponseCode(), "", sku);
        } else if (result.getResponseCode() == -1) {
            this.onPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", result.getResponseCode(), "", sku);
        } else if (result.getResponseCode() == 7) {
            this.purchaseMode = PurchaseMode.Restore;
            queryOwnedPurchases();
        } else {
            this.onPurchaseFailed("", result.getResponseCode(), "", sku);
        }
    }

    @Override
    protected boolean isUserCancelled(int purchaseUpdateResponseCode) {
        return purchaseUpdateResponseCode == codeCancelled;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Code 3 (BILLING_UNAVAILABLE) is reported as not allowed; every other error counts as a
        // connection failure.
        if (billingResult.getResponseCode() == 0) {
            log.info("OnBillingInitializeSucceeded");
            querySkuDetails();
        } else {
            if (billingResult.getResponseCode() == 3) {
                log.warn("OnBillingInitializeFailed: " + billingResult.getDebugMessage());
                this.onPurchaseFailed("EVENT_PURCHASE_ERROR_NOT_ALLOWED", billingResult.getResponseCode(), "", "");
            } else {
                log.warn("OnBillingInitializeFailed: " + billingResult.getDebugMessage());
                this.onPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", billingResult.getResponseCode(), "", "");
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        log.info("onBillingServiceDisconnected");
        // Nothing reconnects here; the next canStartPurchase sees that the client is not ready and
        // starts the connection again.
        onPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", 0, "onBillingServiceDisconnected", "");
    }

    @Override
    public void afterFulfillPurchase(String purchaseToken, String sku, int purchaseUpdateResponseCode, boolean isRestore) {
        super.afterFulfillPurchase(purchaseToken, sku, purchaseUpdateResponseCode, isRestore);
        // The base method only logs; this override adds fulfilment, which ends in
        // onPurchaseSucceeded.
        fulfillPurchase(purchaseToken, sku, purchaseUpdateResponseCode, isRestore);
    }

    @Override
    protected void queryOwnedPurchases() {
        // Only one-time products are queried; results go to onRestorePurchasesResponse.
        QueryPurchasesParams restoreParams = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();
        this.billingClient.queryPurchasesAsync(restoreParams,
                (result, list) -> onRestorePurchasesResponse(result, list));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
