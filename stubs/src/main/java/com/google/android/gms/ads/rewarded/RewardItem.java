// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: the reward a shown rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
