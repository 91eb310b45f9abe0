// Stand-in for the Google consent SDK (com.google.ads.consent), not the real one.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
