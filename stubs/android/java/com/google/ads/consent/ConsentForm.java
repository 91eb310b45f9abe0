// Stand-in for the Google consent SDK (com.google.ads.consent), not the real one.
package com.google.ads.consent;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.net.URL;

/**
 * The consent form: a plain dialog offering the ad choices enabled on the builder. A choice is
 * stored in ConsentInformation and reported through onConsentFormClosed(status, false).
 */
public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    private final boolean personalizedAdsOption;
    private final boolean nonPersonalizedAdsOption;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.personalizedAdsOption = builder.personalizedAdsOption;
        this.nonPersonalizedAdsOption = builder.nonPersonalizedAdsOption;
    }

    /** There is nothing to fetch: the form is ready at once. */
    public void load() {
        // onConsentFormLoaded runs inside load() before it returns, whereas the SDK's form first
        // loads a web page and reports later.
        listener.onConsentFormLoaded();
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("This app is kept free by ads. Which ads do you allow?")
                .setCancelable(false);
        if (personalizedAdsOption) {
            builder.setPositiveButton("Personalised ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    choose(ConsentStatus.PERSONALIZED);
                }
            });
        }
        if (nonPersonalizedAdsOption) {
            builder.setNegativeButton("Non-personalised ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    choose(ConsentStatus.NON_PERSONALIZED);
                }
            });
        }
        // A plain AlertDialog with native buttons, unlike the SDK's form, which shows a web page.
        builder.show();
        listener.onConsentFormOpened();
    }

    private void choose(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {

        private final Context context;
        private ConsentFormListener listener;
        private boolean personalizedAdsOption;
        private boolean nonPersonalizedAdsOption;

        /** The stand-in form does not link to privacyUrl. */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedAdsOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
