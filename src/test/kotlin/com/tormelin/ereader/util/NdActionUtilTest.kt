/*
 * Feeds NdActionUtil.handleAction one ndaction string per target screen inside a bare Robolectric
 * FragmentActivity. It then checks the class, and key extras, of the intent that host starts.
 * Strings without the ndaction: scheme, or blank ones, must return false and start nothing. A
 * second test uses parseAction to check that a comma-separated value does not swallow the
 * parameters after it.
 */
package com.tormelin.ereader.util

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.tormelin.component.customservice.view.ConversationActivity
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.pay.RechargeActivity
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.web.CDWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NdActionUtilTest {
    @Test
    fun eachActionOpensItsScreenAndOtherStringsDoNothing() {
        TestBackend.connect()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // readonline looks up the read record on another thread first.
        fun open(action: String): Intent {
            NdActionUtil.handleAction(host, action)
            // Polls for up to about two seconds: each round drains the main looper so posted work
            // runs, then takes the next activity the host started, and the non-local return hands
            // it straight back from open.
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(host).nextStartedActivity?.let { return it }
                Thread.sleep(10)
            }
            // Reached only when nothing started in time, so the failure names the action instead
            // of surfacing as a null intent.
            throw AssertionError("nothing opened for $action")
        }
        fun screen(action: String) = open(action).component?.className

        val reader = open("ndaction:readonline(bookid=1001&chapterindex=2)")
        assertEquals(ReadBookActivity::class.java.name, reader.component?.className)
        assertEquals(2, reader.getIntExtra("chapterIndex", 0))
        assertEquals(BookDetailActivity::class.java.name, screen("ndaction:tobookdetail(bookid=1001)"))
        val list = open("ndaction:tobooklist(id=12&type=2&title=Hot)")
        assertEquals(BookListActivity::class.java.name to "12", list.component?.className to list.getStringExtra("id"))
        val web = open("ndaction:toweb(${TestBackend.server.baseUrl()}h5/help)")
        assertEquals(CDWebViewActivity::class.java.name, web.component?.className)
        assertEquals("${TestBackend.server.baseUrl()}h5/help", web.getStringExtra("url"))
        assertEquals(VipsMembershipActivity::class.java.name, screen("ndaction:tovip()"))
        assertEquals(VipTaskActivity::class.java.name, screen("ndaction:toviptask()"))
        assertEquals(ConversationActivity::class.java.name, screen("ndaction:talktoxiaoan()"))
        assertEquals(RechargeActivity::class.java.name, screen("ndaction:rechargecoin()"))

        assertFalse(NdActionUtil.handleAction(host, "openbook(bookid=1001)"))
        assertFalse(NdActionUtil.handleAction(host, " "))
        // Idling first lets anything these calls posted run; the polling above already took every
        // earlier intent off the queue, so null here means nothing new started.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun aWatchAdActionKeepsTheParametersAfterItsListOfAdUnits() {
        // The !! fails the test if the string does not parse; the asserts then show that the
        // commas inside adunitid leave bookid and chapterid after it readable.
        val params = NdActionUtil.parseAction("ndaction:watchrewardad(obtaintype=3&adunitid=unit-a,unit-b&bookid=1001&chapterid=100103)")!!.parsedActionParamsMap
        assertEquals("unit-a,unit-b", params["adunitid"])
        assertEquals("1001" to "100103", params["bookid"] to params["chapterid"])
    }
}
