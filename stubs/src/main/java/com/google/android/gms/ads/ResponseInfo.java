// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: the response that served an ad. The placeholder ad
// comes from no mediation adapter, so the adapter class name is null.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's getResponseId.
 */
public final class ResponseInfo {
    public ResponseInfo() {
    }

    public String getMediationAdapterClassName() {
        return null;
    }
}
