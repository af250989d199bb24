/*
 * Runs the reader's real page layout under Robolectric on chapter text written to disk. Each test
 * builds a ReadPageBookInfo whose chapters are files at ChapterUtil.getChapterPath, then opens it
 * on a PageView sized 720×1280, so the controller paginates the text as soon as it is opened. The
 * controller's PageCallback appends chapter changes, page changes and the "no previous/next"
 * reports to events in the order it calls them, and tests read that list. Settings come from the
 * ReadPageSettings singleton and are set before a view is opened or refreshed. Touches arrive as
 * synthetic MotionEvents, and the last test fetches a chapter from a BackendServer on loopback.
 */
package com.tormelin.ereader.readerengine

import android.app.Activity
import android.view.MotionEvent
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.page.ChapterEndAdManager
import com.tormelin.ereader.readerengine.page.PageView
import com.tormelin.ereader.readerengine.page.ReadPageController
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.readerengine.page.TxtChapter
import com.tormelin.ereader.server.BackendServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

// A chapter's text laid out into pages by the real engine (ChapterPageLoader on a PageView).
@RunWith(RobolectricTestRunner::class)
class PageLayoutTest {
    /**
     * Filled only by the PageCallback built in open, so it holds exactly what the controller
     * reported, oldest first.
     */
    private val events = ArrayList<String>()
    private lateinit var activity: Activity
    private lateinit var settings: ReadPageSettings

    /**
     * Numbered paragraphs of equal length: each is distinct, so the joined page text can be
     * compared with the source in order.
     */
    private val paragraphs = (1..120).map { "Paragraph $it: the furnace had been cold for three days when Lina heard it breathe, slow and deep." }

    @Before
    fun setUp() {
        // The cast needs the test application to be a CDApplication. Its static fields are set
        // before CDConstants.init and before any view is created.
        val app = RuntimeEnvironment.getApplication() as CDApplication
        CDApplication.CONTEXT = app
        CDApplication.RESOURCE_CONTEXT = app
        CDApplication.INSTANCE = app
        CDConstants.init(app)
        // setup() drives the activity to resumed, and it then serves as the Context for every
        // PageView.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Tests change these values (text size, spacing, page mode), so every test resets them
        // here before it opens a view.
        settings = ReadPageSettings.getInstance()
        settings.setTextSize(16)
        settings.setLineSpacingMultiplier(1.0f)
        // Paragraph spacing 3.0 is the value the pitch check in
        // largerTextAndWiderLineSpacingGiveMorePages expects.
        settings.setParagraphSpacingMultiplier(3.0f)
        settings.setPageMode(4) // no animation: a turn completes at once
    }

    /**
     * Writes text number i to the path for (id, "c$i") and creates parent folders, so the loader
     * reads chapters from disk. The chapter ids and the names "Chapter 1", "Chapter 2"… added
     * below match those files.
     */
    private fun bookInfo(id: String, vararg texts: String) = ReadPageBookInfo().apply {
        this.id = id
        chapterCount = texts.size
        texts.forEachIndexed { i, text ->
            File(ChapterUtil.getChapterPath(id, "c$i")).apply { parentFile!!.mkdirs(); writeText(text) }
        }
        // ReadPageChapterInfo gets the same index i and chapter id "c$i" as the file written
        // above.
        addChapters(ArrayList(texts.indices.map { ReadPageChapterInfo(id, it, Chapter(id = "c$it", name = "Chapter ${it + 1}", license = "0")) }))
    }

    /**
     * Returns once the first chapter is laid out: tests read currentChapter right after open
     * without waiting.
     */
    private fun open(book: ReadPageBookInfo): ReadPageController {
        val view = PageView(activity, null)
        view.setTouchListener(object : PageView.TouchListener {
            override fun onCenterClick() {}
            override fun onPageTouchDown() {}
            override fun onPageTouchUp() {}
            override fun onPageTouchMove() {}
        })
        val controller = view.createController(activity, book, object : ReadPageController.PageCallback {
            override fun onChapterChanged(chapterIndex: Int) { events.add("chapter $chapterIndex") }
            override fun onPageChanged(chapterIndex: Int, pageIndex: Int) { events.add("page $chapterIndex/$pageIndex") }
            override fun onProgressRangeChanged(pageCount: Int) {}
            override fun onChapterLoaded(chapterIndex: Int, chapter: Chapter) {}
            // The controller learns of neighbouring chapters only through these two answers, both
            // taken from the same book object.
            override fun getChapterCount() = book.chapterCount
            override fun getChapterInfo(index: Int) = book.getChapterByChapterIndex(index)
            override fun onChaptersAdded(newChapters: ArrayList<ReadPageChapterInfo>) { book.addChapters(newChapters) }
            override fun onNoPreviousChapter() { events.add("no previous") }
            override fun onNoNextChapter() { events.add("no next") }
            override fun onFooterRefresh() {}
            override fun onExit() {}
        })
        // The size that pagination needs; the content area that the assertions use (contentTop,
        // contentHeight…) lies inside it.
        view.layout(0, 0, 720, 1280)
        return controller
    }

    /**
     * One gesture: DOWN at (x0, y0), then four MOVEs at quarter steps 10 ms apart, then UP at 50
     * ms. For example, 600→150 moves x through 487.5, 375, 262.5 and 150.
     */
    private fun drag(view: PageView, x0: Float, y0: Float, x1: Float, y1: Float) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0))
        for (i in 1..4) view.onTouchEvent(MotionEvent.obtain(0, 10L * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x1, y1, 0))
    }

    /**
     * DOWN and UP at the same point and time, with no move between, so only x decides which side
     * is tapped.
     */
    private fun tap(view: PageView, x: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 200f, 0))
        }
    }

    /**
     * Skips the title lines and joins the rest with no separator, so breaks added by wrapping
     * vanish and the result equals the source text.
     */
    private fun ChapterEndAdManager.bodyText() = lineStrList.drop(titleLineCount).joinToString("")

    @Test
    fun chapterTextIsBrokenIntoPagesThatHoldItAll() {
        // A second chapter is given so that chapter 0 is not the last one.
        val c = open(bookInfo("b1", paragraphs.joinToString("\n"), "Next chapter text."))
        val chapter = c.currentChapter!!
        // FINISH straight after open shows that a chapter read from disk is paginated without
        // waiting on a looper.
        assertEquals(TxtChapter.Status.FINISH, chapter.status)
        assertTrue(chapter.pageCount > 1)

        // The page currently shown, which is page 0 of chapter 0, so its first line is the chapter
        // name.
        val first = c.chapterEndAdManager!!
        assertEquals("Chapter 1", first.lineStrList[0])
        assertTrue(first.bodyText().startsWith("\u3000\u3000Paragraph 1: the furnace"))
        // nothing lost, nothing drawn outside the content area
        assertEquals(paragraphs.joinToString("") { "\u3000\u3000" + it }, chapter.pages.joinToString("") { it.bodyText() })
        // Every glyph must end at or above contentTop + contentHeight and at or left of
        // contentLeft + contentWidth, allowing 1 px.
        for (page in chapter.pages) for (line in page.txtLines) for (ch in line.showChars) {
            assertTrue(ch.bottomLeftPosition.y <= c.contentTop + c.contentHeight && ch.topRightPosition.x <= c.contentLeft + c.contentWidth + 1)
        }
        // Only the first two events are checked, because more may follow them.
        assertEquals(listOf("chapter 0", "page 0/0"), events.take(2))
    }

    @Test
    fun largerTextAndWiderLineSpacingGiveMorePages() {
        val c = open(bookInfo("b2", paragraphs.joinToString("\n")))
        val small = c.currentChapter!!.pageCount
        // Size 16 → 24. refreshView lays the chapter out again with the new size.
        settings.setTextSize(24)
        c.refreshView()
        val large = c.currentChapter!!.pageCount
        assertTrue("$small < $large", small < large)

        // Top y of each line's first glyph on the current page at size 24 and spacing 1.0, title
        // lines included. It is kept to compare with the same page at spacing 2.0.
        val page = c.chapterEndAdManager!!.txtLines.map { it.showChars[0].topLeftPosition.y }
        settings.setLineSpacingMultiplier(2.0f)
        c.refreshView()
        assertTrue(c.currentChapter!!.pageCount > large)
        // a line takes a text size plus half a text size per line spacing (2.0), a paragraph end a
        // quarter text size per paragraph spacing (3.0) more; each paragraph here is one line
        val size = c.textPaint.textSize
        val lines = c.chapterEndAdManager!!.txtLines.drop(c.chapterEndAdManager!!.titleLineCount).map { it.showChars[0].topLeftPosition.y }
        // The smallest gap between consecutive lines is one line plus one paragraph end. Worked:
        // for s = 24, 2s + 0.75s = 48 + 18 = 66.
        val pitch = lines.zipWithNext { a, b -> b - a }.minOrNull()!!
        // The 1.5 tolerance absorbs positions that are rounded to whole pixels.
        assertEquals(size * 2f + size * 3f / 4f, pitch.toFloat(), 1.5f)
        assertTrue(page.size > lines.size)
    }

    @Test
    fun aPageThatStartsInsideAParagraphIsPlacedAtItsFirstCharacter() {
        // paragraphs of several lines, so page breaks fall inside them
        val c = open(bookInfo("b6", (1..40).joinToString("\n") { p -> (1..50).joinToString(" ") { "Paragraph $p, sentence $it of a long one." } }))
        val chapter = c.currentChapter!!
        assertTrue(chapter.pageCount > 2)
        chapter.pages.forEachIndexed { i, page ->
            val first = page.txtLines.drop(page.titleLineCount).flatMap { it.showChars }.first { it.data != "\u3000" }
            assertEquals("page $i", first.index, chapter.pageOffsets[i])
        }
    }

    @Test
    fun turningPastTheLastPageOpensTheNextChapterAndTheEndIsReported() {
        // Twelve paragraphs keep chapter 0 short. Its last chapter is one sentence long.
        val c = open(bookInfo("b3", paragraphs.take(12).joinToString("\n"), "The second chapter."))
        val pages = c.currentChapter!!.pageCount
        // From page 0, pageCount−1 turns reach the last page and one more opens chapter 1. For
        // example, with 3 pages, turns 1 and 2 reach page 2 and turn 3 lands on chapter 1 page 0.
        repeat(pages) { c.turnToNextPageIfPossible() }
        assertEquals(1, c.chapterIndex)
        assertEquals(0, c.pageIndex)
        assertTrue(events.contains("chapter 1"))

        // From here no further page or chapter exists, which is reported through onNoNextChapter.
        c.turnToNextPageIfPossible()
        assertEquals("no next", events.last())
        // taps: the right side turns on, the left side back
        tap(c.pageView, 80f)
        assertEquals(0, c.chapterIndex)
        tap(c.pageView, 640f)
        assertEquals(1, c.chapterIndex)
        c.turnToPrevPageIfPossible()
        assertEquals(0, c.chapterIndex)
        // Going back across the chapter boundary lands on chapter 0's last page.
        assertEquals(pages - 1, c.pageIndex)
    }

    @Test
    fun everySecondFreeChapterEndsWithAnAdSlot() {
        // A two-chapter book with an ad every second free chapter and one ChapterEndAd. The first
        // chapter must have no enabled page.
        val book = bookInfo("b5", paragraphs.take(5).joinToString("\n"), "The second chapter.")
        book.showAdEveryFreeChapterNum = 2
        book.freeChapterEndAdList = arrayListOf(ChapterEndAd(1, "chapter-end-unit"))
        val c = open(book)
        assertTrue(c.currentChapter!!.pages.none { it.isEnabled })
        // The page that showChapterPage(1, -1) shows is the enabled ad slot, and the view
        // displayed is that slot's adView.
        c.showChapterPage(1, -1)
        val page = c.chapterEndAdManager!!
        assertTrue(page.isEnabled)
        assertEquals(page.holder!!.adView, c.currentPageView())
    }

    @Test
    fun aDragTurnsThePageInEachMode() {
        // Each mode gets a fresh view and controller. The mode is set first so that open lays out
        // with it; the files for "b4" are written again each round.
        for (mode in 0..3) {
            settings.setPageMode(mode)
            val c = open(bookInfo("b4", paragraphs.joinToString("\n")))
            val view = c.pageView
            if (mode == 3) {
                // scroll: three drags upwards move the pages by more than one content height
                repeat(3) {
                    // Each drag moves 440 px upward, so three moves 1320 px, which is more than
                    // the content height inside a 1280 px view.
                    drag(view, 200f, 450f, 200f, 10f)
                    view.pageAnimation.abortAnimation() // no fling
                }
            } else {
                // 450 px from right to left, the forward direction.
                drag(view, 600f, 300f, 150f, 300f)
                view.pageAnimation.abortAnimation() // the turn runs to its end at once
            }
            assertEquals("mode $mode", 1, c.pageIndex)
        }
    }

    @Test
    fun openingABookShowsItsFirstChapterFromTheServer() {
        // Port 0 is passed, and baseUrl() reads back the address to use.
        val server = BackendServer.start(0)
        try {
            // Both the component layer and CDHttpRequest are pointed at the same server.
            CDComponent.init(activity.application, CDComponentConfigs().setAppKey(CDConstants.APP_KEY).setHttpBaseUrl(server.baseUrl()), false)
            CDHttpRequest.setBaseUrl(server.baseUrl())
            // Removes chapters cached on disk by an earlier run, so the text has to come from the
            // server.
            File(ChapterUtil.getDownloadDir(), "1002").deleteRecursively()
            // No chapter infos are added, only a count, so the controller must obtain chapter 0
            // over the network.
            val book = ReadPageBookInfo().apply { id = "1002"; chapterCount = 4 }
            val c = open(book)
            // Up to 20 s: each round runs the main looper's pending tasks, where the network
            // results arrive, then sleeps 50 ms. The loop ends early on FINISH.
            val deadline = System.currentTimeMillis() + 20000
            while (c.currentChapter?.status != TxtChapter.Status.FINISH && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
            assertEquals(TxtChapter.Status.FINISH, c.currentChapter?.status)
            assertTrue(c.chapterEndAdManager!!.bodyText().contains("The orchard roots shifted under the snowless ground."))
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.close()
        }
    }
}
