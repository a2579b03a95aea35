/*
 * Drives the ad and consent paths through real activities under Robolectric, using the shared
 * steps of AppTest. The consent form decides what the banner shows and whether it returns on later
 * starts. The privacy screen, opened from the rules list, either opens the policy or clears
 * consent so the form comes back. The watch-an-ad dialog gates the rule editor, and every way out
 * of the editor starts the interstitial's activity.
 */
package com.pridelio.throwdice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.pridelio.throwdice.activities.AddPrankRuleActivity;
import com.pridelio.throwdice.activities.MainActivity;
import com.pridelio.throwdice.activities.PrankRulesActivity;
import com.pridelio.throwdice.activities.PrivacyActivity;
import com.pridelio.throwdice.activities.PurchaseDialogActivity;
import com.pridelio.throwdice.activities.WatchAdDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTest {

    /**
     * Reads the flag straight from the app's preferences file, with false when it was never
     * written.
     */
    private boolean nonPersonalizedAdsOnly() {
        return context.getSharedPreferences("com.pridelio.throwdice.PREFERENCES_MESSAGE", Context.MODE_PRIVATE)
                .getBoolean("non_personalized_ads_only", false);
    }

    /** Opens PrivacyActivity from the rules screen, picks button, and hands the result back. */
    private static PrivacyActivity privacy(PrankRulesActivity rules, int button) {
        // The data-use button starts PrivacyActivity for a result; Robolectric only records that
        // request, so it is taken here and built by hand.
        click(rules, R.id.b_data_use);
        ShadowActivity.IntentForResult request = shadowOf(rules).getNextStartedActivityForResult();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, request.intent).setup().get();
        // With 0 the screen is only opened, so the caller can inspect its buttons; otherwise its
        // result code and intent are delivered back to the rules screen as the system would do.
        if (button != 0) {
            click(privacy, button);
            shadowOf(rules).receiveResult(request.intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        }
        return privacy;
    }

    @Test
    public void firstStartAsksForConsentAndLoadsTheBanner() throws Exception {
        MainActivity main = launch().get();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        TextView banner = main.findViewById(R.id.adView);
        assertEquals("", banner.getText().toString());

        chooseConsent(1);
        flush();
        assertTrue(nonPersonalizedAdsOnly());
        assertEquals("Ad", banner.getText().toString());
        launch();
        // The dialog count is cumulative over the test, so 1 here means the relaunch showed no new
        // form.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adFreeChoiceOffersThePurchaseAndAsksAgainLater() throws Exception {
        MainActivity main = launch().get();
        chooseConsent(2);
        next(main, PurchaseDialogActivity.class);
        // Choosing ad-free leaves the non-personalised flag false, and the count of 2 after the
        // relaunch shows the form is asked again.
        assertFalse(nonPersonalizedAdsOnly());
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyOpensThePolicyOrResetsConsent() throws Exception {
        ActivityController<MainActivity> controller = launch();
        chooseConsent(0);
        PrankRulesActivity rules = openRules(controller.get());
        assertTrue(shown(rules, R.id.b_data_use));

        PrivacyActivity privacy = privacy(rules, R.id.b_privacy_policy);
        assertTrue(privacy.isFinishing());
        // The policy button finishes PrivacyActivity, and the rules screen then starts a view
        // intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(rules).getNextStartedActivity().getAction());

        privacy = privacy(rules, R.id.b_privacy_data);
        assertTrue(privacy.isFinishing());
        assertTrue(rules.isFinishing());
        // The privacy-data choice finishes both screens; pausing and resuming main, then flushing,
        // brings the consent form back as the second shown dialog.
        controller.pause().resume();
        flush();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With the ads-removed preference set, the privacy-data button is hidden; passing 0 opens
        // the screen without clicking anything.
        context.getSharedPreferences(context.getString(R.string.sharedpreferences_layout), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.preference_ads_removed), true).apply();
        privacy = privacy(openRules(controller.get()), 0);
        assertFalse(shown(privacy, R.id.b_privacy_data));
    }

    @Test
    public void watchedAdOpensTheRuleEditor() throws Exception {
        PrankRulesActivity rules = openRules(launch().get());
        click(rules, R.id.b_add_new_rule);
        WatchAdDialogActivity cancelled = next(rules, WatchAdDialogActivity.class).get();
        click(cancelled, R.id.b_cancel_ad);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look offline, so continuing keeps both dialog
        // buttons visible instead of loading the ad.
        shadowOf(network).setActiveNetworkInfo(null);
        click(rules, R.id.b_add_new_rule);
        WatchAdDialogActivity offline = next(rules, WatchAdDialogActivity.class).get();
        click(offline, R.id.b_continue_ad);
        flush();
        assertTrue(shown(offline, R.id.b_continue_ad));
        assertTrue(shown(offline, R.id.b_cancel_ad));
        // The saved network info is put back before addRule, which needs the ad to load.
        shadowOf(network).setActiveNetworkInfo(online);
        addRule(rules);
    }

    @Test
    public void leavingTheRuleEditorShowsTheLoadedInterstitial() throws Exception {
        PrankRulesActivity rules = openRules(launch().get());
        // Each pass opens a fresh editor and leaves it one way: save, then quit, then back.
        for (int leave = 0; leave < 3; leave++) {
            AddPrankRuleActivity editor = addRule(rules);
            if (leave == 0) {
                click(editor, R.id.b_save_rule);
            } else if (leave == 1) {
                click(editor, R.id.b_quit_adding);
            } else {
                editor.onBackPressed();
            }
            next(editor, AdActivity.class);
            assertTrue(editor.isFinishing());
        }
    }
}
