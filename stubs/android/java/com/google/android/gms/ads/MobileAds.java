// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real one.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Start-up of the ad service. The stand-in has no service to start.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
