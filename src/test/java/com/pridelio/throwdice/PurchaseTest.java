/*
 * Tests removing ads by purchase. offer writes the product id and price into private static fields
 * of BillingClient by reflection, and the After step clears them, so a test that offers nothing
 * finds nothing to buy. A purchase sets the ads-removed preference, shows a toast and closes the
 * dialog. Afterwards main hides the banner and its button, and adding a rule skips both the
 * watch-an-ad dialog and the interstitial.
 */
package com.pridelio.throwdice;

import android.content.Context;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pridelio.throwdice.activities.AddPrankRuleActivity;
import com.pridelio.throwdice.activities.MainActivity;
import com.pridelio.throwdice.activities.PrankRulesActivity;
import com.pridelio.throwdice.activities.PurchaseDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTest {

    /** The billing stand-in ships listing no product: only this test code offers one, through its private state. */
    private static void offer(String sku, String price) throws Exception {
        // Both fields are static, so they outlive the test unless closeStore resets them.
        Field field = BillingClient.class.getDeclaredField("offeredSku");
        field.setAccessible(true);
        field.set(null, sku);
        field = BillingClient.class.getDeclaredField("offeredPrice");
        field.setAccessible(true);
        field.set(null, price);
    }

    @After
    public void closeStore() throws Exception {
        offer(null, null);
    }

    private boolean adsRemoved() {
        return context.getSharedPreferences(context.getString(R.string.sharedpreferences_layout), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.preference_ads_removed), false);
    }

    private static PurchaseDialogActivity openPurchase(MainActivity main) throws Exception {
        click(main, R.id.b_remove_ads);
        return next(main, PurchaseDialogActivity.class).get();
    }

    @Test
    public void unpaidStoreSellsNothingAndCancelCloses() throws Exception {
        MainActivity main = launch().get();
        PurchaseDialogActivity purchase = openPurchase(main);
        // With nothing offered, continuing changes nothing: the dialog stays open and the
        // preference stays false.
        click(purchase, R.id.b_continue_purchase);
        flush();
        assertFalse(purchase.isFinishing());
        assertFalse(adsRemoved());
        click(purchase, R.id.b_cancel_purchase);
        assertTrue(purchase.isFinishing());
        // Cancelling closes the dialog but leaves the banner and the remove-ads button shown.
        assertTrue(shown(main, R.id.adView));
        assertTrue(shown(main, R.id.b_remove_ads));
    }

    @Test
    public void purchaseRemovesAds() throws Exception {
        offer(context.getString(R.string.sku_ads_removed), "1,99 €");
        ActivityController<MainActivity> controller = launch();
        PurchaseDialogActivity purchase = openPurchase(controller.get());
        // The price text shows the offered string unchanged.
        assertEquals("1,99 €", ((TextView) purchase.findViewById(R.id.tv_purchase_price)).getText().toString());
        click(purchase, R.id.b_continue_purchase);
        flush();
        assertTrue(adsRemoved());
        assertEquals(context.getString(R.string.toast_purchase_ads_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(purchase.isFinishing());

        // After pausing and resuming, main hides both the banner and the remove-ads button.
        MainActivity main = controller.pause().resume().get();
        assertFalse(shown(main, R.id.adView));
        assertFalse(shown(main, R.id.b_remove_ads));
        PrankRulesActivity rules = openRules(main);
        click(rules, R.id.b_add_new_rule);
        // With ads removed, add opens the editor directly, and saving starts no further activity.
        AddPrankRuleActivity editor = next(rules, AddPrankRuleActivity.class).get();
        click(editor, R.id.b_save_rule);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void purchaseAskedForEarlyStartsOnceTheStoreAnswers() throws Exception {
        offer(context.getString(R.string.sku_ads_removed), "1,99 €");
        // Only create runs, and continue is clicked before any flush, so the purchase waits on the
        // queued work; the flush lets it go through and the dialog finish.
        PurchaseDialogActivity purchase = Robolectric.buildActivity(PurchaseDialogActivity.class).create().get();
        click(purchase, R.id.b_continue_purchase);
        assertFalse(adsRemoved());
        flush();
        assertTrue(adsRemoved());
        assertTrue(purchase.isFinishing());
    }
}
