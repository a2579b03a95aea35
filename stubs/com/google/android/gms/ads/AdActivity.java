// Stand-in for the Google Mobile Ads SDK's full-screen ad screen (see MobileAds): a plain
// placeholder ad that the user closes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AdActivity extends Activity {

    private static Runnable whenClosed;

    /**
     * The library's AdActivity has no such method; the other stubs use it to open the placeholder
     * ad.
     */
    public static void show(Context context, Runnable onClosed) {
        whenClosed = onClosed;
        context.startActivity(new Intent(context, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button close = new Button(this);
        close.setText("Ad: tap to close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(close);
    }

    @Override
    public void finish() {
        super.finish();
        Runnable onClosed = whenClosed;
        whenClosed = null;
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
