/*
 * Lets the user define a rule: how many dice it covers (1 to 6), one of four triggers, a chance
 * percentage, and a combination of up to six die faces. On save it builds a Rule and inserts it
 * through the database's rule DAO on an IO executor, then finishes without waiting for the insert.
 * onCreate sets up all the state and listeners. setRightAmountOfDiceForSelection keeps the visible
 * selection rows in step with numberOfDiceForSelection, and getAdRequest builds the interstitial
 * request from a stored non-personalized-ads flag. The interstitial is created only when ads are
 * not removed, and every place that shows it checks ads_removed first.
 */
package com.pridelio.throwdice.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridelio.throwdice.MyExecutors;
import com.pridelio.throwdice.R;
import com.pridelio.throwdice.Trigger;
import com.pridelio.throwdice.data.AppDatabase;
import com.pridelio.throwdice.data.Rule;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.Executor;

public class AddPrankRuleActivity extends AppCompatActivity {
    /**
     * Runs the database insert off the main thread when the rule is saved.
     */
    private Executor ioThreadExecutor;
    private Executor mainThreadExecutor;

    private SharedPreferences mPreferencesLayout;
    /**
     * Read once in onCreate, with false when the key is missing. When true, mInterstitialAd is
     * never created and stays null, so each use of the ad must test this flag before touching it.
     */
    private boolean ads_removed;
    private InterstitialAd mInterstitialAd;
    private TextView mTextViewDiceForRuleCounter;
    private TextView mTextViewTriggerValue;
    private TextView mTextViewPercentage;
    private Button mButtonLessDiceForRule;
    private Button mButtonMoreDiceForRule;
    private Button mButtonPreviousTrigger;
    private Button mButtonNextTrigger;
    private Button mButtonLessDiceForSelection;
    private Button mButtonMoreDiceForSelection;
    private Button mButtonDiceHigher_1;
    private Button mButtonDiceHigher_2;
    private Button mButtonDiceHigher_3;
    private Button mButtonDiceHigher_4;
    private Button mButtonDiceHigher_5;
    private Button mButtonDiceHigher_6;
    private Button mButtonDiceLower_1;
    private Button mButtonDiceLower_2;
    private Button mButtonDiceLower_3;
    private Button mButtonDiceLower_4;
    private Button mButtonDiceLower_5;
    private Button mButtonDiceLower_6;
    private Button mButtonQuit;
    private Button mButtonSave;
    private ImageView mImageViewDice_1;
    private ImageView mImageViewDice_2;
    private ImageView mImageViewDice_3;
    private ImageView mImageViewDice_4;
    private ImageView mImageViewDice_5;
    private ImageView mImageViewDice_6;
    private LinearLayout mLayoutDiceForSelection_1;
    private LinearLayout mLayoutDiceForSelection_2;
    private LinearLayout mLayoutDiceForSelection_3;
    private LinearLayout mLayoutDiceForSelection_4;
    private LinearLayout mLayoutDiceForSelection_5;
    private LinearLayout mLayoutDiceForSelection_6;
    private SeekBar mSeekBarPercentage;

    /**
     * The rule's chance value, taken directly from the seek bar's progress. It starts at 90 and
     * changes only in onProgressChanged.
     */
    private int percentage;
    /**
     * Kept between 1 and 6 by the less/more buttons. It starts at 6 and is also the upper bound
     * for numberOfDiceForSelection.
     */
    private int numberOfDiceForRule;
    /**
     * Shared index into triggerText for display and into triggers for saving. It stays in 0..3 and
     * wraps around at both ends.
     */
    private int selectedTriggerIndex;
    /**
     * Kept between 1 and min(6, numberOfDiceForRule). It decides which selection rows are visible
     * and how many digits go into the saved combination.
     */
    private int numberOfDiceForSelection;
    /**
     * Face values for selection dice 1 to 6. Each starts at 1 and stays in 1..6, and value v is
     * drawn with drawableReferences[v - 1].
     */
    private int selectionDice_1;
    private int selectionDice_2;
    private int selectionDice_3;
    private int selectionDice_4;
    private int selectionDice_5;
    private int selectionDice_6;
    /**
     * triggerText and triggers are parallel arrays: the label shown at an index must describe the
     * Trigger saved at that same index.
     */
    private String triggerText[];
    private Trigger trigger;
    private Trigger triggers[];
    /**
     * Maps a die face to its image by position: face v uses entry v - 1, so face 1 is entry 0 and
     * face 6 is entry 5.
     */
    private int drawableReferences[];
    private String combination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_prank_rule);

        // The preferences file name comes from resources. The ads flag defaults to false, so a
        // fresh install shows ads.
        mPreferencesLayout = getSharedPreferences(getString(R.string.sharedpreferences_layout), Context.MODE_PRIVATE);
        ads_removed = mPreferencesLayout.getBoolean(getString(R.string.preference_ads_removed), false);
        // The interstitial is created and starts loading at once, so it has time to load before
        // quit, save or back is pressed. When ads are removed, no ad object exists.
        if (!ads_removed) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id_current));
            mInterstitialAd.loadAd(getAdRequest());
        }

        // MyExecutors is a shared instance, so the IO executor used for the insert is the same one
        // the rest of the app gets.
        ioThreadExecutor = MyExecutors.getInstance().getIoThreadExecutor();
        mainThreadExecutor = MyExecutors.getInstance().getMainThreadExecutor();
        mTextViewDiceForRuleCounter = findViewById(R.id.tv_dice_for_rule_counter);
        mTextViewTriggerValue = findViewById(R.id.tv_trigger);
        mTextViewPercentage = findViewById(R.id.tv_percentage);
        mButtonLessDiceForRule = findViewById(R.id.b_less_dice_for_rule);
        mButtonMoreDiceForRule = findViewById(R.id.b_more_dice_for_rule);
        mButtonPreviousTrigger = findViewById(R.id.b_previous_trigger);
        mButtonNextTrigger = findViewById(R.id.b_next_trigger);
        mButtonLessDiceForSelection = findViewById(R.id.b_less_dice_for_selection);
        mButtonMoreDiceForSelection = findViewById(R.id.b_more_dice_for_selection);
        mButtonDiceHigher_1 = findViewById(R.id.b_dice_1_higher);
        mButtonDiceLower_1 = findViewById(R.id.b_dice_1_lower);
        mButtonDiceHigher_2 = findViewById(R.id.b_dice_2_higher);
        mButtonDiceLower_2 = findViewById(R.id.b_dice_2_lower);
        mButtonDiceHigher_3 = findViewById(R.id.b_dice_3_higher);
        mButtonDiceLower_3 = findViewById(R.id.b_dice_3_lower);
        mButtonDiceHigher_4 = findViewById(R.id.b_dice_4_higher);
        mButtonDiceLower_4 = findViewById(R.id.b_dice_4_lower);
        mButtonDiceHigher_5 = findViewById(R.id.b_dice_5_higher);
        mButtonDiceLower_5 = findViewById(R.id.b_dice_5_lower);
        mButtonDiceHigher_6 = findViewById(R.id.b_dice_6_higher);
        mButtonDiceLower_6 = findViewById(R.id.b_dice_6_lower);
        mButtonSave = findViewById(R.id.b_save_rule);
        mButtonQuit = findViewById(R.id.b_quit_adding);
        mImageViewDice_1 = findViewById(R.id.iv_dice_1);
        mImageViewDice_2 = findViewById(R.id.iv_dice_2);
        mImageViewDice_3 = findViewById(R.id.iv_dice_3);
        mImageViewDice_4 = findViewById(R.id.iv_dice_4);
        mImageViewDice_5 = findViewById(R.id.iv_dice_5);
        mImageViewDice_6 = findViewById(R.id.iv_dice_6);
        mLayoutDiceForSelection_1 = findViewById(R.id.ll_dice_for_selection_1);
        mLayoutDiceForSelection_2 = findViewById(R.id.ll_dice_for_selection_2);
        mLayoutDiceForSelection_3 = findViewById(R.id.ll_dice_for_selection_3);
        mLayoutDiceForSelection_4 = findViewById(R.id.ll_dice_for_selection_4);
        mLayoutDiceForSelection_5 = findViewById(R.id.ll_dice_for_selection_5);
        mLayoutDiceForSelection_6 = findViewById(R.id.ll_dice_for_selection_6);
        mSeekBarPercentage = findViewById(R.id.sb_percentage);

        // Starting state: the rule covers 6 dice and 3 selection rows show. Rows 4 to 6 are hidden
        // here to match the count of 3. This step is needed because
        // setRightAmountOfDiceForSelection only toggles the rows next to the current count and
        // never resets them all.
        numberOfDiceForRule = 6;
        mTextViewDiceForRuleCounter.setText(Integer.toString(numberOfDiceForRule));
        numberOfDiceForSelection = 3;
        mLayoutDiceForSelection_4.setVisibility(View.GONE);
        mLayoutDiceForSelection_5.setVisibility(View.GONE);
        mLayoutDiceForSelection_6.setVisibility(View.GONE);

        // Index 2 selects LONG_CLICK_LEFT and its label as the default trigger.
        selectedTriggerIndex = 2;
        selectionDice_1 = 1;
        selectionDice_2 = 1;
        selectionDice_3 = 1;
        selectionDice_4 = 1;
        selectionDice_5 = 1;
        selectionDice_6 = 1;

        triggerText = new String[4];
        triggerText[0] = getString(R.string.trigger_1);
        triggerText[1] = getString(R.string.trigger_2);
        triggerText[2] = getString(R.string.trigger_3);
        triggerText[3] = getString(R.string.trigger_4);

        triggers = new Trigger[4];
        triggers[0] = Trigger.VOLUME_UP;
        triggers[1] = Trigger.VOLUME_DOWN;
        triggers[2] = Trigger.LONG_CLICK_LEFT;
        triggers[3] = Trigger.LONG_CLICK_RIGHT;

        // Shows the label for the default index so the text matches the trigger that would be
        // saved.
        mTextViewTriggerValue.setText(triggerText[selectedTriggerIndex]);

        drawableReferences = new int[6];
        drawableReferences[0] = R.drawable.dice_1;
        drawableReferences[1] = R.drawable.dice_2;
        drawableReferences[2] = R.drawable.dice_3;
        drawableReferences[3] = R.drawable.dice_4;
        drawableReferences[4] = R.drawable.dice_5;
        drawableReferences[5] = R.drawable.dice_6;

        // The progress is set before the listener is attached, so onProgressChanged does not run
        // for this value. The percentage text keeps whatever the layout gives it until the bar
        // moves.
        percentage = 90;
        mSeekBarPercentage.setProgress(percentage);
        mSeekBarPercentage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The percentage and its label are updated for both user drags and programmatic
                // changes. For example, dragging to 75 stores 75 and shows "75% chance".
                percentage = progress;
                mTextViewPercentage.setText(progress + "% chance");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Shows the interstitial only if it has finished loading, then closes the screen without
        // saving. An unloaded ad is skipped, not waited for.
        mButtonQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ads_removed) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
                finish();
            }
        });

        // Lowers the rule's dice count, but not below 1. If the selection count is now larger than
        // the rule count, it is pulled down to match. For example, with rule 3 and selection 3, a
        // press gives rule 2 and selection 2, and row 3 is hidden. Selection can only drop by one
        // here, which is the step size setRightAmountOfDiceForSelection expects.
        mButtonLessDiceForRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numberOfDiceForRule > 1) {
                    numberOfDiceForRule--;
                }
                if (numberOfDiceForSelection > numberOfDiceForRule) {
                    numberOfDiceForSelection = numberOfDiceForRule;
                    setRightAmountOfDiceForSelection();
                }

                // The counter text is refreshed even when the count was already 1 and did not
                // change.
                mTextViewDiceForRuleCounter.setText(Integer.toString(numberOfDiceForRule));
            }
        });

        // Raises the rule's dice count up to 6. The selection count is left as it is, so the user
        // must add selection dice separately.
        mButtonMoreDiceForRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numberOfDiceForRule < 6) {
                    numberOfDiceForRule++;
                }

                mTextViewDiceForRuleCounter.setText(Integer.toString(numberOfDiceForRule));
            }
        });

        mButtonLessDiceForSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numberOfDiceForSelection > 1) {
                    numberOfDiceForSelection--;
                    setRightAmountOfDiceForSelection();
                }
            }
        });

        // Adds a selection die only while the count is below both 6 and the rule's dice count. For
        // example, with rule 4 and selection 4, nothing changes.
        mButtonMoreDiceForSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numberOfDiceForSelection < 6) {
                    if (numberOfDiceForSelection < numberOfDiceForRule) {
                        numberOfDiceForSelection++;
                        setRightAmountOfDiceForSelection();
                    }
                }
            }
        });

        // Steps back through the four triggers and wraps from index 0 to index 3.
        mButtonPreviousTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTriggerIndex > 0) {
                    selectedTriggerIndex--;
                }
                else {
                    selectedTriggerIndex = 3;
                }

                mTextViewTriggerValue.setText(triggerText[selectedTriggerIndex]);
            }
        });

        // Steps forward through the four triggers and wraps from index 3 back to 0.
        mButtonNextTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTriggerIndex < 3) {
                    selectedTriggerIndex++;
                }
                else {
                    selectedTriggerIndex = 0;
                }

                mTextViewTriggerValue.setText(triggerText[selectedTriggerIndex]);
            }
        });

        // This and the following eleven listeners move one die face up or down within 1..6 and
        // redraw its image. For example, raising face 2 gives 3 and shows drawableReferences[2].
        // At the limit the press does nothing, and the image is left unchanged.
        mButtonDiceHigher_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_1 < 6) {
                    selectionDice_1++;
                    mImageViewDice_1.setImageResource(drawableReferences[selectionDice_1 -1]);
                }
            }
        });

        mButtonDiceLower_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_1 > 1) {
                    selectionDice_1--;
                    mImageViewDice_1.setImageResource(drawableReferences[selectionDice_1 -1]);
                }
            }
        });

        mButtonDiceHigher_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_2 < 6) {
                    selectionDice_2++;
                    mImageViewDice_2.setImageResource(drawableReferences[selectionDice_2 -1]);
                }
            }
        });

        mButtonDiceLower_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_2 > 1) {
                    selectionDice_2--;
                    mImageViewDice_2.setImageResource(drawableReferences[selectionDice_2 -1]);
                }
            }
        });

        mButtonDiceHigher_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_3 < 6) {
                    selectionDice_3++;
                    mImageViewDice_3.setImageResource(drawableReferences[selectionDice_3 -1]);
                }
            }
        });

        mButtonDiceLower_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_3 > 1) {
                    selectionDice_3--;
                    mImageViewDice_3.setImageResource(drawableReferences[selectionDice_3 -1]);
                }
            }
        });

        mButtonDiceHigher_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_4 < 6) {
                    selectionDice_4++;
                    mImageViewDice_4.setImageResource(drawableReferences[selectionDice_4 -1]);
                }
            }
        });

        mButtonDiceLower_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_4 > 1) {
                    selectionDice_4--;
                    mImageViewDice_4.setImageResource(drawableReferences[selectionDice_4 -1]);
                }
            }
        });

        mButtonDiceHigher_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_5 < 6) {
                    selectionDice_5++;
                    mImageViewDice_5.setImageResource(drawableReferences[selectionDice_5 -1]);
                }
            }
        });

        mButtonDiceLower_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_5 > 1) {
                    selectionDice_5--;
                    mImageViewDice_5.setImageResource(drawableReferences[selectionDice_5 -1]);
                }
            }
        });

        mButtonDiceHigher_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_6 < 6) {
                    selectionDice_6++;
                    mImageViewDice_6.setImageResource(drawableReferences[selectionDice_6 -1]);
                }
            }
        });

        mButtonDiceLower_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionDice_6 > 1) {
                    selectionDice_6--;
                    mImageViewDice_6.setImageResource(drawableReferences[selectionDice_6 -1]);
                }
            }
        });

        // Builds the combination by joining the faces of only the first numberOfDiceForSelection
        // dice as digits. For example, with 3 dice showing 2, 5 and 1, the result is "251". Faces
        // kept on hidden rows are ignored.
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String diceCombination = Integer.toString(selectionDice_1);
                if (numberOfDiceForSelection > 1) {
                    diceCombination += Integer.toString(selectionDice_2);
                    if (numberOfDiceForSelection > 2) {
                        diceCombination += Integer.toString(selectionDice_3);
                        if (numberOfDiceForSelection > 3) {
                            diceCombination += Integer.toString(selectionDice_4);
                            if (numberOfDiceForSelection > 4) {
                                diceCombination += Integer.toString(selectionDice_5);
                                if (numberOfDiceForSelection > 5) {
                                    diceCombination += Integer.toString(selectionDice_6);
                                }
                            }
                        }
                    }
                }


                // The Rule takes the rule's dice count, the Trigger at the shared index, the
                // current percentage and the combination string.
                final Rule rule = new Rule(numberOfDiceForRule, triggers[selectedTriggerIndex], percentage, diceCombination);
                // The insert runs on the IO executor because it touches the database. finish()
                // runs right after, without waiting for the insert, and no success or failure is
                // reported to this screen.
                ioThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the application context rather than the activity, since the
                        // activity may already be finishing when this runs.
                        AppDatabase.getSingletonInstance(getApplicationContext()).ruleDao().insertRule(rule);
                    }
                });

                // Same ad handling as quit: show the ad only if loaded, then close.
                if (!ads_removed) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
                finish();
            }
        });
    }

    /**
     * Toggles only row n (made visible) and row n+1 (hidden) for the current count n. This is
     * correct only when the count has changed by exactly one since the last call, which holds for
     * every caller in this class. Row 1 is never hidden, case 6 only reveals row 6, and counts
     * outside 1..6 change nothing.
     */
    public void setRightAmountOfDiceForSelection() {
        switch (numberOfDiceForSelection) {
            case 1:
                mLayoutDiceForSelection_2.setVisibility(View.GONE);
                break;
            case 2:
                mLayoutDiceForSelection_2.setVisibility(View.VISIBLE);
                mLayoutDiceForSelection_3.setVisibility(View.GONE);
                break;
            case 3:
                mLayoutDiceForSelection_3.setVisibility(View.VISIBLE);
                mLayoutDiceForSelection_4.setVisibility(View.GONE);
                break;
            case 4:
                mLayoutDiceForSelection_4.setVisibility(View.VISIBLE);
                mLayoutDiceForSelection_5.setVisibility(View.GONE);
                break;
            case 5:
                mLayoutDiceForSelection_5.setVisibility(View.VISIBLE);
                mLayoutDiceForSelection_6.setVisibility(View.GONE);
                break;
            case 6:
                mLayoutDiceForSelection_6.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the non-personalized flag from a separate preferences file, with false when the key is
     * missing. When the flag is true, it attaches a bundle with "npa" set to "1" to the AdMob
     * adapter, which asks AdMob for non-personalized ads. Otherwise it builds a default request.
     */
    public AdRequest getAdRequest() {
        AdRequest adRequest;
        SharedPreferences preferencesMessage = getSharedPreferences("com.pridelio.throwdice.PREFERENCES_MESSAGE", Context.MODE_PRIVATE);
        boolean non_personalized_ads = preferencesMessage.getBoolean("non_personalized_ads_only", false);
        if (non_personalized_ads) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        return adRequest;
    }

    /**
     * Back follows the same path as the quit button: show the ad if loaded, then let the
     * superclass close the activity, and save nothing.
     */
    @Override
    public void onBackPressed() {
        // The interstitial only exists when ads have not been removed
        if (!ads_removed && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        super.onBackPressed();
    }
}
