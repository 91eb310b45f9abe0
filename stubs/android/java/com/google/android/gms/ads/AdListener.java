// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real one.
package com.google.android.gms.ads;

/**
 * Ad events. Every method is empty; override the ones wanted.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
