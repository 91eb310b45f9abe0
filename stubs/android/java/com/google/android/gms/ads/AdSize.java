// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real one.
package com.google.android.gms.ads;

/**
 * Size of a banner, in dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * No getWidth or getHeight, unlike the SDK.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
