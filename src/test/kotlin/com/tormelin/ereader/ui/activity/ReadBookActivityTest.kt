/*
 * Drives ReadBookActivity under Robolectric against the TestBackend server, from opening and
 * turning pages through the paid-chapter pay hint, coin purchases, bulk buy, auto-buy, the
 * rewarded ad, the reader settings and leaving the book. Every test starts from setUp, then opens
 * the reader with an intent naming a book and chapter index, and polls the main looper until the
 * page shows the expected text. Pay-hint taps are sent as touch events on the PageView at the
 * point where the hint is drawn, because the hint is painted onto the page rather than laid out
 * over it. ReadPageSettings is a shared singleton backed by preferences, so tests that change text
 * size, font, page mode or colours set them back at the end. Tests run in name order, which is why
 * coin checks compare against the balance read at the start of the test.
 */
package com.tormelin.ereader.ui.activity

import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.TestBackend.signIn
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.readerengine.animation.SlideAnimation
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.pay.RechargeActivity
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.fragment.ReturnReadRecommendFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.R
import android.graphics.Rect
import android.graphics.Typeface
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// The reader (ReadBookActivity) against the backend replacement. Seeded chapters are one page each; chapter 3 of a
// book costs 5 coins, chapter 4 costs 8; "buyer" starts with 30 coins, a new visitor with none.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class ReadBookActivityTest {
    /**
     * Runs before every test so each one starts against the connected backend, with instant page
     * turns and no signed-in account.
     */
    @Before
    fun setUp() {
        // Connects first, because signIn below talks to the backend.
        TestBackend.connect()
        ReadPageSettings.getInstance().setPageMode(4) // no animation: a turn completes at once
        // With null the test continues as a new visitor, who has no coins.
        signIn(null)
    }

    /**
     * Polls up to 250 times, so a test waits at most about 5 seconds of real sleep (250 × 20 ms).
     * Each round advances the main looper by 20 ms so that posted callbacks and delayed tasks run,
     * then tries get. It then sleeps 20 ms of real time so that answers arriving on other threads
     * can post. get may have side effects, such as a tap, and these repeat every round until it
     * gives a non-null value.
     */
    private fun <T : Any> await(get: () -> T?): T {
        repeat(250) {
            // Idling must come before get, or answers already posted to the main looper would not
            // yet have been handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            get()?.let { return it }
            Thread.sleep(20)
        }
        // Reaching this point means get stayed null for every round.
        throw AssertionError("timed out")
    }

    /**
     * Returns the controller rather than the activity, so tests can pause, stop or deliver a new
     * intent to the same reader. setup() has already taken it through create, start and resume. A
     * chapterIndex of 0 is the first chapter, and the empty string is passed to ReadIntentionData
     * unchanged.
     */
    private fun open(bookId: String, chapterIndex: Int = 0) = Robolectric.buildActivity(ReadBookActivity::class.java,
        ReadBookActivity.createIntent(RuntimeEnvironment.getApplication(), ReadIntentionData(bookId, "", chapterIndex))).setup()

    /** The text on the page on screen once [part] shows. */
    private fun ReadBookActivity.awaitPage(part: String) =
        await { pageView?.chapterEndAdManager?.lineStrList?.joinToString("")?.takeIf { part in it } }

    /** The pay hint closing the chapter on screen (on the page after its preview when it does not fit below it). */
    private fun ReadBookActivity.payHint() = await { pageView?.currentChapter?.payHintPage?.payHintView }

    /**
     * This sentence appears only in a chapter's full text and never in its preview, so its
     * presence or absence shows whether the chapter is unlocked.
     */
    private val unlockedPart = "This part of the story is for readers who unlocked"

    /**
     * Sends a down and then an up event 10 px in from the right edge at half the height. In these
     * tests that acts as a forward turn.
     */
    private fun ReadBookActivity.tapRight() {
        val view = findViewById<PageView>(R.id.pageView)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // The event time and meta state are 0. Only the position and the down/up order matter
            // to the page's touch handling.
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, view.width - 10f, view.height / 2f, 0))
    }

    /** Turns to the pay hint's page and taps [view] of the hint where the page draws it (only a view the hint shows). */
    private fun ReadBookActivity.tapHint(view: View) {
        // Waits for the hint to exist first, because the turning below needs the chapter's
        // pay-hint page to be built.
        val hint = payHint()
        // Each round that the shown page is not yet the pay-hint page, it taps right once and
        // yields null, so await keeps turning until the hint's page is on screen.
        await { pageView?.chapterEndAdManager?.payHintPage ?: null.also { tapRight() } }
        val shown = Rect()
        // Fails if the view is gone or has no visible area. A hidden block cannot be hit by a
        // touch.
        assertTrue(view.getGlobalVisibleRect(shown))
        // The rect is in the hint view's own coordinates, so the hint's offsetX/offsetY on the
        // page are added to land the touch where the page actually draws that view.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) findViewById<PageView>(R.id.pageView)
            .onTouchEvent(MotionEvent.obtain(0, 0, action, hint.offsetX + shown.exactCenterX(), hint.offsetY + shown.exactCenterY(), 0))
    }

    /**
     * Looks the view up in the hint once it exists, then taps it as drawn.
     */
    private fun ReadBookActivity.tapHint(id: Int) = tapHint(payHint().findViewById<View>(id))

    /**
     * Waits for the next started intent and gives its target class name. Robolectric's
     * nextStartedActivity removes that intent from the queue, so each call checks a new start.
     */
    private fun ReadBookActivity.started() = await { shadowOf(this).nextStartedActivity }.component?.className

    @Test
    fun freeBookOpensTurnsJumpsAndKeepsItsPlace() {
        // Loading the shelf first puts book 1001 on it before the reader opens.
        runBlocking { BookshelfRepository.getInstance().fetchBookshelfPageFromNetwork() } // 1001 is on the shelf
        val reader = open("1001")
        val activity = reader.get()
        activity.awaitPage("The furnace had been cold")
        // Seeded chapters are one page each, so a single turn forward reaches chapter 2.
        activity.tapRight()
        activity.awaitPage("Chapter 2 Sparks")

        activity.findViewById<View>(R.id.catalogBtn).performClick()
        // The catalog button starts ChapterListActivity, which is built from the intent the reader
        // started.
        val list = Robolectric.buildActivity(ChapterListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val item = await { list.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0) }
        item.itemView.performClick()
        // The chapter list's result is delivered to the same reader as a new intent, so the jump
        // goes through the reader's onNewIntent path rather than a fresh activity.
        reader.newIntent(await { shadowOf(list).nextStartedActivity })
        activity.awaitPage("Chapter 1 The Furnace")

        // Pausing saves the read record. Polling waits for the record written after the jump back
        // to chapter index 0.
        reader.pause()
        val record = await { runBlocking { BookDataManager.getReadRecord("1001") }?.takeIf { it.chapterIndex == 0 } }
        // The saved record names the chapter that was jumped back to.
        assertEquals("100101", record.chapterId)
    }

    @Test
    fun lastChapterTurnsToTheEndOfBookRecommendations() {
        val activity = open("1003").get()
        activity.awaitPage("Every lantern")
        // Taps each round until turning past the last chapter starts another screen.
        val next = await { activity.tapRight(); shadowOf(activity).nextStartedActivity }
        val end = Robolectric.buildActivity(EndBookRecommendActivity::class.java, next).setup().get()
        // ifBlank turns a not-yet-filled title into null, so await keeps polling until the end
        // screen's title arrives.
        assertEquals("The Glass Dragon", await { end.findViewById<TextView>(R.id.currentBookNameView).text.toString().ifBlank { null } })
        await { end.findViewById<TextView>(R.id.currentChapterContentView).text.takeIf { "furnace had been cold" in it } }
    }

    @Test
    fun paidChapterStaysLockedWithoutCoins() {
        // Index 2 is the paid chapter 3, which costs 5 coins.
        val activity = open("2001", 2).get()
        // A visitor sees only the preview: its text, without the unlocked part.
        assertFalse(unlockedPart in activity.awaitPage("Three brass keys"))
        // a visitor is a coin-shop user: no pay button, the hint's coin-shop block leads to the coin shop
        assertEquals(View.GONE, activity.payHint().findViewById<View>(R.id.payBtnGroupView).visibility)
        activity.tapHint(R.id.coinShopGotoBtn)
        assertEquals(CoinShopActivity::class.java.name, activity.started())
        // Leaving for the coin shop buys nothing, so the chapter stays locked.
        assertTrue(activity.bookInfo.getChapterByChapterIndex(2)!!.chapter.isLock)
    }

    @Test
    fun buyingWithCoinsUnlocksTheChapterAndLowersTheBalance() {
        // signIn returns the account's balance. The check below is relative to that value, not the
        // seeded 30, because earlier tests in name order may have spent coins.
        val coins = signIn("buyer")
        val activity = open("1001", 2).get()
        // Clicked directly, without turning to the hint's page: the purchase goes through the
        // button's listener.
        activity.payHint().findViewById<View>(R.id.payBtn).performClick()
        activity.awaitPage(unlockedPart)
        // Once the chapter is bought, the chapter no longer carries a pay hint.
        assertNull(activity.pageView?.currentChapter?.payHintPage)
        // Signing in again re-reads the balance. It should be lower by chapter 3's price of 5.
        assertEquals(coins - 5, signIn("buyer"))
        // another account on this device: the bought file is not its to read, it gets the preview and the pay hint
        signIn(null)
        val other = open("1001", 2).get()
        other.payHint()
        assertFalse(unlockedPart in other.awaitPage("The Guild of Glass"))
        // at once, one who bought the chapter and reads it (its reader caches the bought preview, with the download URL),
        // and one who gets the preview (a bought preview is no preview)
        signIn("collector")
        // The purchase is made through the repository under the account now signed in, outside the
        // reader.
        runBlocking { BookRepository().buyOneChapter("2001", "200103") }
        open("2001", 2).get().awaitPage(unlockedPart)
        signIn("saver")
        // Another account on the same book and chapter must still get the preview and the pay
        // hint.
        open("2001", 2).get().let { it.payHint(); assertFalse(unlockedPart in it.awaitPage("Three brass keys")) }
    }

    @Test
    fun tooFewCoinsForTheChapterLeadToTheRecharge() {
        // Two coins is less than chapter 3's 5, so every buying path below is expected to send the
        // user to recharge.
        signIn("payer") // not a coin-shop user, 2 coins
        val activity = open("2001", 2).get()
        // Both the pay button and the pay-options block are tapped where the page draws them. Each
        // must start RechargeActivity.
        for (id in listOf(R.id.payBtn, R.id.payOptionsGroupView)) {
            activity.tapHint(id)
            assertEquals(RechargeActivity::class.java.name, activity.started())
        }
        // not a coin-shop user: the server's foot links, each running its action
        mapOf(R.id.footLink1Btn to RechargeActivity::class.java, R.id.footLink2Btn to BookListActivity::class.java,
            R.id.footLink3Btn to VipsMembershipActivity::class.java).forEach { (id, screen) ->
            activity.tapHint(id)
            // started() consumes the intent, so each foot link is checked against its own start.
            assertEquals(screen.name, activity.started())
        }
        assertEquals("Join VIP", activity.payHint().findViewById<TextView>(R.id.footLink3Btn).text.toString())
        activity.findViewById<View>(R.id.bulkBuyBtn).performClick()
        // The sheet's buy button is enabled only once its offer has loaded. With 2 coins, clicking
        // it leads to recharge instead of buying.
        await { activity.supportFragmentManager.findFragmentByTag("bulkBuyDialogFragmentTag")?.view?.findViewById<View>(R.id.buyBtn)?.takeIf { it.isEnabled } }.performClick()
        assertEquals(RechargeActivity::class.java.name, activity.started())
    }

    @Test
    fun payHintListsTheBulkOfferAndRefreshesTheBalance() {
        // Ten coins covers chapter 3 at 5 but not the offer of chapters 3 and 4 at 5 + 8 = 13.
        signIn("reader") // 10 coins: chapter 3 (5) yes, its offer of chapters 3 and 4 (13) no
        val activity = open("2001", 2).get()
        // The first row of the bulk-buy list in the hint is the offer for the next two chapters.
        val offer = await { activity.payHint().findViewById<RecyclerView>(R.id.bulkBuyRecyclerView).getChildAt(0) }
        assertEquals("Next 2 chapters", offer.findViewById<TextView>(R.id.chapterView).text.toString())
        // An offer the balance cannot cover leads to recharge when tapped.
        activity.tapHint(offer)
        assertEquals(RechargeActivity::class.java.name, activity.started())
        // coins spent elsewhere: the refresh button brings the balance the server holds
        runBlocking { BookRepository().buyOneChapter("2002", "200203") }
        activity.tapHint(R.id.refreshBtn)
        // The hint still shows the old balance until refresh fetches the server's value of 5.
        await { activity.payHint().findViewById<TextView>(R.id.coinView).text.toString().takeIf { it == "5" } }
    }

    /**
     * Bulk buy from chapter index 2 covers chapters 3 and 4, so both are unlocked and the balance
     * drops by 5 + 8 = 13.
     */
    @Test
    fun bulkBuyUnlocksItsRange() {
        val coins = signIn("buyer")
        val activity = open("1002", 2).get()
        activity.payHint()
        activity.findViewById<View>(R.id.bulkBuyBtn).performClick()
        // Waits until the sheet's buy button is enabled, meaning its offer has loaded.
        val sheet = await { activity.supportFragmentManager.findFragmentByTag("bulkBuyDialogFragmentTag")?.view?.findViewById<View>(R.id.buyBtn)?.takeIf { it.isEnabled } }
        sheet.performClick()
        activity.awaitPage(unlockedPart)
        // Index 3 is the second chapter of the range. It being unlocked shows the whole range was
        // bought, not only the chapter on screen.
        assertFalse(activity.bookInfo.getChapterByChapterIndex(3)!!.chapter.isLock)
        assertEquals(coins - 13, signIn("buyer"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a larger size takes more lines
    fun textSizeIsKeptProgressComesBackAndLeavingOffersTheShelf() {
        // Index 1 is the free chapter 2 of book 1002.
        val activity = open("1002", 1).get()
        activity.awaitPage("the first tree pulled")
        val settings = ReadPageSettings.getInstance()
        val size = settings.textSize
        // The page count at the starting text size, used to compare against after the size grows.
        val pages = activity.pageView!!.currentChapter!!.pageCount
        activity.findViewById<View>(R.id.readSettingsBtn).performClick()
        // Each click is taken to raise the size by one, so 30 − size clicks reach 30. For example,
        // from 22 that is 8 clicks.
        repeat(30 - size) { activity.findViewById<View>(R.id.increaseTextSizeBtn).performClick() }
        assertEquals(30, AppPreferencesHelper.settingsPrefs.getInt(ReadPageSettings.KEY_TEXT_SIZE, 0))
        // A larger size needs more lines, so the same chapter repaginates into more pages. Native
        // graphics mode makes this measurable.
        assertTrue(activity.pageView!!.currentChapter!!.pageCount > pages)
        activity.tapRight()
        // Page index 1 inside the same chapter, since the chapter now spans more than one page.
        await { activity.pageView?.pageIndex?.takeIf { it == 1 } }
        // not on the shelf: leaving asks to add it, and yes adds it on the server
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The shelf dialog's yes button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        // The reader finishes after the book is added to the shelf.
        assertTrue(activity.isFinishing)
        // The addition is asynchronous, so the server's shelf is polled until it lists 1002.
        await { runBlocking { BookshelfRepository.getInstance().fetchBookshelfPageFromNetwork() as? RequestResult.Success }
            ?.value?.shelfBookList?.takeIf { l -> l.any { it.bookId == "1002" } } }
        // The record left on leaving keeps page index 1, the page that was showing.
        await { runBlocking { BookDataManager.getReadRecord("1002") }?.takeIf { it.chapterPageIndex == 1 } }
        // opened again from the shelf: same chapter and page; leaving now shows the return-read recommendation
        NdActionUtil.handleAction(activity, "ndaction:readonline(bookid=1002)")
        // handleAction starts the reader from the previous activity. The new reader is built from
        // that started intent.
        val again = Robolectric.buildActivity(ReadBookActivity::class.java, await { shadowOf(activity).nextStartedActivity }).setup().get()
        again.awaitPage("long.")
        // The reader reopens at chapter index 1, page 1, as the read record left it.
        assertEquals(1 to 1, again.chapterIndex to again.pageView!!.pageIndex)
        // The book is now on the shelf, so leaving shows the return-read recommendation instead of
        // the add-to-shelf dialog.
        again.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        await { (again.supportFragmentManager.findFragmentByTag("returnReadRecommendFragment") as? ReturnReadRecommendFragment)
            ?.view?.findViewById<TextView>(R.id.bookNameView)?.text?.ifBlank { null } }
        // Puts back the starting size, because the settings singleton and its preferences outlive
        // this test.
        settings.setTextSize(size)
    }

    @Test
    fun autoBuyBuysOnTurningAndTooFewCoinsOpenRecharge() {
        // saver's balance at the start, for the two checks below.
        val coins = signIn("saver")
        val reader = open("2002", 1)
        val activity = reader.get()
        activity.awaitPage("Fog rolled in")
        // Index 1 is a free chapter, so next-chapter reaches the paid chapter at index 2.
        activity.findViewById<View>(R.id.nextChapterBtn).performClick()
        // auto-buy off: the paid chapter turned into stays locked; switched on from its pay hint
        activity.payHint().findViewById<View>(R.id.autoBulkBuyGroupView).performClick()
        // Waits until the server's preview reports auto-buy as on (status 1).
        await { activity.bookInfo.getChapterByChapterIndex(2)?.previewPage?.takeIf { it.autoBulkBuyStatus == 1 } }
        // Switching auto-buy on does not by itself buy the chapter already on screen.
        assertEquals(coins, signIn("saver"))
        // With auto-buy on, turning to chapter index 3 buys it on arrival.
        activity.findViewById<View>(R.id.nextChapterBtn).performClick()
        activity.awaitPage(unlockedPart)
        assertEquals(3, activity.chapterIndex)
        // Chapter 4 costs 8, so the balance is lower by exactly 8.
        assertEquals(coins - 8, signIn("saver"))
        // The first reader is stopped so that only the second reader reacts to what follows.
        reader.pause().stop()
        // the preview said the coins cover it, but they are spent elsewhere before the tap: 10011, recharge, no purchase
        val other = open("2001", 2).get()
        val hint = other.payHint()
        // This spends saver's coins outside the reader after the preview was loaded, so the hint's
        // belief that the coins cover the chapter is stale when the pay button is tapped.
        runBlocking { BookRepository().buyOneChapter("1001", "100103") }
        hint.findViewById<View>(R.id.payBtn).performClick()
        // Waits for the recharge screen to start.
        await { shadowOf(other).nextStartedActivity }
        assertEquals("Not enough coins, please recharge", ShadowToast.getTextOfLatestToast())
        // No purchase happened, so chapter index 2 of 2001 stays locked.
        assertTrue(other.bookInfo.getChapterByChapterIndex(2)!!.chapter.isLock)
    }

    @Test
    fun watchingTheRewardedAdUnlocksTheChapter() {
        val activity = open("2002", 2).get()
        // The button is taken from the hint before turning, since the view does not change.
        val button = activity.payHint().findViewById<View>(R.id.watchVideoAdBtn)
        await { activity.pageView?.chapterEndAdManager?.payHintPage ?: null.also { activity.tapRight() } } // turned to the pay hint
        button.performClick()
        activity.awaitPage(unlockedPart)
        // After the reward, the chapter's content for book 2002, chapter 200203 is kept as valid.
        assertTrue(ChapterUtil.isChapterValid("2002", "200203"))
    }

    @Test
    fun eachSettingOfThePopupsReachesThePageAndIsKept() {
        val activity = open("1001").get()
        activity.awaitPage("The furnace had been cold")
        val settings = ReadPageSettings.getInstance()
        // Kept so they can be restored at the end for later tests.
        val (font, pageMode) = settings.fontPath to settings.pageMode
        val page = activity.pageView!!
        activity.findViewById<View>(R.id.readSettingsBtn).performClick()
        // Checks the labels of the reading menu and the settings panel, in the order given by the
        // id list below.
        assertEquals(listOf("Previous chapter", "Next chapter", "Chapters", "Settings", "Brightness", "System", "Text size", "Background",
            "Simulation", "Cover", "Slide"), listOf(R.id.previousChapterBtn, R.id.nextChapterBtn, R.id.catalogTextView, R.id.readSettingsTextView,
            R.id.brightnessHintView, R.id.useSystemBrightnessBtn, R.id.textSizeHintView, R.id.backgroundHintView, R.id.pageModeSimulationBtn,
            R.id.pageModeCoverBtn, R.id.pageModeSlideBtn).map { activity.findViewById<TextView>(it).text.toString() })
        activity.findViewById<View>(R.id.pageModeSlideBtn).performClick()
        // Choosing slide mode replaces the page animation at once.
        assertTrue(activity.findViewById<PageView>(R.id.pageView).pageAnimation is SlideAnimation)
        activity.findViewById<SeekBar>(R.id.brightnessView).progress = 51
        // The expected brightness of 0.2 equals 51/255.
        assertEquals(0.2f, activity.window.attributes.screenBrightness, 0.01f)
        // The third background; its colour style is index 2 of colorStyles.
        await { activity.findViewById<RecyclerView>(R.id.backgroundListView).findViewHolderForAdapterPosition(2) }.itemView.performClick()
        val style = settings.colorStyles[2]
        // The new colour reaches the page's text paint right away.
        assertEquals(style.textColor, page.textPaint.color)
        activity.findViewById<View>(R.id.dayNightThemeBtn).performClick()
        // Night mode overrides the chosen style with the night style's text colour.
        assertEquals(settings.nightStyle.textColor, page.textPaint.color)
        // a typeface of the server's list: downloaded from its row, then chosen
        activity.findViewById<View>(R.id.typefaceView).performClick()
        // Waits for a dialog holding a list with more than two items, meaning the server's
        // typefaces have been added.
        val fonts = await { ShadowDialog.getShownDialogs().firstNotNullOfOrNull { it.findViewById<RecyclerView>(R.id.recyclerView) }?.takeIf { (it.adapter?.itemCount ?: 0) > 2 } }
        // The second-to-last row is looked up again on each call, since the row's view can be
        // rebound after the download.
        val row = { fonts.findViewHolderForAdapterPosition(fonts.adapter!!.itemCount - 2)?.itemView }
        await { row() }.findViewById<View>(R.id.downloadView).performClick()
        // The row is tapped each round until the font path points at the downloaded file, because
        // choosing only takes effect once the download has finished.
        await { row()?.performClick(); settings.fontPath.takeIf { it.endsWith("/fonts/DejaVu Serif") } }
        // The page paint now uses a loaded typeface rather than the default one.
        assertNotSame(Typeface.DEFAULT, page.textPaint.typeface)
        // all kept in the reader settings, as a new start reads them
        val kept = ReadPageSettings()
        // Slide is stored as page mode 2, brightness as 51, and the day style chosen before night
        // mode is kept as previousStyle.
        assertEquals(listOf(2, 51, true, style.textColor, settings.fontPath),
            listOf(kept.pageMode, kept.brightness, kept.isNightMode, kept.previousStyle.textColor, kept.fontPath))
        // back to day, the first font and page mode for the tests after this one
        activity.findViewById<View>(R.id.dayNightThemeBtn).performClick()
        settings.setFontPath(font)
        settings.setPageMode(pageMode)
        // Drops the chosen background and night mode from the shared settings.
        settings.resetColorStyle()
    }

    @Test
    fun systemBrightnessStaysOnWhenTheKeptBrightnessIsAboveAHundred() {
        // A kept brightness of 200 is above the seek bar's 0–100 range, together with system
        // brightness switched on.
        ReadPageSettings.getInstance().run { setBrightness(200); setUseSystemBrightness(true) }
        val activity = open("1001").get()
        activity.awaitPage("The furnace had been cold")
        activity.findViewById<View>(R.id.readSettingsBtn).performClick()
        // Opening the panel must not switch off system brightness because of the out-of-range
        // value.
        assertTrue(activity.findViewById<View>(R.id.useSystemBrightnessBtn).isSelected)
        assertTrue(ReadPageSettings.getInstance().isUseSystemBrightness)
    }

    @Test
    fun readingPushTaskBarShowsFromTheThirdChapterAndCloses() {
        // Index 2 is the third chapter, the first one where the task bar appears.
        val activity = open("1001", 2).get()
        val bar = await { activity.findViewById<View>(R.id.readBottomTaskGroupView).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Reading task", activity.findViewById<TextView>(R.id.readBottomTaskNameView).text.toString())
        activity.findViewById<View>(R.id.readBottomTaskCloseBtn).performClick()
        // Closing hides the bar but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, bar.visibility)
    }
}
