/*
 * Tests buying from the book detail screen and paging through the chapter list under Robolectric,
 * against TestBackend. Screens are opened as the app opens them: a bare host Activity calls the
 * screen's static start helper, and the intent it records is fed to Robolectric.buildActivity.
 * Each step clicks a control and then waits with StoreTestSupport.waitFor for the asynchronous
 * result. Balances come from TestBackend.signIn, whose return value the tests subtract prices from
 * as the account's coins.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.TestBackend.signIn
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.ui.StoreTestSupport.waitFor
import com.tormelin.ereader.ui.dialog.BuyDialog
import com.tormelin.ereader3.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Buying from the detail screen, and the chapter list's pages. "collector" starts with 60 coins;
// 4001 is sold whole for 12, 3001 by chapter (2 coins each after 3 free ones).
@RunWith(RobolectricTestRunner::class)
class DetailBuyScreensTest {
    @Before
    fun setUp() = TestBackend.connect()

    /**
     * Pops the intent this activity last started; the !! fails the test when nothing was started.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity!!

    /**
     * A throwaway host lets startWithBook build the real intent, which is then run through
     * setup(); the controller is returned only once the book name shows, and callers take get()
     * from it.
     */
    private fun detail(bookId: String) = Robolectric.buildActivity(Activity::class.java).setup().get().let { host ->
        BookDetailActivity.startWithBook(host, bookId)
        Robolectric.buildActivity(BookDetailActivity::class.java, started(host)).setup()
    }.also { c -> waitFor("detail shown") { c.get().findViewById<TextView>(R.id.bookNameView).text.isNotBlank() } }

    /**
     * The toolbar buy control is expected to open a BuyDialog; the cast fails if the latest dialog
     * is anything else.
     */
    private fun Activity.buy(): BuyDialog {
        findViewById<View>(R.id.toolbarBuyView).performClick()
        return ShadowDialog.getLatestDialog() as BuyDialog
    }

    @Test
    fun detailBuysTheFullBookOrRechargesAndChaptersThroughTheBulkSheet() {
        // With null no named account is signed in, so the 12-coin book cannot be paid and its buy
        // button must lead to CoinShopActivity.
        signIn(null)
        val poor = detail("4001").get()
        poor.buy().findViewById<View>(R.id.buyBtn).performClick()
        // peekNextStartedActivity leaves the intent queued, so the repeated checks do not consume
        // it.
        waitFor("recharge opened") { shadowOf(poor).peekNextStartedActivity()?.component?.className == CoinShopActivity::class.java.name }

        val coins = signIn("collector")
        val rich = detail("4001").get()
        rich.buy().findViewById<View>(R.id.buyBtn).performClick()
        waitFor("bought") { ShadowToast.getTextOfLatestToast() == rich.getString(R.string.buy_success) }
        // Signing in again re-reads the balance: 60 − 12 = 48 coins.
        assertEquals(coins - 12, signIn("collector"))

        // For a book sold by chapter the same toolbar control opens the bulk-buy sheet, a
        // DialogFragment found by its tag, instead of a BuyDialog.
        val serial = detail("3001").get()
        serial.findViewById<View>(R.id.toolbarBuyView).performClick()
        val sheet = { serial.supportFragmentManager.findFragmentByTag("bulkBuyDialogFragmentTag") as DialogFragment? }
        // Both are lambdas because the sheet and its dialog appear only after the offers load, and
        // the sheet is gone again once it closes.
        val buyBtn = { sheet()?.dialog?.findViewById<View>(R.id.buyBtn) }
        // The sheet's buy button is enabled only once the offers are shown.
        waitFor("offers shown") { buyBtn()?.isEnabled == true }
        buyBtn()!!.performClick()
        waitFor("sheet closed") { sheet() == null }
        // The default bulk offer takes 20 more coins: 60 − 12 − 20 = 28.
        assertEquals(coins - 12 - 20, signIn("collector"))
    }

    @Test
    fun chapterListPagesOrdersPicksAndOffersAFullBookTitle() {
        signIn(null)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChapterListActivity.start(host, "3001", "The Endless Stair", "Ivo Brandt", "")
        val list = Robolectric.buildActivity(ChapterListActivity::class.java, started(host)).setup().get()
        val page = list.findViewById<TextView>(R.id.pageIndicatorView)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        val first = { rows.getChildAt(0)?.findViewById<TextView>(R.id.chapterNameView)?.text.toString() }
        // Fifty chapters fill a page: page 1 opens on Chapter 1 and page 2 on Chapter 51. The
        // trailing space keeps "Chapter 1" from also matching Chapters 10 to 19.
        waitFor("page 1") { page.text == "1/2" && first().startsWith("Chapter 1 ") }
        list.findViewById<View>(R.id.nextPageBtn).performClick()
        waitFor("page 2") { page.text == "2/2" && first().startsWith("Chapter 51 ") }
        list.findViewById<View>(R.id.previousPageBtn).performClick()
        waitFor("back on page 1") { page.text == "1/2" && first().startsWith("Chapter 1 ") }
        // Reversing the order on page 1 puts Chapter 50 first. The book has more than 50 chapters,
        // so the order is applied within the current page, not across the book.
        list.findViewById<View>(R.id.orderBtn).performClick()
        waitFor("newest first") { first().startsWith("Chapter 50 ") }

        // Tapping the indicator opens a page picker, which is searched for under the activity's
        // content view.
        page.performClick()
        val content = list.findViewById<ViewGroup>(android.R.id.content)
        // A depth-first search that checks each view before its children and returns the first
        // view of type cls that passes ok, or null.
        fun <T : View> find(v: View, cls: Class<T>, ok: (T) -> Boolean = { true }): T? = if (cls.isInstance(v) && ok(cls.cast(v))) cls.cast(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls, ok) } }
        // Value 1 leads to page 2 below, so the picker counts pages from zero.
        find(content, NumberPicker::class.java)!!.value = 1
        find(content, TextView::class.java) { it.text == list.getString(R.string.confirm) }!!.performClick()
        waitFor("picked page 2") { page.text == "2/2" }

        ChapterListActivity.start(host, "4001", "The Salt Atlas", "Celia Ward", "")
        val whole = Robolectric.buildActivity(ChapterListActivity::class.java, started(host)).setup().get()
        val wholeRows = whole.findViewById<RecyclerView>(R.id.recyclerView)
        // Book 4001 has four chapters, all laid out at once.
        waitFor("listed") { wholeRows.childCount == 4 }
        // Tapping a chapter of a book sold whole opens a BuyDialog titled with that chapter and
        // starts no activity.
        wholeRows.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as BuyDialog
        assertEquals("Chapter 1 The Chart", dialog.findViewById<TextView>(R.id.titleView).text.toString())
        assertEquals(null, shadowOf(whole).nextStartedActivity)
    }
}
