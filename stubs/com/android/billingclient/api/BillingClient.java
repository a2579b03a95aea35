// Stand-in for the Play Billing library (1.x API), which is not served here; it reaches no store.
// It answers unpaid: it lists no product and completes no purchase. Only code among the tests can
// list a product, by setting its private state.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponse {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    // The product on offer and its price: none as shipped. The stand-in never sets them; only the
    // tests' own code does.
    private static String offeredSku;
    private static String offeredPrice;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        if (offeredSku != null && params.getSkusList().contains(offeredSku)) {
            details.add(new SkuDetails(offeredSku, offeredPrice));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSku();
        final boolean bought = sku.equals(offeredSku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bought) {
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(sku)));
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null);
                }
            }
        });
        return BillingResponse.OK;
    }
}
