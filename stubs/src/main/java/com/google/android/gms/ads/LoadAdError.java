// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: the error a failed load reports.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's getResponseInfo.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
