// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real one.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view that loads nothing: it stays empty.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Keeps the request; no ad ever arrives. */
    public void loadAd(AdRequest adRequest) {
        // Unlike the SDK, loading without a size or unit id never throws here.
        this.lastRequest = adRequest;
    }
}
