// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: an ad request carries nothing;
// a load with it either delivers a plain placeholder ad or fails with ERROR_CODE_INVALID_REQUEST (blank ad unit ID).
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    /**
     * Lacks the SDK builder's keyword and content URL setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
