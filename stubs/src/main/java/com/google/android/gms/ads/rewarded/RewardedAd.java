// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry here serves: a rewarded ad. load delivers
// a placeholder ad (a blank ad unit ID fails instead); show(activity, listener) reports "showed" to the
// FullScreenContentCallback, hands the OnUserEarnedRewardListener a RewardItem (1 "Reward"), then reports
// "dismissed"; a second show reports the SDK's "already shown" failure.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenStandInAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAds;

public class RewardedAd extends FullScreenStandInAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        StandInAds.post(() -> {
            if (StandInAds.isBlank(adUnitId)) {
                loadCallback.onAdFailedToLoad(StandInAds.invalidRequest());
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // Grants a fixed reward of 1 "Reward" at once; the SDK grants the ad unit's configured
        // reward only once the ad is watched.
        showStandIn(() -> rewardListener.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String getType() {
                return "Reward";
            }
        }));
    }
}
