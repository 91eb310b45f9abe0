/*
 * Runs the Consent SDK flow in two ordered steps. requestConsent asks for the status, and only an
 * UNKNOWN status with an EEA or unknown location leads to showConsentForm. That method builds a
 * form, stores it in consentForm and starts loading it; the loaded callback then shows the stored
 * form. Every end state reports to the one ConsentCallback given to the constructor, so a caller
 * waits on onConsentResolved. isInEea stands apart from this flow.
 */
package com.Nordeno.allsetting.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.MalformedURLException;
import java.net.URL;

import app.ads.consent.listener.ConsentCallback;

/**
 * Requests the consent status for AppState.publisherId. It calls listener.onConsentResolved() when
 * the status needs no further input, when the form closes, or when the request or the form fails.
 */
public class ConsentHelper {

    private Context context;
    private ConsentCallback listener;
    /**
     * Set by showConsentForm before load() so the loaded callback can reach it through
     * showLoadedForm; null until then.
     */
    private ConsentForm consentForm;

    public ConsentHelper(Context context, ConsentCallback listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does nothing when no form has been built yet.
     */
    private void showLoadedForm(){
        if(consentForm!=null){
            consentForm.show();
        }
    }

    public void requestConsent(){
        String[] publisherIds = {AppState.publisherId};
        // Status requests go through the ConsentInformation instance for this context, which the
        // UNKNOWN branch queries again for the location check.
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus",consentStatus.toString());

                // Both stored choices resolve at once. UNKNOWN shows the form only when
                // isRequestLocationInEeaOrUnknown() is true and otherwise resolves without asking.
                switch (consentStatus){
                    case PERSONALIZED:
                        listener.onConsentResolved();
                        break;

                    case NON_PERSONALIZED:
                        listener.onConsentResolved();
                        break;
                    case UNKNOWN:
                        if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()==true){
                            showConsentForm();
                        }else{
                            listener.onConsentResolved();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // Nothing to ask now: callers go on with the stored status.
                listener.onConsentResolved();
            }
        });

    }

    /**
     * Reads only the debug geography set on ConsentInformation, not the real request location. It
     * returns true just when that setting is DEBUG_GEOGRAPHY_EEA, and false for any other value.
     */
    public Boolean isInEea(){
        DebugGeography debugGeography = ConsentInformation.getInstance(context).getDebugGeography();
        if(debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA){
            return true;
        }else{
            return false;
        }
    }

    public void showConsentForm(){
        URL privacyUrl = null;
        try {
            // The privacy link points to a page bundled in the app's assets; if building the URL
            // throws, privacyUrl stays null and is passed to the builder as it is.
            privacyUrl = new URL("file:///android_asset/index.html");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
        builder.withListener(new ConsentFormListener() {

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Log.d("consentStatus_form",consentStatus.toString());
                // Whatever status the user picked, the caller is only told the flow is over; the
                // chosen status is just logged here.
                listener.onConsentResolved();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                Log.d("errorDescription",errorDescription);
                listener.onConsentResolved();
            }

            @Override
            public void onConsentFormLoaded() {
                showLoadedForm();
            }

            @Override
            public void onConsentFormOpened() {

            }
        });
        // The form offers both personalised and non-personalised ads, and no ad-free option is
        // added.
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        // The form is stored before load() so it can be shown from the loaded callback.
        consentForm = builder.build();
        // Loading reports back through onConsentFormLoaded, and that callback is what shows the
        // form; a load failure ends in onConsentFormError instead.
        consentForm.load();
    }
}
