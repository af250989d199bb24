// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: listener for paid events (never fired: placeholder
// ads earn nothing).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
