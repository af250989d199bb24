package com.tormelin.ereader.pay

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RechargeActivityTest {

    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits until the list that [root] gives shows all of [wanted]. */
    private fun waitForTexts(wanted: List<String>, root: () -> View?) {
        var shown = emptyList<String>()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            val list = root()
            list?.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list?.layout(0, 0, 480, 2000)
            shown = texts(list)
            if (shown.containsAll(wanted)) return
            Thread.sleep(50)
        }
        assertTrue("shown: $shown", false)
    }

    @Test
    fun opensOnTheVipTabWithTheServersCoinItemsAndTheCardPagesRules() {
        TestBackend.connect(to = TestBackend.server)
        val intent = Intent(RuntimeEnvironment.getApplication(), RechargeActivity::class.java).putExtra("tabIndex", 2)
        val activity = Robolectric.buildActivity(RechargeActivity::class.java, intent).setup().visible().get()

        assertEquals(2, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        fun page(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<RecyclerView>(R.id.recyclerView)
        waitForTexts(listOf("60 coins", "300 coins", "980 coins")) { page("f0") }
        // The card pages end with their rules, line breaks and all.
        waitForTexts(listOf("Sign card", "The coins arrive at once.\nThe gift coins are added to your gift balance.")) { page("f1") }
        waitForTexts(listOf("VIP and SVIP")) { page("f2") }
    }

    @Test
    fun coinShopShowsTheDailyCoinBundles() {
        TestBackend.connect(to = TestBackend.server)
        val shop = Robolectric.buildActivity(CoinShopActivity::class.java).setup().get()

        waitForTexts(listOf("300 coins", "+ 600 gift coins", "980 coins", "+ 2400 gift coins", "Plus ")) { shop.findViewById(R.id.bundleListView) }
    }
}
