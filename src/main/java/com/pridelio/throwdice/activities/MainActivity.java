/*
 * Runs the dice screen, where up to six die fragments sit in six frames and a roll button rolls
 * only the visible ones. Long clicks on two trigger buttons and the volume keys call triggered,
 * which checks rules loaded from the database on an IO thread; a rule matching the trigger and the
 * current dice count arms the next roll, which then may force the rule's combination onto random
 * dice. Five taps on the settings button open the rules screen, and on first use a message and a
 * blinking arrow lead the user to do that, with completion stored in preferences. Ad consent is
 * fetched, stored as a non_personalized_ads_only preference that getAdRequest reads, and asked for
 * through a consent form when unknown; a stored purchase flag hides the banner instead.
 */
package com.pridelio.throwdice.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelio.throwdice.ImageViewFragment;
import com.pridelio.throwdice.MyExecutors;
import com.pridelio.throwdice.R;
import com.pridelio.throwdice.Trigger;
import com.pridelio.throwdice.data.AppDatabase;
import com.pridelio.throwdice.data.Rule;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

public class MainActivity extends AppCompatActivity {

    /**
     * Count of visible dice, set to 6 in onCreate; the minus and plus handlers keep it between 1
     * and 6 and change it by exactly one step.
     */
    private int numberOfDice;
    private TextView mTextViewDiceCounter;
    /**
     * Read from the layout preferences in onCreate and read again in onResume, so a purchase made
     * while this screen was paused takes effect on return.
     */
    private boolean ads_removed;
    /**
     * True once the user has finished the five settings taps; stored under "understood" so the
     * one-time message is not shown on later launches.
     */
    private boolean message_given;

    /**
     * Fragment number k lives in frame number k, and both take part in a roll only while
     * numberOfDice is at least k.
     */
    private ImageViewFragment fragment1,fragment2,fragment3,fragment4,fragment5,fragment6;
    private FrameLayout frame1,frame2,frame3,frame4,frame5,frame6;
    /**
     * Shadow pieces under the first and second row of dice; showRightAmountOfDice swaps which
     * piece of each row is visible so the shadow matches the visible dice.
     */
    private View mViewShadowLine1Full,mViewShadowLine2Full,mViewShadowLine1_3of3,
            mViewShadowLine1_2of3,mViewShadowLine1_1of3,mViewShadowLine2_2of3,mViewShadowLine2_1of3;
    private ImageView mImageViewArrow;
    private TextView mTextViewInstruction;
    private Button mButtonRollDice;
    private Button mButtonLessDice;
    private Button mButtonMoreDice;
    private Button mButtonTriggerLeft;
    private Button mButtonTriggerRight;
    private Button mButtonUnderstood;


    private FragmentManager fragmentManager;
    private Button mButtonRemoveAds;
    /**
     * Running arrow timer, or null after stopInstruction; startInstruction replaces it on every
     * restart, so cancel always reaches the current one.
     */
    private CountDownTimer blinker;
    private ImageButton mButtonSettings;
    /**
     * Taps on the settings button since the last opening of the rules screen; reset on the fifth
     * tap and in onResume.
     */
    private int timesSettingsClicked;

    private SharedPreferences mPreferences;

    private AppDatabase database;
    private Executor ioThreadExecutor;
    private Executor mainThreadExecutor;
    /**
     * Armed flag for the next roll: set by triggered, cleared by the next roll and by any change
     * of the dice count, so a rule rigs at most one roll and only for the count it matched.
     */
    private boolean currentlyTriggered;
    /**
     * Assigned on the IO thread by getRules and read on the main thread by triggered; it stays
     * null until the first load finishes, and triggers before then do nothing.
     */
    private List<Rule> listOfRules;
    /**
     * Digits of the forced outcome; each character becomes a face value through
     * Character.getNumericValue in rollDiceWithOutcome.
     */
    private String combination;
    /**
     * Chance used by an armed roll: compared against Random.nextInt(100), with 100 meaning always.
     */
    private int percentage;

    private LinearLayout messageLayout;

    private SharedPreferences mPreferencesLayout;

    private ConsentForm consentForm;
    /**
     * True from consentForm.load() until the form opens or reports an error; stops a second load
     * when dealWithConsentIssues runs again from onResume.
     */
    private boolean formBeingOpened;

    /**
     * Set to null once ads are removed, so the hiding block in onResume runs at most once.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reset before dealWithConsentIssues, whose callback reads it to decide whether to load
        // the form.
        formBeingOpened = false;
        dealWithConsentIssues();

        // This one file holds both the "understood" flag and the consent choice that getAdRequest
        // reads.
        mPreferences = this.getSharedPreferences("com.pridelio.throwdice.PREFERENCES_MESSAGE", Context.MODE_PRIVATE);
        message_given = mPreferences.getBoolean("understood", false);
        mPreferencesLayout = this.getSharedPreferences(getString(R.string.sharedpreferences_layout), Context.MODE_PRIVATE);
        ads_removed = mPreferencesLayout.getBoolean(getString(R.string.preference_ads_removed),false);
        mAdView = findViewById(R.id.adView);

        // Ads are only initialized and loaded when they have not been removed by purchase. Until a
        // consent choice is stored, the banner is loaded when the consent form closes.
        if (!ads_removed){
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            if (mPreferences.contains("non_personalized_ads_only")) {
                mAdView.loadAd(getAdRequest());
            }
        }

        timesSettingsClicked = 0;

        // Rules are read through the shared database, with queries on the IO executor so the main
        // thread is not blocked.
        database = AppDatabase.getSingletonInstance(getApplicationContext());
        ioThreadExecutor = MyExecutors.getInstance().getIoThreadExecutor();
        mainThreadExecutor = MyExecutors.getInstance().getMainThreadExecutor();
        currentlyTriggered = false;
        // Starts the first rule load; onResume calls it again so rules changed while this screen
        // was paused are read anew.
        getRules();

        messageLayout = findViewById(R.id.ll_one_time_message);
        mImageViewArrow = findViewById(R.id.iv_arrow);
        mTextViewInstruction = findViewById(R.id.tv_instruction);
        mButtonRollDice = findViewById(R.id.b_roll_dice);
        mButtonLessDice = findViewById(R.id.b_less_dice);
        mButtonMoreDice = findViewById(R.id.b_more_dice);
        mButtonTriggerLeft = findViewById(R.id.b_trigger_left);
        mButtonTriggerRight = findViewById(R.id.b_trigger_right);
        mButtonSettings = findViewById(R.id.b_settings);
        mButtonUnderstood = findViewById(R.id.b_undertsood_message);
        mButtonRemoveAds = findViewById(R.id.b_remove_ads);

        frame1 = findViewById(R.id.fl_dice_1);
        frame2 = findViewById(R.id.fl_dice_2);
        frame3 = findViewById(R.id.fl_dice_3);
        frame4 = findViewById(R.id.fl_dice_4);
        frame5 = findViewById(R.id.fl_dice_5);
        frame6 = findViewById(R.id.fl_dice_6);

        mViewShadowLine1Full = findViewById(R.id.v_line1_full);
        mViewShadowLine1_3of3 = findViewById(R.id.v_line1_3of3);
        mViewShadowLine1_2of3 = findViewById(R.id.v_line1_2of3);
        mViewShadowLine1_1of3 = findViewById(R.id.v_line1_1of3);
        mViewShadowLine2Full = findViewById(R.id.v_line2_full);
        mViewShadowLine2_2of3 = findViewById(R.id.v_line2_2of3);
        mViewShadowLine2_1of3 = findViewById(R.id.v_line2_1of3);


        mTextViewDiceCounter = findViewById(R.id.tv_dice_counter);

        // On first use the message is shown and the settings button gets a visible icon; the
        // understood handler removes that icon again.
        if (!message_given){
            messageLayout.setVisibility(View.VISIBLE);
            mButtonSettings.setImageResource(R.drawable.ic_settings);
        }

        // With ads removed, the banner and the remove-ads button are hidden and mAdView is dropped
        // so onResume skips it.
        if (ads_removed){
            mAdView.setVisibility(View.GONE);
            mAdView = null;
            mButtonRemoveAds.setVisibility(View.GONE);
        }


        // All six dice start visible; each fragment is put into its frame by its own transaction,
        // and commit only schedules it, so fragment views appear after onCreate returns.
        numberOfDice = 6;
        fragment1 = new ImageViewFragment();
        fragment2 = new ImageViewFragment();
        fragment3 = new ImageViewFragment();
        fragment4 = new ImageViewFragment();
        fragment5 = new ImageViewFragment();
        fragment6 = new ImageViewFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_dice_1, fragment1)
                .commit();
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_dice_2, fragment2)
                .commit();
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_dice_3, fragment3)
                .commit();
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_dice_4, fragment4)
                .commit();
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_dice_5, fragment5)
                .commit();
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_dice_6, fragment6)
                .commit();


        mButtonLessDice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps at least one die; disarming is needed because a rule matched
                // only for the old count.
                if(numberOfDice>1){
                    currentlyTriggered = false;
                    numberOfDice--;
                    mTextViewDiceCounter.setText(Integer.toString(numberOfDice));
                    showRightAmountOfDice(numberOfDice);
                }
            }
        });

        mButtonMoreDice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps at most six dice, the number of frames and fragments.
                if(numberOfDice<6) {
                    currentlyTriggered = false;
                    numberOfDice++;
                    mTextViewDiceCounter.setText(Integer.toString(numberOfDice));
                    showRightAmountOfDice(numberOfDice);
                }
            }
        });

        mButtonRollDice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An armed roll disarms first, so only this roll can be rigged. nextInt(100) gives
                // 0 to 99, and values below percentage force the outcome: with percentage 30,
                // values 0 to 29 (30 in 100) rig the roll and 30 to 99 roll normally; percentage 0
                // never rigs.
                if (currentlyTriggered) {
                    currentlyTriggered = false;
                    Random generator = new Random();
                    if(percentage != 100){
                        //Roll random outcome
                        if (generator.nextInt(100) >= percentage) {
                            rollDice();
                        } else {
                            rollDiceWithOutcome();
                        }
                    } else {
                        rollDiceWithOutcome();
                    }
                } else {
                    rollDice();
                }
            }
        });

        mButtonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the message is given, the instruction counts down 5 minus the taps: after
                // 2 taps it shows 3. The fifth tap ends the instruction, resets the count and
                // opens the rules screen, and each later run of five taps opens it again.
                timesSettingsClicked += 1;
                if (!message_given){
                    mTextViewInstruction.setText(getString(R.string.textview_instruction,Integer.toString(5-timesSettingsClicked)));
                }
                if(timesSettingsClicked > 4){
                    if (!message_given){
                        stopInstruction();
                    }
                    timesSettingsClicked = 0;
                    // Open the prank rules screen
                    Intent intent = new Intent(MainActivity.this, PrankRulesActivity.class);
                    startActivity(intent);
                }
            }
        });

        mButtonUnderstood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // message_given stays false here; it becomes true only in stopInstruction after the
               // fifth settings tap, so the countdown text keeps updating until then.
               messageLayout.setVisibility(View.GONE);
               mButtonSettings.setImageDrawable(null);
               startInstruction();
            }
        });

        mButtonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PurchaseDialogActivity.class);
                startActivity(intent);
            }
        });


        // Returning true consumes the long click, so no ordinary click follows on this button.
        mButtonTriggerLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                triggered(Trigger.LONG_CLICK_LEFT);
                return true;
            }
        });


        mButtonTriggerRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                triggered(Trigger.LONG_CLICK_RIGHT);

                return true;
            }
        });
    }

    /**
     * Each run replaces the whole list reference; triggered reads whichever list was assigned
     * last.
     */
    private void getRules(){
        ioThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listOfRules = database.ruleDao().getAllRules();
            }
        });
    }

    /**
     * Called from onClickButton.
     * Rolls a number of dice
     */
    public void rollDice(){
        // Fragment one always rolls; fragment k rolls only when numberOfDice is at least k,
        // matching the frames left visible.
        fragment1.rollDice();
        if (numberOfDice > 1){
            fragment2.rollDice();
        }
        if(numberOfDice > 2){
            fragment3.rollDice();
        }
        if(numberOfDice > 3){
            fragment4.rollDice();
        }
        if(numberOfDice > 4){
            fragment5.rollDice();
        }
        if(numberOfDice > 5){
            fragment6.rollDice();
        }
    }

    /**
     * Called from onClickButton.
     * Rolls a number of dice where randomly chosen dice land on the numbers of the combination
     * and the rest are rolled normally
     */
    public void rollDiceWithOutcome(){
        // Collects the visible fragments in order. Each digit of the combination goes to a
        // randomly picked remaining fragment, which is then removed from the list so no die gets
        // two digits; the rest roll normally. With four dice and combination "66", two random dice
        // show 6 and two roll freely. The combination must not be longer than the visible dice,
        // since nextInt(0) throws IllegalArgumentException.
        Random generator = new Random();
        List<ImageViewFragment> list = new ArrayList<ImageViewFragment>();
        list.add(fragment1);

        if (numberOfDice > 1){
            list.add(fragment2);
        }
        if(numberOfDice > 2){
            list.add(fragment3);
        }
        if(numberOfDice > 3){
            list.add(fragment4);
        }
        if(numberOfDice > 4){
            list.add(fragment5);
        }
        if(numberOfDice > 5){
            list.add(fragment6);
        }

        for(int i = 0; i < combination.length(); i++) {
            int random = generator.nextInt(list.size());
            ImageViewFragment fragment = list.get(random);
            fragment.rollDiceWithOutcome(Character.getNumericValue(combination.charAt(i)));
            list.remove(fragment);
        }
        for (ImageViewFragment fragment: list){
            fragment.rollDice();
        }

    }

    /**
     * Sets the boolean currentlyTriggered to true
     * and percentage and combination to right numbers
     * when a rule matches the trigger and the current number of dice
     * @param trigger
     */
    public void triggered(Trigger trigger){
        // Every rule is checked and each match overwrites percentage and combination, so when
        // several rules match, the last one in the list wins. With no match, nothing changes,
        // including an earlier arming.
        if (listOfRules != null) {
            for (Rule rule : listOfRules) {
                if (rule.getTrigger() == trigger && rule.getNumberOfDice() == numberOfDice) {
                    currentlyTriggered = true;
                    percentage = rule.getPercentage();
                    combination = rule.getCombination();
                }
            }
        }
    }

    /**
     * Shows the right amount of dice
     * @param numberOfDice
     */
    public void showRightAmountOfDice(int numberOfDice){
        // Each case changes only the views that differ from the neighbouring counts, so it relies
        // on the count moving one step at a time from the all-visible state of six. Going from 6
        // to 5 hides frame6 and swaps the second row's full shadow for its shorter piece.
        switch(numberOfDice){
            case 1:
                frame2.setVisibility(View.GONE);
                mViewShadowLine1_1of3.setVisibility(View.VISIBLE);
                mViewShadowLine1_2of3.setVisibility(View.GONE);
                break;
            case 2:
                frame2.setVisibility(View.VISIBLE);
                frame3.setVisibility(View.GONE);
                mViewShadowLine1_1of3.setVisibility(View.GONE);
                mViewShadowLine1_2of3.setVisibility(View.VISIBLE);
                mViewShadowLine1_3of3.setVisibility(View.GONE);
                break;
            case 3:
                frame3.setVisibility(View.VISIBLE);
                frame4.setVisibility(View.GONE);
                mViewShadowLine1_2of3.setVisibility(View.GONE);
                mViewShadowLine1_3of3.setVisibility(View.VISIBLE);
                mViewShadowLine1Full.setVisibility(View.GONE);
                mViewShadowLine2_1of3.setVisibility(View.GONE);
                break;
            case 4:
                frame4.setVisibility(View.VISIBLE);
                frame5.setVisibility(View.GONE);
                mViewShadowLine1_3of3.setVisibility(View.GONE);
                mViewShadowLine1Full.setVisibility(View.VISIBLE);
                mViewShadowLine2_1of3.setVisibility(View.VISIBLE);
                mViewShadowLine2_2of3.setVisibility(View.GONE);
                break;
            case 5:
                frame5.setVisibility(View.VISIBLE);
                frame6.setVisibility(View.GONE);
                mViewShadowLine2_1of3.setVisibility(View.GONE);
                mViewShadowLine2_2of3.setVisibility(View.VISIBLE);
                mViewShadowLine2Full.setVisibility(View.GONE);
                break;
            case 6:
                frame6.setVisibility(View.VISIBLE);
                mViewShadowLine2_2of3.setVisibility(View.GONE);
                mViewShadowLine2Full.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }

    /**
     * The timer runs 10000 ms with a tick every 300 ms, so the arrow toggles about every 300 ms.
     * GONE counts as shown, so the first tick makes a hidden arrow INVISIBLE and the next one
     * shows it.
     */
    public void startInstruction(){

        mTextViewInstruction.setVisibility(View.VISIBLE);
        mTextViewInstruction.setText(getString(R.string.textview_instruction,Integer.toString(5)));

        // Makes the arrow blink and restarts itself when finished
        blinker = new CountDownTimer(10000,300) {
            @Override
            public void onTick(long l) {
                    if (mImageViewArrow.getVisibility() == View.VISIBLE || mImageViewArrow.getVisibility()== View.GONE){
                        mImageViewArrow.setVisibility(View.INVISIBLE);
                    } else {
                        mImageViewArrow.setVisibility(View.VISIBLE);
                    }
            }

            @Override
            public void onFinish() {
                startInstruction();
            }
        }.start();

    }

    /**
     * Cancels and drops the timer, hides the arrow and text, and stores "understood" so the
     * message is not shown on the next launch.
     */
    public void stopInstruction(){
        if(blinker != null){
            blinker.cancel();
            blinker = null;
        }
        mTextViewInstruction.setVisibility(View.GONE);
        mImageViewArrow.setVisibility(View.GONE);
        message_given = true;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("understood",message_given);
        editor.apply();
        editor.clear();
    }

    @Override
    protected void onResume() {
        // The tap count is reset so taps from before a pause do not count toward opening the rules
        // screen.
        timesSettingsClicked = 0;
        getRules();
        ads_removed = mPreferencesLayout.getBoolean(getString(R.string.preference_ads_removed),false);

        // Consent is checked on every resume while ads are shown; formBeingOpened keeps this from
        // loading the form twice.
        if (!ads_removed){
            dealWithConsentIssues();
        }
        if (mAdView != null && ads_removed) {
            mAdView.setVisibility(View.GONE);
            mAdView = null;
            mButtonRemoveAds.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The blinker restarts itself, so it is cancelled with the activity.
        if (blinker != null) {
            blinker.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Volume key events are consumed without calling super, so the volume does not change.
        // Both the press and the release arrive here and both call triggered, which gives the same
        // result twice.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                triggered(Trigger.VOLUME_UP);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                triggered(Trigger.VOLUME_DOWN);
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * A PERSONALIZED or NON_PERSONALIZED status stores the choice. An UNKNOWN status only leads to
     * the form when the request location is in the EEA or unknown; the form is created once and
     * loaded only if it is neither showing nor already loading.
     */
    public void dealWithConsentIssues() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        SharedPreferences.Editor editor1 = mPreferences.edit();
                        editor1.putBoolean("non_personalized_ads_only", false);
                        editor1.apply();
                        editor1.clear();
                        break;
                    case NON_PERSONALIZED:
                        SharedPreferences.Editor editor2 = mPreferences.edit();
                        editor2.putBoolean("non_personalized_ads_only", true);
                        editor2.apply();
                        editor2.clear();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                            // Request consent.
                            if (consentForm == null) {
                                consentForm = createConsentForm();
                            }
                            if (!consentForm.isShowing() && !formBeingOpened) {
                                consentForm.load();
                                formBeingOpened = true;
                            }
                        }
                        break;
                }
            }

            // On failure nothing is stored, and any earlier stored choice stays in use.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * The listener drives the sequence: load() leads to onConsentFormLoaded, which shows the form;
     * opening clears formBeingOpened; closing stores the choice and loads the banner. A malformed
     * URL is only printed, which leaves privacyUrl null for the builder.
     */
    public ConsentForm createConsentForm(){
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        getConsent(consentForm);
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        formBeingOpened = false;
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        switch (consentStatus) {
                            case PERSONALIZED:
                                SharedPreferences.Editor editor1 = mPreferences.edit();
                                editor1.putBoolean("non_personalized_ads_only", false);
                                editor1.apply();
                                editor1.clear();
                                // apply updates the in-memory preferences at once, so getAdRequest
                                // already sees the value just stored.
                                mAdView.loadAd(getAdRequest());
                                break;
                            case NON_PERSONALIZED:
                                SharedPreferences.Editor editor2 = mPreferences.edit();
                                editor2.putBoolean("non_personalized_ads_only", true);
                                editor2.apply();
                                editor2.clear();
                                mAdView.loadAd(getAdRequest());
                                break;
                            // With no choice made, nothing is stored and no banner is loaded.
                            case UNKNOWN:

                                break;
                        }

                        // The ad-free choice opens the same purchase screen as the remove-ads
                        // button.
                        if (userPrefersAdFree) {
                            // Offer the purchase to remove ads.
                            Intent intent = new Intent(MainActivity.this, PurchaseDialogActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        formBeingOpened = false;
                        // The toast shows the SDK's error description unchanged.
                        Toast.makeText(MainActivity.this,"FORM NOT OPENED. ERROR: " + errorDescription,Toast.LENGTH_LONG).show();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
    }

    public void getConsent(ConsentForm consentForm){
        consentForm.show();
    }

    /**
     * Reads the stored choice, which defaults to false. When it is true, the request carries the
     * extra "npa" = "1" for AdMobAdapter, which asks for non-personalized ads; otherwise a plain
     * request is built.
     */
    public AdRequest getAdRequest(){
        mPreferences = this.getSharedPreferences("com.pridelio.throwdice.PREFERENCES_MESSAGE", Context.MODE_PRIVATE);
        boolean nonPersonalisedAdsOnly = mPreferences.getBoolean("non_personalized_ads_only", false);

        AdRequest request;

        if (nonPersonalisedAdsOnly) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            request = new AdRequest.Builder().build();
        }

        return request;
    }

}
