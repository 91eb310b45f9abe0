// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real one.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad request with the extras given per ad network adapter ("npa" = "1" asks for
 * non-personalised ads).
 */
public class AdRequest {

    /**
     * Nothing reads these extras back, unlike the SDK's getNetworkExtrasBundle, which returns them
     * per adapter.
     */
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
