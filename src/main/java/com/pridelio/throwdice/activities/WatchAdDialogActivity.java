/*
 * Lets the user add a rule after watching a rewarded video ad. Tapping Watch hides both buttons
 * and shows the ad if it is loaded; otherwise it starts a load and sets triedToStartAd, so
 * onRewardedVideoAdLoaded shows the ad when it arrives. onRewarded sets justWatchedAd, and the
 * next onResume opens AddPrankRuleActivity and closes this dialog. Closing the ad, failing to
 * load, or stopping the activity brings the buttons back for another try. Ad requests follow a
 * stored preference for non-personalized ads.
 */
package com.pridelio.throwdice.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridelio.throwdice.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class WatchAdDialogActivity extends AppCompatActivity implements RewardedVideoAdListener {
    private RewardedVideoAd mRewardedVideoAd;

    private Button mButtonCancel;
    private Button mButtonWatchAd;
    private TextView mTextViewExplanation;

    /**
     * True only while a tapped Watch is waiting for a load, so preloads started elsewhere do not
     * show an ad by themselves.
     */
    private boolean triedToStartAd;
    /**
     * Set only in onRewarded; it is read in onResume to move on once the ad activity returns.
     */
    private boolean justWatchedAd;


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_add_dialog);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        mButtonCancel = findViewById(R.id.b_cancel_ad);
        mButtonWatchAd = findViewById(R.id.b_continue_ad);
        mTextViewExplanation = findViewById(R.id.tv_ad_explanation);

        triedToStartAd = false;
        justWatchedAd = false;


        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triedToStartAd = false;
                finish();
            }
        });

        mButtonWatchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonCancel.setVisibility(View.GONE);
                mButtonWatchAd.setVisibility(View.GONE);
                mTextViewExplanation.setText("Loading . . .");
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    loadRewardedVideoAd();
                    // From here, onRewardedVideoAdLoaded shows the ad, or
                    // onRewardedVideoAdFailedToLoad restores the buttons.
                    triedToStartAd = true;
                }
            }
        });
    }

    private void loadRewardedVideoAd() {//region
        // The preference is read from its own shared-preferences file on every load. When true,
        // the "npa"="1" network extra asks AdMob for non-personalized ads.
        SharedPreferences sharedPreferences = getSharedPreferences("com.pridelio.throwdice.PREFERENCES_MESSAGE", MODE_PRIVATE);
        AdRequest adRequest;

        if (sharedPreferences.getBoolean("non_personalized_ads_only", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        mRewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id_current), adRequest);
    }//endregion


    @Override
    protected void onResume() {//region
        // False on the first resume, so the dialog stays open until a reward has been earned.
        if (justWatchedAd){
            Intent intent = new Intent(WatchAdDialogActivity.this, AddPrankRuleActivity.class);
            startActivity(intent);
            finish();
        }
        super.onResume();
    }//endregion


    @Override
    protected void onStop() {//region
        // The ad no longer starts by itself once loaded, so the buttons come back for a new try.
        triedToStartAd = false;
        mButtonCancel.setVisibility(View.VISIBLE);
        mButtonWatchAd.setVisibility(View.VISIBLE);
        mTextViewExplanation.setText("Watch an ad to add a new cheat");
        super.onStop();
    }//endregion


    @Override
    protected void onDestroy() {//region
        // Releases the rewarded-ad instance tied to this activity.
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }//endregion


    @Override
    public void onRewardedVideoAdLoaded() {//region
        // Loads begun by onRewarded or by onRewardedVideoAdClosed arrive with the flag false and
        // are only kept ready for the next tap.
        if (triedToStartAd){
            mRewardedVideoAd.show();
        }
    }//endregion


    public void onRewarded(RewardItem reward) {//region
        // Cleared before the reload below, so the preloaded ad is not shown on its own.
        triedToStartAd = false;
        justWatchedAd = true;

        loadRewardedVideoAd();
    }//endregion


    @Override
    public void onRewardedVideoAdClosed() {//region
        mButtonCancel.setVisibility(View.VISIBLE);
        mButtonWatchAd.setVisibility(View.VISIBLE);
        mTextViewExplanation.setText("Watch an ad to add a new cheat");
        triedToStartAd = false;
        // Preloads the next ad so a later tap can show it at once; triedToStartAd is false, so it
        // is not shown on load.
        loadRewardedVideoAd();
    }//endregion


    @Override
    public void onRewardedVideoCompleted() {//region

    }//endregion


    @Override
    public void onRewardedVideoAdLeftApplication() {//region

    }//endregion


    @Override
    public void onRewardedVideoAdOpened() {//region

    }//endregion


    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {//region
        // The errorCode is not used. Restoring the buttons lets the user retry, and a retry calls
        // loadRewardedVideoAd again.
        mTextViewExplanation.setText("There seems to be a problem loading the add. Please check your internet connection");
        mButtonCancel.setVisibility(View.VISIBLE);
        mButtonWatchAd.setVisibility(View.VISIBLE);
    }//endregion


    @Override
    public void onRewardedVideoStarted() {//region

    }//endregion
}
