/*
 * Keeps one billing client for the app, created on the first getInstance. Once its connection is
 * set up, it asks Play for owned in-app purchases. Purchases from that query and from
 * onPurchasesUpdated both go through handlePurchases. That method acknowledges unacknowledged
 * purchases and, the first time the ad-free product is seen as purchased, sets removedAd and sends
 * a local broadcast. Prices come from querySkuDetails, whose answer goes to the one registered
 * listener and is also kept so purchase can open the billing flow.
 */
package com.melsavio.filemanager.helpers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melsavio.filemanager.FileManagerApplication;

import java.util.Collections;
import java.util.List;

/**
 * The in-app purchase that removes the ads, through Google Play Billing. The ads count as removed
 * only while Play reports the purchase; without Play the product is unpaid.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {

    /**
     * The product id sent in the details query and matched against every purchase.
     */
    public static final String SKU_AD_FREE = "filemgr_ad_free_version";

    public interface OnSkuDetailsListener {
        void onSkuDetailsLoaded(List<SkuDetails> productDetailsList);

        void onError(int responseCode);

        void onFinished();
    }

    /**
     * The single shared instance. getInstance is synchronized, so concurrent first calls create
     * only one client.
     */
    private static PurchaseHelper instance;

    private final BillingClient client;
    private OnSkuDetailsListener skuDetailsListener;
    private SkuDetails adFreeDetails;
    private boolean removedAd;

    private PurchaseHelper() {
        // The client uses the application context, not an activity. Pending purchases are enabled,
        // but they count in handlePurchases only once their state is PURCHASED.
        client = BillingClient.newBuilder(FileManagerApplication.getAppContext())
                .setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Owned purchases are read only after setup reports OK. If setup fails,
                    // removedAd stays false.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public static synchronized PurchaseHelper getInstance() {
        if (instance == null) {
            instance = new PurchaseHelper();
        }
        return instance;
    }

    public boolean isReady() {
        return client.isReady();
    }

    public boolean hasRemovedAd() {
        return removedAd;
    }

    public void setSkuDetailsListener(OnSkuDetailsListener listener) {
        skuDetailsListener = listener;
    }

    /**
     * Loads the price of the ad-free version; the listener hears the details or the error code.
     */
    public void querySkuDetails() {
        // When the client is not connected, the listener still hears an error and then onFinished,
        // so a caller waiting for onFinished is released.
        if (!client.isReady()) {
            if (skuDetailsListener != null) {
                skuDetailsListener.onError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
                skuDetailsListener.onFinished();
            }
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_AD_FREE))
                .setType(BillingClient.SkuType.INAPP).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                // The listener is read when the answer arrives, so one set in the meantime still
                // hears it. With no listener the answer is dropped, including the price that
                // purchase needs.
                if (skuDetailsListener == null) {
                    return;
                }
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (SkuDetails details : list) {
                        // Only the ad-free product's details are kept for purchase; the full list
                        // still goes to the listener.
                        if (SKU_AD_FREE.equals(details.getSku())) {
                            adFreeDetails = details;
                        }
                    }
                    skuDetailsListener.onSkuDetailsLoaded(list);
                } else {
                    skuDetailsListener.onError(result.getResponseCode());
                }
                // onFinished follows both the success path and the error path.
                skuDetailsListener.onFinished();
            }
        });
    }

    /**
     * Starts Play's purchase screen once the price has loaded.
     */
    public void purchase(Activity activity) {
        // Without loaded details, a call only starts loading them. purchase must be called again
        // after the listener has heard the details.
        if (adFreeDetails == null) {
            querySkuDetails();
            return;
        }
        // The outcome of the flow arrives later in onPurchasesUpdated, not here.
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(adFreeDetails).build());
    }

    private void queryPurchases() {
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(purchases);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A result other than OK, such as a cancelled flow, leaves the state unchanged.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases);
        }
    }

    /**
     * A completed purchase of the ad-free version removes the ads and is acknowledged to Play.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases fail the state check and are skipped until Play reports them again
            // as purchased.
            if (purchase.getSkus().contains(SKU_AD_FREE)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    // Already acknowledged purchases, for example ones found by the startup query
                    // on a later launch, are not sent again.
                    client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        }
                    });
                }
                // The broadcast goes out only on the first change, so repeated queries and updates
                // do not notify receivers again.
                if (!removedAd) {
                    removedAd = true;
                    LocalBroadcastManager.getInstance(FileManagerApplication.getAppContext())
                            .sendBroadcast(new Intent("action_removed_ad"));
                }
            }
        }
    }
}
