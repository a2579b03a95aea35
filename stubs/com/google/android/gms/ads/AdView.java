// Stand-in for the Google Mobile Ads SDK's banner (see MobileAds): a plain placeholder banner that
// shows once it has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                setBackgroundColor(Color.rgb(0xFF, 0xF5, 0x9D));
                setText("Ad");
            }
        });
    }
}
