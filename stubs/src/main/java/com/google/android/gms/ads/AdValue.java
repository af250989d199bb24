// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: the value of a paid event. Placeholder ads earn
// nothing, so the stand-in never fires one; the class lets the app's paid-event listeners compile and be called by a test.
package com.google.android.gms.ads;

/**
 * Has no PrecisionType constants, unlike the SDK's AdValue.
 */
public final class AdValue {
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
