/*
 * Keeps one native ad as a line in the page layout and loads it in the background. isLoading is
 * set before the request and cleared in both callbacks. On success nativeAd is replaced and a
 * "chapterEndAdLoad" event is posted; on failure nativeAd is cleared and nothing is posted.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.util.AdMobAdsUtils
import com.tormelin.ereader3.R
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.jeremyliao.liveeventbus.LiveEventBus

class ChapterEndAdHolder : TxtLine() {
    var nativeAd: NativeAd? = null
    var adView: ReadPageChapterEndAdView? = null

    /** An ad load has started and not ended yet. */
    var isLoading = false

    fun loadAd(context: Context, adList: ArrayList<ChapterEndAd>) {
        // An empty list returns before isLoading is set, so no callback runs and the flag keeps
        // its earlier value.
        if (adList.isEmpty()) return

        isLoading = true
        AdMobAdsUtils.loadChapterEndAd(context, 0, adList, object : AdMobAdsUtils.NativeAdCallback {
            override fun onNativeAdLoaded(ad: NativeAd) {
                isLoading = false
                nativeAd = ad
                LiveEventBus.get<Unit>("chapterEndAdLoad").post(Unit)
            }

            override fun onNativeAdFailed(adError: LoadAdError?) {
                isLoading = false
                nativeAd = null
            }
        })
    }

    companion object {
        /**
         * Read once, when the companion is first used, and truncated to Int.
         */
        val adHeight =
            CDApplication.CONTEXT.resources.getDimension(R.dimen.gnt_medium_template_view_height)
                .toInt()
    }
}
