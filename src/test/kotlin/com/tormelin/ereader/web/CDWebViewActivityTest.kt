/*
 * Opens CDWebViewActivity on a page the test backend serves and calls the activity's JavaScript
 * bridge directly with the arguments the page would pass. Each bridge message must start a screen,
 * which next() picks up from the activity's queue of started intents. The recharge messages depend
 * on UserManager.user, and the title-bar message must hide the toolbar.
 */
package com.tormelin.ereader.web

import android.content.Intent
import android.os.Looper
import android.view.View
import com.tormelin.app.ereader.R
import com.tormelin.component.webviewcache.CDWebViewJsBridgeListener
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.pay.RechargeActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CDWebViewActivityTest {
    @Test
    fun loadsTheServersPageWhoseBridgeCallsRunTheirActions() {
        TestBackend.connect()
        val url = TestBackend.server.baseUrl() + "h5/welfare"
        val screen = Robolectric.buildActivity(CDWebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CDWebViewActivity::class.java).putExtra("url", url)).create()
        val web = screen.get()
        val view = shadowOf(web.findViewById<CDWebView>(R.id.cdWebView))
        // The activity appends a query to the given url, so only the part up to the question mark
        // is fixed.
        assertTrue(view.lastLoadedUrl.startsWith("$url?"))
        screen.start().resume()

        // What the page's "Continue reading" link runs (Robolectric's web view runs no script): app(action, params).
        val call = Regex("""app\('readBook',(\{.*?\})\)""").find(URL(url).readText())!!.groupValues[1]
        val bridge = view.getJavascriptInterface("CDJsBridge") as CDWebViewJsBridgeListener
        // Turns the script's object literal into JSON: each bare key before a colon gets quoted
        // and single quotes become double ones.
        bridge.postMessage("readBook", call.replace(Regex("""(\w+):"""), "\"$1\":").replace('\'', '"'))
        // Up to 200 rounds of idling the main looper, each empty one sleeping 10 ms; yields the
        // first started intent, or null after about two seconds, which then fails the null-safe
        // assertion.
        fun next() = (1..200).firstNotNullOfOrNull {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(web).nextStartedActivity ?: null.also { Thread.sleep(10) }
        }
        val reader = next()
        assertEquals(ReadBookActivity::class.java.name to "1001", reader?.component?.className to reader?.getStringExtra("bookId"))
        bridge.postMessage("showBookList", """{"listType":"2","bookListId":"12","title":"Hot"}""")
        val list = next()
        assertEquals(BookListActivity::class.java.name to "12", list?.component?.className to list?.getStringExtra("id"))

        // Recharge goes through the pay manager: the recharge screen on the asked tab, the coin shop for coin-shop users.
        UserManager.user = User(userShopType = 2)
        bridge.postMessage("showRechargeVipsCard", "{}")
        val recharge = next()
        assertEquals(RechargeActivity::class.java.name to 2, recharge?.component?.className to recharge?.getIntExtra("tabIndex", -1))
        UserManager.user = User()
        bridge.postMessage("pay", "{}")
        assertEquals(CoinShopActivity::class.java.name, next()?.component?.className)

        bridge.postMessage("nativeTitleBarVisible", """{"hidden":true}""")
        // Nothing idles the looper after this message, so the toolbar must already be gone when
        // postMessage returns.
        assertEquals(View.GONE, web.findViewById<View>(R.id.commonToolbarRootView).visibility)
    }
}
