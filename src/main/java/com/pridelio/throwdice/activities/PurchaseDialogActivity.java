/*
 * Sells the in-app product that removes ads, driven by callbacks from BillingManager. Once billing
 * setup finishes, the SKU details are queried. Their response shows the price and marks the dialog
 * ready. Continue starts the purchase flow when the dialog is ready; a tap that comes earlier is
 * remembered and started from the details response instead. A purchase update containing the SKU
 * stores the ads-removed flag in the layout preferences that PrankRulesActivity reads, then closes
 * the dialog. onDestroy releases and nulls the manager, and every later use checks for null.
 */
package com.pridelio.throwdice.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pridelio.throwdice.R;
import com.pridelio.throwdice.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDialogActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener, SkuDetailsResponseListener {

    private TextView mTextViewPrice;
    private Button mButtonContinue;
    private Button mButtonCancel;

    private BillingManager billingManager;
    private SharedPreferences mPreferencesLayout;

    private String sku_ads_removed;

    private final String BILLING_TYPE = BillingClient.SkuType.INAPP;

    /**
     * Set only after an OK SKU-details response; until then, Continue just records the attempt.
     */
    private boolean readyForPurchase;
    /**
     * Lets a Continue tap made before the details arrive start the purchase once they do.
     */
    private boolean triedToPurchaseAlready;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_dialog);

        mTextViewPrice = findViewById(R.id.tv_purchase_price);
        mButtonCancel = findViewById(R.id.b_cancel_purchase);
        mButtonContinue = findViewById(R.id.b_continue_purchase);

        mPreferencesLayout = getSharedPreferences(getString(R.string.sharedpreferences_layout), MODE_PRIVATE);
        billingManager = new BillingManager(this, this);

        sku_ads_removed = getString(R.string.sku_ads_removed);

        readyForPurchase = false;
        triedToPurchaseAlready = false;

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the readiness check, so an early tap is never lost.
                triedToPurchaseAlready = true;
                if (readyForPurchase){
                    // The manager is null after onDestroy, so a late tap does nothing.
                    if (billingManager == null){
                        return;
                    }
                    billingManager.initiatePurchaseFlow(sku_ads_removed, BILLING_TYPE);
                }
            }
        });
    }


    @Override
    public void onBillingClientSetupFinished() {
        ArrayList<String> skuList = new ArrayList<>();
        // Only the single ads-removal SKU is queried.
        skuList.add(sku_ads_removed);

        if (billingManager == null){
            return;
        }

        billingManager.querySkuDetailsAsync(BILLING_TYPE, skuList, this);
    }


    @Override
    public void onPurchasesUpdated(List<Purchase> purchasesList) {
        boolean ads_purchased = false;

        // Any purchase with the matching SKU counts and others are ignored; an empty list leaves
        // the flag false and the dialog open.
        for (Purchase purchase : purchasesList){
            if (purchase.getSku().equals(sku_ads_removed)){
                ads_purchased = true;
            }
        }

        if (ads_purchased) {
            SharedPreferences.Editor editor = mPreferencesLayout.edit();
            editor.putBoolean(getString(R.string.preference_ads_removed), true);
            editor.apply();

            Toast.makeText(PurchaseDialogActivity.this, getString(R.string.toast_purchase_ads_removed), Toast.LENGTH_LONG).show();
            finish();
        }
    }


    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        String sku;
        String price;

        // On a non-OK code or a null list, readyForPurchase stays false and a pending tap is not
        // acted on.
        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                sku = skuDetails.getSku();
                price = skuDetails.getPrice();
                if (getString(R.string.sku_ads_removed).equals(sku)) {
                    mTextViewPrice.setText(price);
                }
            }
            // Set after the loop even when no returned detail matched the SKU, in which case the
            // price text is left unchanged.
            readyForPurchase = true;
            // Starts the flow for a tap made before the details arrived.
            if (triedToPurchaseAlready){
                if (billingManager == null){
                    return;
                }
                billingManager.initiatePurchaseFlow(sku_ads_removed, BILLING_TYPE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after destroy so the null checks in callbacks and the click handler stop further
        // billing calls.
        billingManager.destroy();
        billingManager = null;
    }



}
