package com.tormelin.ereader.ui.activity

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader3.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The reader (ReadBookActivity) against the backend replacement. Seeded chapters are one page each; chapter 3 of a
// book costs 5 coins, chapter 4 costs 8; "buyer" starts with 30 coins, a new visitor with none.
@RunWith(RobolectricTestRunner::class)
class ReadBookActivityTest {
    @Before
    fun setUp() {
        TestBackend.connect()
        ReadPageSettings.getInstance().setPageMode(4) // no animation: a turn completes at once
        signIn(null)
    }

    /** Signs in [account] (null: a new visitor); gives the coins the server holds for the user. */
    private fun signIn(account: String?): Int = runBlocking {
        CDId.userSession = ""
        UserManager.user = null
        if (account == null) UserRepository.getInstance().autoLogin()
        val user = UserRepository.getInstance().loginWithPassword(account ?: return@runBlocking 0, "secret123")
        CDComponent.getInstance().setSid(CDId.userSession)
        (user as RequestResult.Success).value.let { it.money + it.giftMoney }
    }

    private fun <T : Any> await(get: () -> T?): T {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun open(bookId: String, chapterIndex: Int = 0) = Robolectric.buildActivity(ReadBookActivity::class.java,
        ReadBookActivity.createIntent(RuntimeEnvironment.getApplication(), ReadIntentionData(bookId, "", chapterIndex))).setup()

    /** The text on the page on screen once [part] shows. */
    private fun ReadBookActivity.awaitPage(part: String) =
        await { pageView?.chapterEndAdManager?.lineStrList?.joinToString("")?.takeIf { part in it } }

    /** The pay hint closing the chapter on screen (on the page after its preview when it does not fit below it). */
    private fun ReadBookActivity.payHint() = await { pageView?.currentChapter?.payHintPage?.payHintView }

    private val unlockedPart = "This part of the story is for readers who unlocked"

    private fun ReadBookActivity.tapRight() {
        val view = findViewById<PageView>(R.id.pageView)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, view.width - 10f, view.height / 2f, 0))
    }

    @Test
    fun freeBookOpensTurnsJumpsAndKeepsItsPlace() {
        runBlocking { BookshelfRepository.getInstance().fetchBookshelfPageFromNetwork() } // 1001 is on the shelf
        val reader = open("1001")
        val activity = reader.get()
        activity.awaitPage("The furnace had been cold")
        activity.tapRight()
        activity.awaitPage("Chapter 2 Sparks")

        activity.findViewById<View>(R.id.catalogBtn).performClick()
        val list = Robolectric.buildActivity(ChapterListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val item = await { list.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0) }
        item.itemView.performClick()
        reader.newIntent(await { shadowOf(list).nextStartedActivity })
        activity.awaitPage("Chapter 1 The Furnace")

        reader.pause()
        val record = await { runBlocking { BookDataManager.getReadRecord("1001") }?.takeIf { it.chapterIndex == 0 } }
        assertEquals("100101", record.chapterId)
    }

    @Test
    fun lastChapterTurnsToTheEndOfBookRecommendations() {
        val activity = open("1003").get()
        activity.awaitPage("Every lantern")
        val next = await { activity.tapRight(); shadowOf(activity).nextStartedActivity }
        val end = Robolectric.buildActivity(EndBookRecommendActivity::class.java, next).setup().get()
        assertEquals("The Glass Dragon", await { end.findViewById<TextView>(R.id.currentBookNameView).text.toString().ifBlank { null } })
        await { end.findViewById<TextView>(R.id.currentChapterContentView).text.takeIf { "furnace had been cold" in it } }
    }

    @Test
    fun paidChapterStaysLockedWithoutCoins() {
        val activity = open("2001", 2).get()
        activity.payHint().findViewById<View>(R.id.payBtn).performClick()
        // a visitor is a coin-shop user: recharging goes through the coin shop
        assertEquals(CoinShopActivity::class.java.name, await { shadowOf(activity).nextStartedActivity }.component?.className)
        assertFalse(unlockedPart in activity.awaitPage("Three brass keys"))
        activity.payHint()
        assertTrue(activity.bookInfo.getChapterByChapterIndex(2)!!.chapter.isLock)
    }

    @Test
    fun buyingWithCoinsUnlocksTheChapterAndLowersTheBalance() {
        val coins = signIn("buyer")
        val activity = open("1001", 2).get()
        activity.payHint().findViewById<View>(R.id.payBtn).performClick()
        activity.awaitPage(unlockedPart)
        assertNull(activity.pageView?.currentChapter?.payHintPage)
        assertEquals(coins - 5, signIn("buyer"))
    }

    @Test
    fun bulkBuyUnlocksItsRange() {
        val coins = signIn("buyer")
        val activity = open("1002", 2).get()
        activity.payHint()
        activity.findViewById<View>(R.id.bulkBuyBtn).performClick()
        val sheet = await { activity.supportFragmentManager.findFragmentByTag("bulkBuyDialogFragmentTag")?.view?.findViewById<View>(R.id.buyBtn)?.takeIf { it.isEnabled } }
        sheet.performClick()
        activity.awaitPage(unlockedPart)
        assertFalse(activity.bookInfo.getChapterByChapterIndex(3)!!.chapter.isLock)
        assertEquals(coins - 13, signIn("buyer"))
    }
}
