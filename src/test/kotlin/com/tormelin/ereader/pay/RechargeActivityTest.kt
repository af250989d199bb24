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

    @Test
    fun opensOnTheVipTabAndTheCoinPageListsTheServersCoinItems() {
        TestBackend.connect(to = TestBackend.server)
        val intent = Intent(RuntimeEnvironment.getApplication(), RechargeActivity::class.java).putExtra("tabIndex", 2)
        val activity = Robolectric.buildActivity(RechargeActivity::class.java, intent).setup().visible().get()

        assertEquals(2, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        var coinTexts = emptyList<String>()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            val list = activity.supportFragmentManager.findFragmentByTag("f0")?.view?.findViewById<RecyclerView>(R.id.recyclerView)
            list?.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list?.layout(0, 0, 480, 2000)
            coinTexts = texts(list)
            if (coinTexts.containsAll(listOf("60 coins", "300 coins", "980 coins"))) return
            Thread.sleep(50)
        }
        assertTrue("coin page shows $coinTexts", false)
    }
}
