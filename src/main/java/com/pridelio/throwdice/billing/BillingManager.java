/*
 * Wraps a billing client bound to one activity. The constructor connects at once and tells the
 * listener only when setup answers OK, so callers learn through onBillingClientSetupFinished when
 * the client is ready for queries and purchases. Product queries and the purchase flow pass
 * straight to the client. The client reports purchase results back through onPurchasesUpdated,
 * which forwards only the successful, non-null ones; destroy ends the connection.
 */
package com.pridelio.throwdice.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to the billing client, asks it for product details, starts purchases and hands the
 * purchases it reports as made to the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private final Activity activity;
    private final BillingUpdatesListener billingUpdatesListener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, final BillingUpdatesListener billingUpdatesListener) {
        this.activity = activity;
        this.billingUpdatesListener = billingUpdatesListener;
        // Registering this object as the listener is what routes every purchase result into
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // Any other setup code is dropped without a call, so the listener never hears of a
                // failed connection.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    billingUpdatesListener.onBillingClientSetupFinished();
                }
            }
        });
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        // The flow opens over the activity given to the constructor, and its outcome arrives later
        // in onPurchasesUpdated, not here.
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Cancelled or failed purchases, and an OK with a null list, reach the listener as nothing
        // at all.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            billingUpdatesListener.onPurchasesUpdated(purchases);
        }
    }

    public void destroy() {
        billingClient.endConnection();
    }

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }
}
