/*
 * Declares the one no-argument notification for when consent handling is finished.
 */
package app.ads.consent.listener;

/**
 * Called by ConsentHelper once the consent status needs no further input.
 */
public interface ConsentCallback {
    void onConsentResolved();
}
