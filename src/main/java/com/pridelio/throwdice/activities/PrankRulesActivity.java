/*
 * Lists the stored rules and lets the user delete them, add a new one, leave, or open the privacy
 * screen. Rules are read from the database on the IO executor, and the result is handed to the
 * main-thread executor, which binds a freshly built adapter. Loading happens in onCreate, again on
 * every resume, and after each delete the adapter reports through onClickDeleteButton, so rules
 * added on other screens appear on return. The add button goes straight to the add screen once ads
 * are removed, and through the watch-ad dialog otherwise. The privacy screen answers with custom
 * result codes, which choose between opening the policy page and resetting consent.
 */
package com.pridelio.throwdice.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridelio.throwdice.MyExecutors;
import com.pridelio.throwdice.R;
import com.pridelio.throwdice.RuleListAdapter;
import com.pridelio.throwdice.data.AppDatabase;
import com.pridelio.throwdice.data.Rule;
import com.google.ads.consent.ConsentInformation;

import java.util.List;
import java.util.concurrent.Executor;

public class PrankRulesActivity extends AppCompatActivity implements RuleListAdapter.RuleListAdapterHandler {

    private RecyclerView mRecyclerView;
    private TextView mTextViewNoCheats;
    private RuleListAdapter mRuleListAdapter;

    private Button mButtonAdd;
    private Button mButtonQuit;
    private Button mButtonDataUse;

    /**
     * Read only in onCreate, so it keeps the value stored when this activity was created.
     */
    private boolean ads_removed;
    /**
     * True only when the consent SDK reports the location as EEA or unknown and ads are not
     * removed; it is passed to PrivacyActivity, which hides its data-use button when false.
     */
    private boolean canChangeDataUseSettings;

    private static final int REQUEST_CODE_PRIVACY = 23;

    /**
     * These values must match the ones PrivacyActivity sets. They differ from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so a back press from the privacy screen triggers neither branch in
     * onActivityResult.
     */
    private static final int RESULT_CODE_POLICY = 230;
    private static final int RESULT_CODE_DATA_USE = 320;

    private SharedPreferences mPreferencesLayout;

    /**
     * Written on the IO thread and then read by the runnable posted to the main thread; each load
     * replaces it with a new list.
     */
    List<Rule> listOfRules;

    AppDatabase database;
    private Executor mainThreadExecutor;
    private Executor ioThreadExecutor;


    protected void onCreate(Bundle savedInstanceState) {//region
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prank_rules);

        mPreferencesLayout = getSharedPreferences(getString(R.string.sharedpreferences_layout), MODE_PRIVATE);
        ads_removed = mPreferencesLayout.getBoolean(getString(R.string.preference_ads_removed), false);


        mTextViewNoCheats = findViewById(R.id.tv_no_cheats);
        mRecyclerView = findViewById(R.id.rv_rules);
        mButtonAdd = findViewById(R.id.b_add_new_rule);
        mButtonQuit = findViewById(R.id.b_quit);
        mButtonDataUse = findViewById(R.id.b_data_use);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // The button is shown only for EEA or unknown locations; otherwise its visibility is
        // whatever the layout sets.
        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
            mButtonDataUse.setVisibility(View.VISIBLE);
        }

        canChangeDataUseSettings = consentInformation.isRequestLocationInEeaOrUnknown() && !ads_removed;

        ioThreadExecutor = MyExecutors.getInstance().getIoThreadExecutor();
        mainThreadExecutor = MyExecutors.getInstance().getMainThreadExecutor();

        database = AppDatabase.getSingletonInstance(getApplicationContext());

        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the ads-removed flag, adding a rule first passes through the rewarded-ad
                // dialog, which opens AddPrankRuleActivity itself after a reward.
                Intent intent = new Intent(PrankRulesActivity.this, ads_removed ? AddPrankRuleActivity.class : WatchAdDialogActivity.class);
                startActivity(intent);
            }
        });

        mButtonQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mButtonDataUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrankRulesActivity.this, PrivacyActivity.class);
                intent.putExtra(getString(R.string.extra_privacy_can_change_data_use_settings),canChangeDataUseSettings);
                startActivityForResult(intent,REQUEST_CODE_PRIVACY);
            }
        });


        // onResume also calls this right after onCreate, so the first start queries the database
        // twice.
        populateRecyclerView();
    }//endregion


    private void populateRecyclerView() {//region
        ioThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on the IO executor so the main thread never waits on the
                // database; views are touched only in the posted main-thread runnable.
                listOfRules = database.ruleDao().getAllRules();
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list shows the no-cheats text. INVISIBLE, rather than GONE,
                        // keeps its layout space when there are rules.
                        if (listOfRules.size() == 0) {
                            mTextViewNoCheats.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewNoCheats.setVisibility(View.INVISIBLE);
                        }

                        // A new layout manager and adapter are built on every load instead of
                        // updating the existing adapter, so each reload redraws the whole list.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(PrankRulesActivity.this);
                        layoutManager.setOrientation(RecyclerView.VERTICAL);
                        layoutManager.setReverseLayout(false);

                        mRecyclerView.setLayoutManager(layoutManager);

                        mRecyclerView.setHasFixedSize(true);

                        mRuleListAdapter = new RuleListAdapter(listOfRules, PrankRulesActivity.this, PrankRulesActivity.this);

                        mRecyclerView.setAdapter(mRuleListAdapter);

                    }
                });
            }
        });
    }//endregion


    @Override
    protected void onResume() {//region
        // Reloading here picks up rules saved by AddPrankRuleActivity when the user comes back.
        populateRecyclerView();
        super.onResume();
    }//endregion


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//region
        // Any other request code or result code, including a cancel, is ignored.
        if (requestCode == REQUEST_CODE_PRIVACY){
            if (resultCode == RESULT_CODE_POLICY){
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.freeprivacypolicy.com/privacy/view/YOUR_POLICY_ID"));
                startActivity(i);
            }else if (resultCode == RESULT_CODE_DATA_USE){
                ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                // Clearing the stored consent state and then closing this screen ends the flow
                // here; what asks for consent again is decided elsewhere.
                consentInformation.reset();
                finish();
            }
        }
    }//endregion


    @Override
    public void onClickDeleteButton(final Rule ruleForDeletion) {//region
        ioThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The delete finishes on the IO thread before the reload is posted. The reload
                // queries on the IO executor again, so the new list never contains the deleted
                // rule.
                database.ruleDao().deleteRule(ruleForDeletion);
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        populateRecyclerView();
                    }
                });
            }
        });

    }//endregion

}
