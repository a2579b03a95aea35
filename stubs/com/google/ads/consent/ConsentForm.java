// Stand-in for the consent library's form (see ConsentInformation): a plain dialog with the options
// that the builder enabled.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    // UNKNOWN stands for the ad-free option.
    private final List<ConsentStatus> options;
    private AlertDialog dialog;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        options = builder.options;
    }

    /**
     * Unlike the library, whose load can report onConsentFormError, this stub always posts
     * onConsentFormLoaded to the main thread and never fails.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * This stub shows the dialog whether or not load() ran, where the library reports an error for
     * a form that has not loaded.
     */
    public void show() {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            switch (options.get(i)) {
                case PERSONALIZED:
                    labels[i] = "Personalised ads";
                    break;
                case NON_PERSONALIZED:
                    labels[i] = "Non-personalised ads";
                    break;
                default:
                    labels[i] = "Pay for the ad-free version";
            }
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle("Ads and your data")
                .setCancelable(false)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ConsentStatus status = options.get(which);
                        ConsentInformation.getInstance(context).setConsentStatus(status);
                        listener.onConsentFormClosed(status, status == ConsentStatus.UNKNOWN);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static class Builder {
        private final Context context;
        private final List<ConsentStatus> options = new ArrayList<>();
        private ConsentFormListener listener;

        // The placeholder form has no policy link.
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            options.add(ConsentStatus.PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            options.add(ConsentStatus.NON_PERSONALIZED);
            return this;
        }

        public Builder withAdFreeOption() {
            options.add(ConsentStatus.UNKNOWN);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
