// Stand-in for the Google consent SDK (com.google.ads.consent), not the real one.
package com.google.ads.consent;

/**
 * Consent form events. Every method is empty; override the ones wanted.
 */
public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
