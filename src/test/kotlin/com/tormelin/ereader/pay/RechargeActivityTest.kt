/*
 * Exercises the recharge screens against the shared TestBackend server: RechargeActivity opened on
 * a chosen tab, CoinShopActivity, buying sign and VIP cards through Alipay, and a VIP reading-task
 * reward. The helpers poll the main looper with short real sleeps, because server replies arrive
 * on other threads. page measures and lays out a tab's RecyclerView at 480 x 2000, so rows exist
 * without a real screen. Effects on the server are read back through serverUser.
 */
package com.tormelin.ereader.pay

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.api.ReadingReportApi
import com.alipay.sdk.app.PayTask
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.dialog.DetainmentDialog
import com.tormelin.ereader3.R
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RechargeActivityTest {

    /**
     * Collects texts depth first, including blank and hidden ones. A null view gives an empty
     * list.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Idles, then checks the condition, so results posted to the looper are seen at once. It tries
     * up to 100 times with 50 ms sleeps, about five seconds, then throws with what.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** A new visitor signed in; returns the user as the server has it now. */
    private fun newVisitor() = runBlocking {
        // connect comes first so that autoLogin's request goes to the shared server.
        TestBackend.connect(to = TestBackend.server)
        // Clearing the session and the kept user means autoLogin starts from no login rather than
        // from an earlier test's user.
        CDId.userSession = ""
        UserManager.user = null
        UserRepository.getInstance().autoLogin()
        CDComponent.getInstance().setSid(CDId.userSession)
        // The !! fails the test if autoLogin stored no user.
        UserManager.user!!
    }

    /**
     * Runs autoLogin again so UserManager.user holds the server's current balances and VIP date.
     */
    private fun serverUser() = runBlocking { UserRepository.getInstance().autoLogin(); UserManager.user!! }

    /** The list of the recharge page [tab], laid out as a screen of 480 x 2000 shows it. */
    private fun RechargeActivity.page(tab: Int): RecyclerView? =
        supportFragmentManager.findFragmentByTag("f$tab")?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            // The page fragment is found by the tag f plus its position, which is ViewPager2's
            // FragmentStateAdapter naming by default. A page not yet created gives null. Measuring
            // and laying out makes the RecyclerView create its rows.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 2000)
        }

    /** Waits until the list that [root] gives shows all of [wanted]. */
    private fun waitForTexts(wanted: List<String>, root: () -> View?) {
        // Keeps the last texts seen so that the failure message shows them.
        var shown = emptyList<String>()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            // root is called again each round, because the page or list may exist only after a
            // later reply.
            val list = root()
            list?.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list?.layout(0, 0, 480, 2000)
            shown = texts(list)
            // containsAll ignores order and extra texts. Each wanted string must equal a whole
            // TextView text.
            if (shown.containsAll(wanted)) return
            Thread.sleep(50)
        }
        // Reached only after 100 rounds, about five seconds, with some wanted text still missing.
        assertTrue("shown: $shown", false)
    }

    @Test
    fun opensOnTheVipTabWithTheServersCoinItemsAndTheCardPagesRules() {
        TestBackend.connect(to = TestBackend.server)
        // tabIndex 2 asks for the third page, and the assertion below checks the pager opened
        // there.
        val intent = Intent(RuntimeEnvironment.getApplication(), RechargeActivity::class.java).putExtra("tabIndex", 2)
        val activity = Robolectric.buildActivity(RechargeActivity::class.java, intent).setup().visible().get()

        assertEquals(2, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        waitForTexts(listOf("60 coins", "300 coins", "980 coins")) { activity.page(0) }
        // The card pages end with their rules, line breaks and all.
        waitForTexts(listOf("Sign card", "The coins arrive at once.\nThe gift coins are added to your gift balance.")) { activity.page(1) }
        waitForTexts(listOf("VIP and SVIP")) { activity.page(2) }
    }

    @Test
    fun coinShopShowsTheDailyCoinBundles() {
        TestBackend.connect(to = TestBackend.server)
        val shop = Robolectric.buildActivity(CoinShopActivity::class.java).setup().get()

        // Each bundle shows its coins and its gift as separate texts, for example "300 coins" and
        // "+ 600 gift coins". "Plus " must match with its trailing space.
        waitForTexts(listOf("300 coins", "+ 600 gift coins", "980 coins", "+ 2400 gift coins", "Plus ")) { shop.findViewById(R.id.bundleListView) }
    }

    @Test
    fun signCardAndVipCardAreRefusedUnpaidAndCreditedWhenPaid() {
        newVisitor()
        AppPreferencesHelper.payPrefs.putInt("lastPayType", 2) // the visitor last paid with Alipay
        val results = mutableListOf<String>()
        // observeForever receives every event without a lifecycle owner. Each observer records
        // only its key, so results shows the order of outcomes.
        for (key in listOf("rechargeCancel", "rechargeSuccess")) LiveEventBus.get<LocalRechargeResult>(key).observeForever { results.add(key) }
        val activity = Robolectric.buildActivity(RechargeActivity::class.java, Intent().putExtra("tabIndex", 1)).setup().visible().get()
        // Both card pages need rows, because buyFirstCard clicks child 0 of each.
        waitUntil("the card rows") { (activity.page(1)?.childCount ?: 0) > 0 && (activity.page(2)?.childCount ?: 0) > 0 }
        fun buyFirstCard(tab: Int, outcome: String) {
            // Clearing first means the wait needs exactly one event from this click. A duplicate
            // or a wrong event keeps it waiting until it times out.
            results.clear()
            activity.page(tab)!!.getChildAt(0).performClick()
            waitUntil(outcome) { results == listOf(outcome) }
        }

        buyFirstCard(1, "rechargeCancel")
        buyFirstCard(2, "rechargeCancel")
        // While PayTask answers unpaid, both purchases cancel and the visitor keeps 0 coins, 0
        // gift coins and an empty VIP date.
        assertEquals(listOf(0, 0, ""), serverUser().let { listOf(it.money, it.giftMoney, it.vipInfo.dateTimeStr) })
        // From here PayTask answers paid. The finally block restores unpaid so that later tests in
        // the shared run still see cancels.
        PayTask.answerPaid(true)
        try {
            buyFirstCard(1, "rechargeSuccess")
            buyFirstCard(2, "rechargeSuccess")
        } finally {
            PayTask.answerPaid(false)
        }
        // Together the two paid cards leave 300 coins, 600 gift coins and VIP until 30 days after
        // today. The expected date is built from LocalDate.now() when this line runs.
        assertEquals(listOf(300, 600, "Until " + LocalDate.now().plusDays(30)), serverUser().let { listOf(it.money, it.giftMoney, it.vipInfo.dateTimeStr) })
        // The offer's ticket adds coins to a coin recharge only: a card backed out of brought none.
        assertTrue(ShadowDialog.getShownDialogs().none { it is DetainmentDialog })
    }

    @Test
    fun vipTaskRewardIsCollectedOnceForABookReadTenMinutes() {
        val gift = newVisitor().giftMoney
        // Reports 600 for book 1001 directly to the server, the ten minutes the task asks for,
        // without opening the reader.
        runBlocking { CDHttpRequest.getApiService(ReadingReportApi::class.java).reportReadingTime(CDHttpRequest.createRequestBody(hashMapOf<String, Any>("BookId" to "1001", "Time" to 600))) }
        val task = Robolectric.buildActivity(VipTaskActivity::class.java).setup().visible().get()
        val list = task.findViewById<RecyclerView>(R.id.recyclerView)
        // More than one row is needed because rows 0 and 1 are taken below.
        waitUntil("the task's books") { list.childCount > 1 }
        assertTrue(task.findViewById<TextView>(R.id.ruleView).text.startsWith("Read a book for 10 minutes"))
        // Row 0 is the book that was reported and row 1 one that was not, so only row 0's button
        // is enabled.
        val (read, unread) = (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.collectRewardBtn) }
        assertEquals("The Glass Dragon", list.getChildAt(0).findViewById<TextView>(R.id.bookNameView).text.toString())
        assertEquals(listOf(true, false), listOf(read.isEnabled, unread.isEnabled))

        read.performClick()
        // The row is looked up inside the wait, so a view rebound after the collect is read
        // afresh.
        waitUntil("the reward collected") { list.getChildAt(0).findViewById<TextView>(R.id.collectRewardBtn).text == "Collected" }
        // The reward is 20 gift coins, measured against the balance from before the report.
        assertEquals(gift + 20, serverUser().giftMoney)
    }
}
