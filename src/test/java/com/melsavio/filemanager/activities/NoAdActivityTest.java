/*
 * Checks the ad-removal screen against billing when no store is present. The screen is started
 * through the application, as the system would start it, so it must be declared in the manifest.
 * Its buy button then only shows the starting toast and grants nothing. A purchase of the ad-free
 * product is then passed straight to the shared PurchaseHelper instance, which must record the ad
 * as removed and close the screen.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.helpers.PurchaseHelper;
import com.melsavio.filemanager.phoenixos.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoAdActivityTest {

    @Test
    public void withoutTheStoreNothingIsBoughtAndAPurchaseTheStoreReportsClosesTheScreen() throws Exception {
        // started as the system starts a screen, which it must find in the manifest
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an activity that the manifest does not declare fails
        // instead of being recorded.
        shadowOf(app).checkActivities(true);
        app.startActivity(new Intent(app, NoAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        NoAdActivity activity = Robolectric.buildActivity(NoAdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AppRunner.settle();
        activity.findViewById(R.id.text_get).performClick();
        // The toast shows the tap reached the purchase start; because no store answers, nothing is
        // granted.
        assertEquals(activity.getString(R.string.purchase_init), ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseHelper.getInstance().hasRemovedAd());

        // the store reports the ad-free version bought (only a test plays the store)
        Purchase bought = new Purchase("{\"productId\":\"filemgr_ad_free_version\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        // An OK response together with the purchase list is the same call the store's listener
        // would receive after a completed buy.
        PurchaseHelper.getInstance().onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(bought));
        AppRunner.settle();
        assertTrue(PurchaseHelper.getInstance().hasRemovedAd());
        assertTrue(activity.isFinishing());
    }
}
