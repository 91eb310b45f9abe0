// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real one.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: isLoaded() is always false and show() does nothing.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        // The listener is kept but never called; the SDK reports load results to it.
        this.adListener = adListener;
    }

    /** Keeps the request; no ad ever arrives. */
    public void loadAd(AdRequest adRequest) {
        this.lastRequest = adRequest;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
