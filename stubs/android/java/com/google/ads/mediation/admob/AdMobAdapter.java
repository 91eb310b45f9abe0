// Stand-in for the Google Mobile Ads SDK's AdMob adapter (com.google.ads.mediation.admob), not the real one.
package com.google.ads.mediation.admob;

/**
 * Names the network whose extras bundle an AdRequest carries ("npa" = "1": non-personalised ads).
 */
public class AdMobAdapter {
}
