/*
 * Checks the reader's ads for book 2002: the footer banner and the full-screen ad between pages.
 * Each test signs the backend user in, hands the session to the component layer, opens the reader
 * with plain intent extras, and then polls with MeServerTest's waitUntil for ads that load on
 * other threads.
 */
package com.tormelin.ereader.ui.activity

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.readerengine.animation.PageAnimation
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.activity.MeServerTest.Companion.waitUntil
import com.tormelin.ereader3.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The reader's AdMob ads (through the ads stand-in) for Harbor Lights, whose chapter list names a footer and a page-insert ad. */
@RunWith(RobolectricTestRunner::class)
class ReaderAdsTest {
    /**
     * Runs before each test: connect, sign in, then share the session.
     */
    @Before
    fun setUp() {
        TestBackend.connect()
        runBlocking { UserRepository.getInstance().autoLogin() }
        // Must come after autoLogin, which is what fills CDId.userSession.
        CDComponent.getInstance().setSid(CDId.userSession)
    }

    /**
     * Builds the intent from extras directly, using the keys "bookId", "bookName" and
     * "chapterIndex".
     */
    private fun openReader(chapterIndex: Int) = Robolectric.buildActivity(ReadBookActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ReadBookActivity::class.java).putExtra("bookId", "2002")
            .putExtra("bookName", "Harbor Lights").putExtra("chapterIndex", chapterIndex)).setup().get()

    @Test
    fun footerAdFallsBackToTheNextUnitWhenOneFailsToLoadAndLinksToAdRemoval() {
        val reader = openReader(0)
        val footer = reader.findViewById<FrameLayout>(R.id.footerAdContainer)

        // An AdView that has one child has finished loading content.
        waitUntil { (footer.getChildAt(0) as? AdView)?.childCount == 1 }
        assertEquals("ca-app-pub-0000000000000000/2002000002", (footer.getChildAt(0) as AdView).adUnitId)
        // The footer index reports which unit loaded. 1 means the one after the first in the
        // chapter list.
        assertEquals(1, reader.bookInfo.currentFooterAdIndex)
        // Its remove-ad link leads to the VIP page.
        reader.findViewById<TextView>(R.id.footerAdRemoveView).apply { assertEquals("Remove ads with VIP", text.toString()) }.performClick()
        // nextStartedActivity may be null, so a missing start fails as a mismatch rather than a
        // crash.
        assertEquals(VipsMembershipActivity::class.java.name, shadowOf(reader).nextStartedActivity?.component?.className)
    }

    @Test
    fun pageInsertAdShowsEveryNumPages() {
        val reader = openReader(1)
        // Reads the reader's private interstitialAd field by reflection; there is no other access
        // to it.
        val loadedAd = ReadBookActivity::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }
        fun ad() = loadedAd.get(reader) as InterstitialAd?
        waitUntil { ad() != null && (reader.pageView?.currentChapter?.pageCount ?: 0) > 2 }
        // An ad the reader showed carries the callback it sets just before show(); EveryNum is 2 from page 0.
        val shownOn = (1..2).filter { page ->
            val ad = ad()
            // The ad is captured before the turn, so its callback shows whether the reader showed
            // that ad on arriving at this page.
            reader.pageView!!.turnPageByDirection(PageAnimation.Direction.NEXT)
            waitUntil { reader.pageView!!.pageIndex == page }
            ad?.fullScreenContentCallback != null
        }
        // Of pages 1 and 2, only the turn to page 1 showed the ad.
        assertEquals(listOf(1), shownOn)
    }
}
