/*
 * Drives the app's start and main screen against the TestBackend server. The start goes from the
 * splash screen, through the gender choice or straight to the main screen. The main screen's tests
 * cover shelf order, the native ad, the home pop-up, the watch-ad task, edit-mode delete, the
 * weekly sign-in and the shelf recommendation. setUp signs out before each test. Every main screen
 * opened is tracked so it can be destroyed afterwards, and results coming back from the server on
 * other threads are awaited by polling the main looper. Each test sets chosenGender first, because
 * the splash uses it to decide where to go next.
 */
package com.tormelin.ereader.ui.activity

import app.data.ReadRecordEntity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.CDId
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.repository.BookshelfRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.TestBackend
import com.tormelin.ereader.ui.dialog.PopupAdDialog
import com.tormelin.ereader.ui.dialog.SignInDialog
import com.tormelin.ereader3.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val mains = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        // The backend is connected before the session is cleared.
        TestBackend.connect()
        // Each test starts signed out, so the first sign-in makes a new visitor with the seeded shelf.
        CDId.userSession = ""
        // Clearing both the session and the cached user makes the next sign-in create a new
        // visitor.
        UserManager.user = null
    }

    /** Runs the main looper until [get] gives a value: the server's answers come in on other threads. */
    private fun <T : Any> await(get: () -> T?): T {
        // At most 200 rounds of 20 ms idle plus 20 ms sleep, which is about 4 seconds of real
        // sleep.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Maps each book name to its item view. Rows without a bookNameView, such as ad rows, are left
     * out, and duplicate names keep the last view.
     */
    private fun shelfItems(main: MainActivity, listId: Int = R.id.bookshelfRecyclerView): Map<String, View> {
        // Only children that are currently laid out are read, so rows scrolled out of view are
        // absent.
        val list = main.findViewById<RecyclerView>(listId)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { item -> item.findViewById<TextView?>(R.id.bookNameView)?.let { it.text.toString() to item } }.toMap()
    }

    /** The main screen (a returning user's, its home pop-up closed unless [keepPopup]), closed after the test. */
    private fun openMain(intent: Intent? = null, keepPopup: Boolean = false): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).also { mains.add(it) }.setup().get().also { if (!keepPopup) TestBackend.closeHomePopup(it) }

    // A shelf left open would take the next test's ad config (a one-off event of the shared repository).
    @After
    fun closeMainScreens() = mains.forEach { it.pause().stop().destroy() }

    private fun launch(): Intent {
        // ACTION_MAIN gives the splash a launcher-style intent.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The intent the splash starts next: the gender choice or the main screen.
        return await { shadowOf(splash).nextStartedActivity }
    }

    @Test
    fun launcherOpensMainScreenWithTheServersShelf() {
        // With a gender already chosen, the splash goes straight to the main screen.
        SettingsPreferencesHelper.chosenGender = 1
        val next = launch()
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // The start showed the server's app-open ad (the ads stand-in's) before it went on.
        assertTrue(ShadowLog.getLogsForTag("JC").any { "onAdShowedFullScreenContent" in it.msg })
        // The main screen receives the splash's own intent as this extra.
        assertNotNull(next.getParcelableExtra<Intent>("splashIntentData"))

        // Keeps the home pop-up open, because it is clicked below.
        val main = openMain(next, keepPopup = true)
        // A new visitor's shelf on the server: the seeded two books.
        await { shelfItems(main).keys.takeIf { it == setOf("The Glass Dragon", "The Silent Clockmaker") } }
        // "You may like" offers the books that are not on the shelf.
        val liked = await { shelfItems(main, R.id.bottomRecommendRecyclerView).keys.takeIf { it.isNotEmpty() } }
        // A book on the shelf must not appear among the recommendations.
        assertTrue("Moonlit Orchard" in liked && "The Glass Dragon" !in liked)
        // The server's ad config places the shelf's native ad (the stand-in's "Ad") after the first book.
        val shelf = main.findViewById<RecyclerView>(R.id.bookshelfRecyclerView)
        // Child 1 is the slot right after the first book.
        assertEquals("Ad", await { shelf.getChildAt(1)?.findViewById<TextView?>(R.id.adNameView) }.text.toString())
        // The server's home pop-up shows over the main screen, and its picture runs its action.
        await { ShadowDialog.getLatestDialog() as? PopupAdDialog }.findViewById<View>(R.id.adImageView).performClick()
        // The pop-up's action opens a book detail screen.
        assertEquals(BookDetailActivity::class.java.name, await { shadowOf(main).nextStartedActivity }.component?.className)
    }

    @Test
    fun booksReadLatelyComeFirstOnTheShelf() {
        SettingsPreferencesHelper.chosenGender = 1
        runBlocking {
            // Signs in first so that the record below belongs to the signed-in visitor.
            UserRepository.getInstance().autoLogin()
            // A record for 2001, chapter index 2, read now, which makes it the most recent.
            BookDataManager.saveBookRecord(ReadRecordEntity("2001", "The Silent Clockmaker", 2, 0, "200103", "", System.currentTimeMillis()))
        }
        val main = openMain()
        // Waits until both books are laid out before reading their order.
        val order = await { shelfItems(main).keys.toList().takeIf { it.toSet() == setOf("The Glass Dragon", "The Silent Clockmaker") } }
        // The server lists the seeded shelf as The Glass Dragon, The Silent Clockmaker.
        assertEquals(listOf("The Silent Clockmaker", "The Glass Dragon"), order)

        // Tapping a shelf book opens the reader where its read record left off.
        shelfItems(main).getValue("The Silent Clockmaker").performClick()
        // Tapping the book starts the reader.
        val read = await { shadowOf(main).nextStartedActivity }
        // The reader is started at chapter index 2, taken from the record.
        assertEquals(ReadBookActivity::class.java.name to 2, read.component?.className to read.getIntExtra("chapterIndex", -1))
    }

    @Test
    fun newUserChoosesGenderBeforeTheMainScreen() {
        // The default value means no gender has been chosen, so the splash sends the user to
        // ChooseGenderActivity.
        SettingsPreferencesHelper.chosenGender = SettingsPreferencesHelper.DEF_CHOSEN_GENDER
        val next = launch()
        assertEquals(ChooseGenderActivity::class.java.name, next.component?.className)

        val choose = Robolectric.buildActivity(ChooseGenderActivity::class.java, next).setup().get()
        choose.findViewById<View>(R.id.womanBtn).performClick()
        val main = await { shadowOf(choose).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // Choosing woman stores gender 2.
        assertEquals(2, SettingsPreferencesHelper.chosenGender)
    }

    @Test
    fun shelfWatchAdTaskAdvancesWithEachAdThenPaysItsBonus() {
        SettingsPreferencesHelper.chosenGender = 1
        runBlocking { UserRepository.getInstance().autoLogin() }
        // The balance before the task, to compare against its bonus.
        val coins = UserManager.user!!.giftMoney
        val task = openMain().findViewById<View>(R.id.watchAdTaskView)
        val text = { id: Int -> task.findViewById<TextView>(id).text.toString() }
        // The task starts at 0 of 2 ads watched.
        await { text(R.id.subTitleView).takeIf { it == "Watched 0/2 ads" } }
        for (watched in 1..2) {
            // The rewarded-ad stand-in's reward is reported to the server; the next ad waits out the freeze countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
            // Each click shows a rewarded ad, and the count advances once the reward is reported.
            task.findViewById<View>(R.id.stateIconView).performClick()
            await { text(R.id.subTitleView).takeIf { it == "Watched $watched/2 ads" } }
        }
        // After both ads, the same icon claims the bonus.
        task.findViewById<View>(R.id.stateIconView).performClick()
        await { text(R.id.pointView).takeIf { it == "Done" } }
        // Signing in again reloads the user, so giftMoney reflects the server after the bonus.
        runBlocking { UserRepository.getInstance().autoLogin() }
        // The bonus adds exactly 20 coins.
        assertEquals(coins + 20, UserManager.user!!.giftMoney)
    }

    @Test
    fun deletingInEditModeRemovesTheBookFromTheServersShelf() {
        SettingsPreferencesHelper.chosenGender = 1
        runBlocking { UserRepository.getInstance().autoLogin() }
        val main = openMain()
        // The item is captured before edit mode so its delete controls can be found.
        val item = await { shelfItems(main)["The Glass Dragon"] }
        main.findViewById<View>(R.id.editBtn).performClick()
        // Edit mode shows each item's delete container.
        await { item.findViewById<View>(R.id.deleteContainer).takeIf { it.visibility == View.VISIBLE } }

        item.findViewById<View>(R.id.deleteBtn).performClick()
        // Waits until the list no longer shows the book.
        await { shelfItems(main).takeIf { "The Glass Dragon" !in it } }
        val page = runBlocking { BookshelfRepository.getInstance().fetchBookshelfPageFromNetwork(false) }
        // The server's shelf no longer holds book 1001, the book that was deleted.
        assertFalse((page as RequestResult.Success).value.shelfBookList.any { it.bookId == "1001" })
    }

    @Test
    fun shelfSignInShowsTheWeekAndGivesTodaysCoinsOnce() {
        SettingsPreferencesHelper.chosenGender = 1
        runBlocking { UserRepository.getInstance().autoLogin() }
        // The balance before signing in for the day.
        val coins = UserManager.user!!.giftMoney
        val main = openMain()
        val entry = main.findViewById<View>(R.id.signInEntryView)
        val state = { entry.findViewById<TextView>(R.id.signInStateView).text.toString() }
        // The entry reads "Sign in" while today is not yet signed.
        await { state().takeIf { it == "Sign in" } }
        entry.performClick()
        val dialog = await { ShadowDialog.getLatestDialog() as? SignInDialog }
        // The page's book (the seed's) in the box; a tap opens its detail.
        assertEquals("The Ferryman's Riddle", dialog.findViewById<TextView>(R.id.bookNameView).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.bookDescView).text.startsWith("A ferryman leaves one riddle"))
        dialog.findViewById<View>(R.id.bookContainer).performClick()
        // The dialog's book box starts the book detail screen for that book.
        val detail = Robolectric.buildActivity(BookDetailActivity::class.java, await { shadowOf(main).nextStartedActivity }).setup().get()
        await { detail.findViewById<TextView>(R.id.bookNameView).text.toString().takeIf { it == "The Ferryman's Riddle" } }
        // The week: days 1-4 in the first row of four columns, 5-7 in the second, the last one two wide.
        val week = await { dialog.findViewById<RecyclerView>(R.id.recyclerView).takeIf { it.childCount == 7 && it.width > 0 } }
        // left × 4 / width gives each day's column out of four. For example, an item starting at
        // half the width gives 2. Days 5–7 restart at column 0 on the second row.
        assertEquals(listOf(0, 1, 2, 3, 0, 1, 2), (0 until 7).map { week.getChildAt(it).left * 4 / week.width })
        // More than 2/5 of the width means the last day spans about two of the four columns.
        assertTrue(week.getChildAt(6).width > week.width * 2 / 5)

        dialog.findViewById<View>(R.id.signInBtn).performClick()
        // Signing in for the day raises the balance above the starting value.
        await { UserManager.user!!.giftMoney.takeIf { it > coins } }
        dialog.findViewById<View>(R.id.closeBtn).performClick()
        // Closing the dialog leaves the entry showing that today is signed.
        await { state().takeIf { it == "Signed in" } }
        // A second time the week says today is signed, and its button is off.
        entry.performClick()
        // Waits for a new dialog instance, not the one that was closed.
        val again = await { (ShadowDialog.getLatestDialog() as? SignInDialog)?.takeIf { it !== dialog } }
        // Today is already signed, so the button is off and the coins cannot be claimed twice.
        assertFalse(again.findViewById<View>(R.id.signInBtn).isEnabled)
    }

    @Test
    fun shelfRecommendationSwitchesBooksAndGoesToTheShelf() {
        SettingsPreferencesHelper.chosenGender = 1
        runBlocking { UserRepository.getInstance().autoLogin() }
        val main = openMain()
        // The top recommendation shows only once it has loaded, and clicking it starts
        // BookshelfRecommendActivity.
        await { main.findViewById<View>(R.id.topRecommendView).takeIf { it.visibility == View.VISIBLE } }.performClick()
        val recommend = Robolectric.buildActivity(BookshelfRecommendActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val name = { recommend.findViewById<TextView>(R.id.bookNameView).text.toString() }
        val first = await { name().takeIf { it.isNotEmpty() } }
        recommend.findViewById<View>(R.id.switchBookBtn).performClick()
        // Switching must show a different, non-empty book name.
        await { name().takeIf { it.isNotEmpty() && it != first } }
        recommend.findViewById<View>(R.id.gotoBookshelfBtn).performClick()
        // Going to the shelf starts the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(recommend).nextStartedActivity.component?.className)
    }
}
