// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: told when initialization has completed.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
