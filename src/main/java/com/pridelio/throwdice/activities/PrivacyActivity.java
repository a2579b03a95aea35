/*
 * Shows a privacy-policy button and, only when the caller's extra allows it, a data-use button.
 * Each button reports the choice through a custom result code and closes, leaving the caller to
 * act on it.
 */
package com.pridelio.throwdice.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.pridelio.throwdice.R;

public class PrivacyActivity extends AppCompatActivity {
    private Button mButtonPolicy;
    private Button mButtonData;

    /**
     * Stays false when the extra is absent, which hides the data-use button.
     */
    private boolean canChangeDataUseSettings;

    /**
     * PrankRulesActivity compares these by value, so the two pairs must stay equal.
     */
    private static final int RESULT_CODE_POLICY = 230;
    private static final int RESULT_CODE_DATA_USE = 320;

    protected void onCreate(Bundle savedInstanceState) {//region
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        Intent intent = getIntent();

        if (intent.hasExtra(getString(R.string.extra_privacy_can_change_data_use_settings))){
            canChangeDataUseSettings = intent.getBooleanExtra(getString(R.string.extra_privacy_can_change_data_use_settings), false);
        }

        mButtonPolicy = findViewById(R.id.b_privacy_policy);
        mButtonData = findViewById(R.id.b_privacy_data);

        if (!canChangeDataUseSettings){
            mButtonData.setVisibility(View.GONE);
        }

        // The result intent carries no extras; only the result code tells the caller which button
        // was pressed.
        final Intent resultIntent = new Intent();
        mButtonPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_POLICY, resultIntent);
                finish();
            }
        });


        mButtonData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_DATA_USE, resultIntent);
                finish();
            }
        });

    }//endregion


}
