/*
 * Reacts to load events of the reader's footer banner ad. When an ad loads, it hooks up paid-event
 * reporting and shows or hides the remove-ad text. When loading fails, it reports the error and
 * moves the book's footer ad index forward, so the activity tries the next entry in its ad list.
 */
package com.tormelin.ereader.ui.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.util.AdMobAdsUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class ReadBookFooterAdListener : AdListener {

    private var adView: AdView
    private var activity: ReadBookActivity

    constructor(adView: AdView, activity: ReadBookActivity) {
        this.adView = adView
        this.activity = activity
    }

    override fun onAdLoaded() {
        // This runs on every successful load, and each new listener replaces the previous one.
        adView.setOnPaidEventListener { reportPaidEvent(adView, it) }
        // The remove-ad text appears only when the footer container is visible and the remove-ad
        // info is valid. Otherwise it is hidden and its text cleared.
        if (activity.findViewById<FrameLayout>(R.id.footerAdGroupView).visibility == View.VISIBLE &&
            activity.bookInfo.footerRemoveAdInfo.isValid
        ) {
            activity.findViewById<TextView>(R.id.footerAdRemoveView).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.footerAdRemoveView).text =
                activity.bookInfo.footerRemoveAdInfo.removeAdRemark
        } else {
            activity.findViewById<TextView>(R.id.footerAdRemoveView).visibility = View.GONE
            activity.findViewById<TextView>(R.id.footerAdRemoveView).text = ""
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        AdMobAdsUtils.reportAdError(
            adView.adUnitId,
            "readFooter",
            adError
        )
        // 加载失败，尝试加载下一个
        activity.bookInfo.currentFooterAdIndex += 1
        activity.loadFooterAd(
            activity.bookInfo.currentFooterAdIndex,
            activity.bookInfo.footerAdList
        )
    }

    companion object {
        private fun reportPaidEvent(adView: AdView, adValue: AdValue) {
            AdMobAdsUtils.reportPaidEvent(
                adValue,
                adView.adUnitId,
                adView.responseInfo!!.mediationAdapterClassName
            )
        }
    }

}
