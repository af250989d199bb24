/*
 * Turns chapter text into positioned pages and keeps the reading position. layoutChapter caches
 * laid-out chapters by index; it reads the text through the subclass or asks for it and waits for
 * onChapterContentReady. paginate and breakLines place every character from the paints and the
 * content rectangle that relayout computes, so onSizeChanged must run before any layout means
 * anything. showChapterPage is the central move: it sets and clamps the position, prunes the cache
 * to the current chapter and its neighbours, reports to PageCallback, and lays out the neighbours
 * so the previous and next page images can cross chapter boundaries.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.ChapterEndAd
import com.tormelin.ereader.readerengine.animation.PageAnimation
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader3.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The page loader of the reading page: lays a chapter's text out into lines and pages from the
 * reader settings (text size, letter, line and paragraph spacing, indent, margins, typeface) and
 * the view size, keeps the current position (chapter and page), serves the previous, current and
 * next page to [PageView] and its page-turn animation, and crosses chapter boundaries.
 * Where the chapters and their text come from is left to the subclass ([ChapterPageLoader]).
 */
abstract class ReadPageController(
    @JvmField val pageView: PageView,
    @JvmField var bookInfo: ReadPageBookInfo,
    @JvmField val pageCallback: PageCallback
) {

    /**
     * Everything the controller reports to or asks of its host. getChapterCount and getChapterInfo
     * are consulted first; the book info is used only when they give nothing.
     */
    interface PageCallback {
        fun onChapterChanged(chapterIndex: Int)
        fun onPageChanged(chapterIndex: Int, pageIndex: Int)
        fun onProgressRangeChanged(pageCount: Int)
        fun onChapterLoaded(chapterIndex: Int, chapter: Chapter)
        fun getChapterCount(): Int
        fun getChapterInfo(index: Int): ReadPageChapterInfo?
        fun onChaptersAdded(newChapters: ArrayList<ReadPageChapterInfo>)
        fun onNoPreviousChapter()
        fun onNoNextChapter()
        fun onFooterRefresh()
        fun onExit()
    }

    val context: Context get() = pageView.context
    val resources: Resources get() = context.resources
    val settings: ReadPageSettings get() = ReadPageSettings.getInstance()

    @JvmField
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val tipPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The view size and the content rectangle inside the margins and tip bands, in pixels. All are
     * zero until onSizeChanged runs relayout.
     */
    var viewWidth = 0
    var viewHeight = 0
    var contentLeft = 0
    var contentTop = 0
    var contentWidth = 0
    var contentHeight = 0

    /** Current position. */
    var chapterIndex = 0
    var pageIndex = 0

    /** Whether the chapter list is known (set by the subclass once it has loaded it). */
    var chapterHint = false

    /**
     * Shown next to the time in the bottom tip.
     */
    var batteryLevel = 100

    /** Laid-out chapters by index: the current one and its neighbours. */
    val chapters = HashMap<Int, TxtChapter>()

    /** A chapter count from the activity, else from the book info. */
    val chapterCount: Int
        get() = pageCallback.getChapterCount().takeIf { it > 0 } ?: bookInfo.chapterCount

    val currentChapter: TxtChapter?
        get() = chapters[chapterIndex]

    /** The page on screen. */
    val chapterEndAdManager: ChapterEndAdManager?
        get() = currentChapter?.let { if (it.pages.isEmpty()) null else it.getPage(pageIndex) }

    // ---------------------------------------------------------------- what the subclass supplies

    abstract fun isChapterDownloaded(chapter: ReadPageChapterInfo): Boolean

    abstract fun readChapterContent(chapter: ReadPageChapterInfo): String

    /** Gets the text of a chapter that is not on this device yet, then calls [onChapterContentReady]. */
    open fun requestChapterContent(chapter: ReadPageChapterInfo) {
    }

    /**
     * Starts from the book's saved position; onSizeChanged calls this when nothing is laid out
     * yet.
     */
    open fun loadCurrentChapter() {
        showChapterPage(bookInfo.currentChapterIndex, bookInfo.currentChapterPageIndex)
    }

    open fun loadPreviousChapter() {
        // The index guards keep -1 and chapterCount from ever being laid out here.
        if (chapterIndex - 1 >= 0) layoutChapter(chapterIndex - 1)
    }

    open fun loadNextChapter() {
        if (chapterIndex + 1 < chapterCount) layoutChapter(chapterIndex + 1)
    }

    /** Lays out the chapters on both sides of the current one, so their pages are ready to turn to. */
    open fun loadAdjacentChapters() {
        loadPreviousChapter()
        loadNextChapter()
        // The page images are redrawn after the neighbours are laid out, because the previous and
        // next images are drawn from them.
        refreshPageSlots()
    }

    open fun release() {
        chapters.clear()
    }

    fun handleChineseTextConvert(text: String): String = ChapterUtil.toTraditionalIfNeeded(text)

    // ---------------------------------------------------------------- chapters and pages

    private fun chapterInfoAt(index: Int): ReadPageChapterInfo? =
        pageCallback.getChapterInfo(index) ?: bookInfo.getChapterByChapterIndex(index)

    /**
     * The laid-out chapter at [index]: LOADING while its chapter info or its text is not here yet
     * (the text is then asked for), EMPTY for a chapter with no text, else FINISH with its pages.
     */
    fun layoutChapter(index: Int): TxtChapter {
        // A cached chapter is reused unless it is still LOADING, so a chapter waiting for its text
        // is rebuilt on every call. EMPTY, ERROR and FINISH entries stay until they are removed
        // from the cache.
        chapters[index]?.let { if (it.status != TxtChapter.Status.LOADING) return it }
        val chapter = TxtChapter(index)
        // The chapter is stored before any early return, so a chapter with no info or no text yet
        // draws the loading message instead of nothing.
        chapters[index] = chapter
        val info = chapterInfoAt(index) ?: return chapter
        chapter.title = info.chapter.getChapterName()
        if (!isChapterDownloaded(info)) {
            // Returns at once. The text arrives later through onChapterContentReady, which drops
            // this placeholder and lays the chapter out again.
            requestChapterContent(info)
            return chapter
        }
        val text = readChapterContent(info)
        if (text.isBlank()) {
            chapter.status = TxtChapter.Status.EMPTY
        } else {
            // A pay hint is placed only for a chapter that is not free, is locked and has a
            // preview page. chapterEndAds decides whether an ad slot follows the text.
            paginate(chapter, text, chapterEndAds(info), info.takeIf { !it.isFree() && it.chapter.isLock && it.previewPage != null })
            chapter.status = TxtChapter.Status.FINISH
            chapter.loaded = true
            pageCallback.onChapterLoaded(index, info.chapter)
        }
        return chapter
    }

    /**
     * The chapter-end ads of a chapter: after every n-th free (or paid) chapter, n and the ads from
     * the book's ad settings; null when this chapter ends without one.
     */
    fun chapterEndAds(info: ReadPageChapterInfo): ArrayList<ChapterEndAd>? {
        val every = if (info.isFree()) bookInfo.showAdEveryFreeChapterNum else bookInfo.showAdEveryPaidChapterNum
        val ads = if (info.isFree()) bookInfo.freeChapterEndAdList else bookInfo.paidChapterEndAdList
        // Example: with every = 3, the chapters at index 2, 5 and 8 (the 3rd, 6th and 9th) end
        // with an ad. An every of 0 or an empty ad list gives null.
        return if (every > 0 && ads.isNotEmpty() && (info.chapterIndex + 1) % every == 0) ads else null
    }

    /** The text of chapter [index] has arrived: lays it out and redraws if it is on screen or beside it. */
    fun onChapterContentReady(index: Int) {
        // The entry is removed first, because layoutChapter would otherwise return a cached
        // non-LOADING chapter unchanged. Chapters more than one away from the current one are only
        // uncached here and are laid out when the reader reaches them.
        chapters.remove(index)
        if (index == chapterIndex) {
            showChapterPage(chapterIndex, pageIndex)
        } else if (index == chapterIndex - 1 || index == chapterIndex + 1) {
            layoutChapter(index)
            refreshPageSlots()
        }
    }

    /** Chapters of the list have arrived (a page of the chapter list). */
    fun setChapterList(chapterInfoList: ArrayList<*>) {
        // Only ReadPageChapterInfo items are passed on; other items in the list are dropped. The
        // page images are redrawn because neighbour pages may now resolve.
        pageCallback.onChaptersAdded(ArrayList(chapterInfoList.filterIsInstance<ReadPageChapterInfo>()))
        refreshPageSlots()
    }

    /** Gets the text of chapter [index] ready: lays it out if it is here, else asks for it. */
    fun setChapterContent(index: Int, chapter: Chapter) {
        // Nothing happens when this index no longer holds a chapter with the same id.
        val info = chapterInfoAt(index)?.takeIf { it.chapter.id == chapter.id } ?: return
        if (isChapterDownloaded(info)) onChapterContentReady(index) else requestChapterContent(info)
    }

    /** Shows a failure on the current chapter's page. */
    fun showError(message: String) {
        // getOrPut ensures there is a chapter to mark even before any layout. Its title field then
        // carries the message that drawPageOn shows for ERROR.
        val chapter = chapters.getOrPut(chapterIndex) { TxtChapter(chapterIndex) }
        chapter.status = TxtChapter.Status.ERROR
        chapter.title = message
        drawPageContent()
    }

    /**
     * Moves to page [pageIndex] of chapter [chapterIndex] (a negative page = the chapter's last
     * page; past the end = its last page) and tells the activity.
     */
    fun showChapterPage(chapterIndex: Int, pageIndex: Int) {
        // changed is computed before chapterIndex is overwritten. It is also true when nothing is
        // cached for the index, so a first load reports a chapter change.
        val changed = chapterIndex != this.chapterIndex || currentChapter == null
        this.chapterIndex = chapterIndex
        val chapter = layoutChapter(chapterIndex)
        // Clamp examples with 5 pages: -1 gives 4, 7 gives 4, and 2 stays 2. A chapter with no
        // pages always gives 0.
        this.pageIndex = if (pageIndex < 0) Math.max(0, chapter.pageCount - 1)
        else Math.max(0, Math.min(pageIndex, chapter.pageCount - 1))
        // drop laid-out chapters that are no longer beside the current one
        chapters.keys.filter { it < chapterIndex - 1 || it > chapterIndex + 1 }.forEach { chapters.remove(it) }
        if (changed) pageCallback.onChapterChanged(chapterIndex)
        pageCallback.onProgressRangeChanged(chapter.pageCount)
        pageCallback.onPageChanged(chapterIndex, this.pageIndex)
        pageCallback.onFooterRefresh()
        // The neighbours are laid out after the callbacks, once the position is settled. This call
        // also refreshes the three page images before the view is invalidated.
        loadAdjacentChapters()
        pageView.invalidate()
    }

    fun setBookInfo(bookInfo: ReadPageBookInfo) {
        this.bookInfo = bookInfo
        chapters.clear() // the chapters' lock states may have changed
    }

    fun setReadPosition(chapterIndex: Int, pageIndex: Int) {
        showChapterPage(chapterIndex, pageIndex)
    }

    /**
     * Gives LOADING when nothing is cached, whereas getCurrentChapterStatus gives null in that
     * case.
     */
    fun getChapterStatus(): TxtChapter.Status = currentChapter?.status ?: TxtChapter.Status.LOADING

    fun getCurrentChapterStatus(): TxtChapter.Status? = currentChapter?.status

    /** Offset in the chapter's text of the first character on screen, -1 when there is none. */
    fun getCurrentPageOffset(): Int = currentChapter?.pageOffsets?.getOrNull(pageIndex) ?: -1

    /** Index in the chapter of the first line on screen. */
    val lineIndex: Int
        get() = currentChapter?.pages?.take(pageIndex)?.sumOf { it.getLineCount() } ?: -1

    /**
     * Crosses into the previous chapter only if that chapter is already in the cache. Otherwise it
     * gives null, and the page image then shows a status message.
     */
    fun getPrevPageInfo(): ChapterEndAdManager? =
        if (pageIndex > 0) currentChapter?.getPage(pageIndex - 1)
        else chapters[chapterIndex - 1]?.let { it.getPage(it.pageCount - 1) }

    /**
     * Same rule forward: the first page of the next chapter only if it is cached.
     */
    fun getNextPageInfo(): ChapterEndAdManager? {
        val chapter = currentChapter ?: return null
        return if (pageIndex + 1 < chapter.pageCount) chapter.getPage(pageIndex + 1)
        else chapters[chapterIndex + 1]?.getPage(0)
    }

    /** The view the page on screen carries (a pay hint or an ad), if any. */
    fun currentPageView(): View? = chapterEndAdManager?.holder?.adView

    /**
     * Checks only that an earlier page or chapter exists, not that it is laid out.
     */
    fun hasPrevPage(): Boolean = pageIndex > 0 || chapterIndex > 0

    /**
     * Whether there is a page after the one on screen. [mode] 1 is a reader's attempt to turn on:
     * at the end of the book the activity then hears of it.
     */
    fun hasNextPage(mode: Int): Boolean {
        val chapter = currentChapter
        // && binds tighter than ||, so this reads "more pages in this chapter, or a later chapter
        // exists", whether or not that chapter is cached.
        val has = chapter != null && pageIndex + 1 < chapter.pageCount || chapterIndex + 1 < chapterCount
        if (!has && mode == 1) pageCallback.onNoNextChapter()
        return has
    }

    /** Makes the next or previous page the current one (the animation has played). */
    fun turnPageByDirection(direction: PageAnimation.Direction) {
        val chapter = currentChapter
        when (direction) {
            PageAnimation.Direction.NEXT ->
                if (chapter != null && pageIndex + 1 < chapter.pageCount) {
                    // Within a chapter only the index moves. Crossing into the next chapter goes
                    // through showChapterPage, which lays out new neighbours and prunes the cache.
                    pageIndex++
                    pageCallback.onPageChanged(chapterIndex, pageIndex)
                } else if (chapterIndex + 1 < chapterCount) {
                    showChapterPage(chapterIndex + 1, 0)
                }
            PageAnimation.Direction.PREV ->
                if (pageIndex > 0) {
                    pageIndex--
                    pageCallback.onPageChanged(chapterIndex, pageIndex)
                } else if (chapterIndex > 0) {
                    // A page of -1 makes showChapterPage open the previous chapter on its last
                    // page.
                    showChapterPage(chapterIndex - 1, -1)
                }
            else -> return
        }
        pageCallback.onFooterRefresh()
        // Redraws the previous, current and next images for the new position.
        refreshPageSlots()
    }

    fun turnToNextPageIfPossible() {
        // Passes mode 0 so that hasNextPage does not report the end itself; this method reports it
        // exactly once.
        if (hasNextPage(0)) pageView.turnNextPage() else pageCallback.onNoNextChapter()
    }

    fun turnToPrevPageIfPossible() {
        if (hasPrevPage()) pageView.turnPrevPage() else pageCallback.onNoPreviousChapter()
    }

    /** The reader would not buy the chapter turned to: back to where they came from. */
    fun onBuyCanceled() {
        // Goes back to the last page of the chapter before the current one.
        if (chapterIndex > 0) showChapterPage(chapterIndex - 1, -1)
    }

    // ---------------------------------------------------------------- layout

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Scaled by the user's font scale, unlike dp. Example: 16 at a scaledDensity of 3 gives 48 px.
     */
    private fun sp(value: Int): Float = value * resources.displayMetrics.scaledDensity

    /** Sets the paints from the settings. */
    fun updatePaints() {
        val typeface = loadTypeface(settings.fontPath)
        textPaint.textSize = sp(settings.textSize)
        textPaint.color = settings.textColor
        textPaint.letterSpacing = settings.textLetterSpacing
        textPaint.isFakeBoldText = settings.isTextBold
        textPaint.typeface = typeface
        titlePaint.textSize = sp(settings.titleTextSize)
        titlePaint.color = settings.currentStyle.titleColor
        titlePaint.isFakeBoldText = true
        titlePaint.typeface = typeface
        tipPaint.textSize = sp(12)
        tipPaint.color = settings.textColor
        // An alpha of 160 out of 255 draws the tips fainter than the body text, in the same
        // colour.
        tipPaint.alpha = 160
    }

    private fun loadTypeface(path: String): Typeface = try {
        when {
            path.isBlank() -> Typeface.DEFAULT
            path.startsWith("assets://") -> Typeface.createFromAsset(context.assets, path.removePrefix("assets://"))
            File(path).exists() -> Typeface.createFromFile(path)
            else -> Typeface.DEFAULT
        }
    } catch (e: Exception) {
        Typeface.DEFAULT
    }

    fun onSizeChanged(w: Int, h: Int) {
        viewWidth = w
        viewHeight = h
        // relayout runs before loadCurrentChapter, so the first paginate already sees the real
        // content size.
        relayout()
        if (currentChapter == null) loadCurrentChapter()
        val mode = PageAnimation.Mode.getPageMode(settings.pageMode)
        // The animation receives the height of the top band and of the bottom band (view height
        // minus the content bottom).
        pageView.createPageAnimation(mode, contentTop, viewHeight - contentTop - contentHeight)
        refreshPageSlots()
    }

    /** Lays the chapters out again (new settings or size), keeping the first character on screen. */
    private fun relayout() {
        updatePaints()
        // One tip line of tipPaint's 12 sp is reserved at the top and again at the bottom.
        val tipHeight = sp(12).toInt()
        contentLeft = dp(settings.bodyMarginLeft)
        contentWidth = viewWidth - contentLeft - dp(settings.bodyMarginRight)
        contentTop = dp(settings.bodyMarginTop) + dp(settings.topTipMarginHeight) + tipHeight
        // Example: viewHeight 2000, tip 36 px, every margin 10 dp at density 3 (30 px). Then
        // contentTop = 30 + 30 + 36 = 96 and contentHeight = 2000 - 96 - 30 - 30 - 36 = 1808.
        contentHeight = viewHeight - contentTop - dp(settings.bodyMarginBottom) - dp(settings.bottomTipMarginHeight) - tipHeight
        // With nothing laid out yet, only the geometry is updated.
        if (chapters.isEmpty()) return
        // The offset is read before the cache is cleared, so the text that was on screen can be
        // found again in the new pages.
        val offset = getCurrentPageOffset()
        chapters.clear()
        val chapter = layoutChapter(chapterIndex)
        // Picks the last page that starts at or before the old offset. Example: offsets [0, 800,
        // 1650] and an old offset of 900 give page 1.
        val page = chapter.pageOffsets.indexOfLast { it <= offset }
        // Without an offset (-1), the old page index is reused and showChapterPage clamps it.
        showChapterPage(chapterIndex, if (offset < 0) pageIndex else Math.max(0, page))
    }

    /**
     * Breaks [text] into pages of [chapter]. The chapter title heads the first page in the title
     * paint, followed by a gap of one title line. Each paragraph (a line of the text, blanks
     * trimmed, empty ones dropped) starts with [ReadPageSettings.indent] full-width spaces; lines
     * are broken at the content width (Latin words are kept whole when a space allows). A line
     * takes the text size plus half a text size times the line spacing; a paragraph ends with an
     * extra quarter text size times the paragraph spacing. A line that would cross the bottom of
     * the content area starts a new page. [endAds] put an ad slot of [ChapterEndAdHolder.adHeight]
     * after the text (on a new page when it does not fit); a locked chapter's preview ends with its
     * pay hint ([PayHintPage]) the same way.
     */
    fun paginate(chapter: TxtChapter, text: String, endAds: ArrayList<ChapterEndAd>? = null, payHint: ReadPageChapterInfo? = null) {
        val textSize = textPaint.textSize
        // Example: 48 px text with both multipliers at 1.0 gives a 24 px line gap, so each line
        // takes 72 px, and a 12 px gap after each paragraph.
        val lineGap = textSize * settings.lineSpacingMultiplier / 2f
        val paragraphGap = textSize * settings.paragraphSpacingMultiplier / 4f
        val bottom = contentTop + contentHeight
        var page = ChapterEndAdManager(0)
        var y = contentTop.toFloat()
        var offset = 0
        // pageOffsets holds each page's starting text offset and runs one entry ahead of pages
        // while laying out. At the end, the extra entry either gets its page or is removed.
        chapter.addPageOffset(0)

        // Closes the current page: its length is at minus the offset where it began, and at
        // becomes the next page's start. Example: a page begun at 0 and closed at 820 gets length
        // 820, and the next offset is 820.
        fun newPage(at: Int = offset) {
            chapter.addPage(page)
            chapter.addPageLength(at - chapter.pageOffsets.last())
            chapter.addPageOffset(at)
            page = ChapterEndAdManager(chapter.pageCount)
            page.title = chapter.title
            y = contentTop.toFloat()
        }

        fun addLine(line: String, paint: TextPaint, start: Int, height: Float) {
            // Breaks only when the page already has lines, so a line taller than the content area
            // still lands on a page of its own. Title lines have a very negative start, so
            // Math.max then takes the running offset.
            if (y + height > bottom && page.getLineCount() > 0) newPage(Math.max(start, offset))
            val txtLine = TxtLine()
            var x = contentLeft.toFloat()
            line.forEachIndexed { i, c ->
                val w = paint.measureText(c.toString())
                val showChar = ShowChar()
                showChar.data = c.toString()
                showChar.width = w
                showChar.index = start + i
                // Each character's box runs from y to y plus the text size, leaving out the line
                // gap. getTxtCharAt therefore finds nothing for taps between lines.
                showChar.topLeftPosition = Point(x.toInt(), y.toInt())
                showChar.topRightPosition = Point((x + w).toInt(), y.toInt())
                showChar.bottomLeftPosition = Point(x.toInt(), (y + paint.textSize).toInt())
                showChar.bottomRightPosition = Point((x + w).toInt(), (y + paint.textSize).toInt())
                txtLine.addShowChar(showChar)
                x += w
            }
            page.addLines(listOf(line))
            page.addTxtLines(listOf(txtLine))
            // Identity check: only lines laid out with titlePaint count as title lines. Drawing
            // uses that count to pick the paint for the first lines of the page.
            if (paint === titlePaint) page.titleLineCount++
            page.charCount += line.length
            y += height
        }

        page.title = chapter.title
        if (chapter.title.isNotBlank()) {
            val titleSize = titlePaint.textSize
            // Each title line takes 1.5 title sizes, and one more title size follows the title. A
            // start of Int.MIN_VALUE / 2 gives title characters indexes far below any text offset.
            breakLines(chapter.title, titlePaint).forEach { addLine(it, titlePaint, Int.MIN_VALUE / 2, titleSize + titleSize / 2f) }
            y += titleSize
        }
        // A negative indent setting gives no indent.
        val indent = "\u3000".repeat(Math.max(0, settings.indent))
        for (raw in text.split('\n')) {
            // Trims both whitespace and full-width spaces, so a leading indent in the text is
            // replaced by the configured one.
            val paragraph = raw.trim { it.isWhitespace() || it == '\u3000' }
            if (paragraph.isEmpty()) {
                // The +1 counts the '\n' that split removed, keeping offset aligned with the
                // original text.
                offset += raw.length + 1
                continue
            }
            val lead = raw.indexOf(paragraph)
            // Start is placed so that the first kept character gets index offset + lead. Example:
            // raw "  abc" at offset 100 with a 2-character indent gives lead 2, start 100, and
            // index 102 for 'a'.
            var start = offset + lead - indent.length
            for (line in breakLines(indent + paragraph, textPaint)) {
                addLine(line, textPaint, start, textSize + lineGap)
                start += line.length
            }
            y += paragraphGap
            offset += raw.length + 1
        }
        // The ad slot becomes one more line on the page: an empty string in the text list and the
        // holder itself in txtLines. Line counts therefore include it.
        if (endAds != null) {
            val height = ChapterEndAdHolder.adHeight
            if (y + height > bottom && page.getLineCount() > 0) newPage()
            val holder = ChapterEndAdHolder()
            holder.adView = ReadPageChapterEndAdView(context).also {
                // Measured and laid out to exactly the content width by adHeight without being
                // attached to a window, so drawPageOn can draw it straight onto the page canvas at
                // the offset stored by setOffset.
                it.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                it.layout(0, 0, contentWidth, height)
                it.setOffset(contentLeft.toFloat(), y)
            }
            page.addLines(listOf(""))
            page.addTxtLines(listOf(holder))
            page.holder = holder
            chapter.info = holder
            holder.loadAd(context, endAds)
            y += height
        }
        if (payHint != null) {
            val view = ReadPagePayHintView(context)
            view.setData(bookInfo, payHint)
            // The height is measured AT_MOST the content height, so the hint fits one page. The
            // page break is decided from the measured height.
            view.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.AT_MOST))
            if (y + view.measuredHeight > bottom && page.getLineCount() > 0) newPage()
            view.layout(0, 0, contentWidth, view.measuredHeight)
            view.setOffset(contentLeft.toFloat(), y)
            val slot = PayHintPage().also { it.payHintView = view }
            page.addLines(listOf(""))
            page.addTxtLines(listOf(slot))
            page.payHintPage = slot
            chapter.payHintPage = slot
        }
        // The last page's length runs to the final offset, which includes the newline counted
        // after the last paragraph.
        if (page.getLineCount() > 0) {
            chapter.addPage(page)
            chapter.addPageLength(offset - chapter.pageOffsets.last())
        } else {
            // An empty final page is not added and its pending offset is dropped, so pageOffsets
            // and pages stay the same length.
            chapter.pageOffsets.removeAt(chapter.pageOffsets.size - 1)
        }
    }

    /** Breaks a paragraph into lines no wider than the content width. */
    fun breakLines(paragraph: String, paint: TextPaint): List<String> {
        val lines = ArrayList<String>()
        var start = 0
        while (start < paragraph.length) {
            var width = 0f
            var end = start
            while (end < paragraph.length) {
                // Measures one character at a time and stops when the next would overflow. The end
                // > start test always takes at least one character, so even an over-wide character
                // moves the loop on.
                val w = paint.measureText(paragraph, end, end + 1)
                if (width + w > contentWidth && end > start) break
                width += w
                end++
            }
            // When the break falls between two letters or digits, it moves back to just after the
            // last space in this line, if that space lies past the line start. Example: a break
            // inside "world" turns "hello wor" + "ld" into "hello " + "world".
            if (end < paragraph.length && paragraph[end].isLetterOrDigit() && paragraph[end - 1].isLetterOrDigit()) {
                val space = paragraph.lastIndexOf(' ', end - 1)
                if (space > start) end = space + 1
            }
            lines.add(paragraph.substring(start, end))
            start = end
        }
        return lines
    }

    // ---------------------------------------------------------------- drawing

    /** Draws one page: background, chapter name on top, progress and time at the bottom, its lines. */
    private fun drawPageOn(canvas: Canvas, chapter: TxtChapter?, page: ChapterEndAdManager?) {
        // A recycled bitmap cannot be drawn by Canvas, so the plain background colour is used
        // instead.
        val bg = settings.bgBitmap
        if (bg != null && !bg.isRecycled) {
            canvas.drawBitmap(bg, null, Rect(0, 0, viewWidth, viewHeight), null)
        } else {
            canvas.drawColor(settings.getBgColor2())
        }
        val tipTop = dp(settings.bodyMarginTop) + tipPaint.textSize
        if (settings.isShowTitle && chapter != null) {
            canvas.drawText(chapter.title, dp(settings.tipMarginLeft).toFloat(), tipTop, tipPaint)
        }
        val tipBottom = viewHeight - dp(settings.bodyMarginBottom).toFloat()
        if (chapter != null && chapter.pageCount > 0 && page != null) {
            // Progress is 1-based: pageIndex 0 of a 12-page chapter shows 1/12.
            val progress = "${page.pageIndex + 1}/${chapter.pageCount}"
            canvas.drawText(progress, viewWidth - dp(settings.getTipMarginRightValue()) - tipPaint.measureText(progress), tipBottom, tipPaint)
        }
        if (settings.isShowTimeBattery) {
            // The time is formatted on every draw, so it only changes on screen when the page is
            // redrawn.
            val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()) + "  " + batteryLevel + "%"
            canvas.drawText(time, dp(settings.tipMarginLeft).toFloat(), tipBottom, tipPaint)
        }
        // Anything other than a finished chapter with a page shows one centred message: the stored
        // title for ERROR, a load-error string for EMPTY, and the loading string otherwise.
        if (chapter == null || chapter.status != TxtChapter.Status.FINISH || page == null) {
            val message = when (chapter?.status) {
                TxtChapter.Status.ERROR -> chapter.title
                TxtChapter.Status.EMPTY -> resources.getString(R.string.load_chapter_content_error)
                else -> resources.getString(R.string.read_page_loading)
            }
            canvas.drawText(message, (viewWidth - textPaint.measureText(message)) / 2f, viewHeight / 2f, textPaint)
            return
        }
        page.txtLines.forEachIndexed { i, line ->
            val paint = if (i < page.titleLineCount) titlePaint else textPaint
            for (c in line.showChars) {
                // drawText takes a baseline, so each character is drawn 0.85 of the paint's text
                // size below the top of its box.
                canvas.drawText(c.data, c.topLeftPosition.x.toFloat(), c.topLeftPosition.y + paint.textSize * 0.85f, paint)
            }
        }
        // The pay hint and ad views are drawn after the text, translated to the offset stored in
        // paginate, so they appear below the last line.
        page.payHintPage?.payHintView?.let {
            canvas.save()
            canvas.translate(it.offsetX, it.offsetY)
            it.draw(canvas)
            canvas.restore()
        }
        page.holder?.adView?.let {
            canvas.save()
            canvas.translate(it.offsetX, it.offsetY)
            it.draw(canvas)
            canvas.restore()
        }
    }

    fun drawCurrentPage(canvas: Canvas) {
        drawPageOn(canvas, currentChapter, chapterEndAdManager)
    }

    /** Draws the previous (0), current (1) or next (2) page into a page image of the animation. */
    fun drawPage(bitmap: Bitmap?, pos: Int) {
        bitmap ?: return
        val canvas = Canvas(bitmap)
        when (pos) {
            // The chapter passed must be the one getPrevPageInfo takes its page from, so the
            // header title and progress match the page shown. The same holds for the next page.
            0 -> drawPageOn(canvas, if (pageIndex > 0) currentChapter else chapters[chapterIndex - 1], getPrevPageInfo())
            2 -> drawPageOn(canvas, if (pageIndex + 1 < (currentChapter?.pageCount ?: 0)) currentChapter else chapters[chapterIndex + 1], getNextPageInfo())
            else -> drawCurrentPage(canvas)
        }
    }

    /** Scroll mode: the current page moved by [offset], the next one under it. */
    fun drawScrollContent(canvas: Canvas, offset: Float) {
        // With no page passed, no progress tip is drawn. The content band is then repainted with
        // the background colour, and the current and next pages are drawn shifted by offset and by
        // offset plus contentHeight, so they move as one strip.
        drawPageOn(canvas, currentChapter, null)
        val next = getNextPageInfo()
        val nextChapter = if (pageIndex + 1 < (currentChapter?.pageCount ?: 0)) currentChapter else chapters[chapterIndex + 1]
        canvas.save()
        canvas.clipRect(0, contentTop, viewWidth, contentTop + contentHeight)
        canvas.drawColor(settings.getBgColor2())
        for ((page, dy) in listOf(chapterEndAdManager to offset, next to offset + contentHeight)) {
            page ?: continue
            canvas.save()
            canvas.translate(0f, dy)
            page.txtLines.forEachIndexed { i, line ->
                val paint = if (i < page.titleLineCount && (page === chapterEndAdManager || nextChapter != null)) titlePaint else textPaint
                for (c in line.showChars) {
                    canvas.drawText(c.data, c.topLeftPosition.x.toFloat(), c.topLeftPosition.y + paint.textSize * 0.85f, paint)
                }
            }
            canvas.restore()
        }
        canvas.restore()
    }

    /** The character under (x, y) on the page on screen. */
    fun getTxtCharAt(x: Float, y: Float): ShowChar? {
        val page = chapterEndAdManager ?: return null
        for (line in page.txtLines) {
            for (c in line.showChars) {
                // The hit test uses each character's box with inclusive edges, and the first match
                // wins.
                if (x >= c.topLeftPosition.x && x <= c.topRightPosition.x && y >= c.topLeftPosition.y && y <= c.bottomLeftPosition.y) {
                    return c
                }
            }
        }
        return null
    }

    /** First claim on a touch: the view a page carries takes it. */
    fun dispatchTouchEvent(event: MotionEvent): Boolean =
        chapterEndAdManager?.payHintPage?.payHintView?.handleTouch(event.x, event.y, event)
            ?: chapterEndAdManager?.holder?.adView?.handleTouch(event.x, event.y, event) ?: false

    /**
     * Indices 0, 1 and 2 are the previous, current and next page images, the same as drawPage's
     * pos.
     */
    fun invalidatePreviousPage() = pageView.setPageBitmap(0)

    fun invalidateCurrentPage() = pageView.setPageBitmap(1)

    fun invalidateNextPage() = pageView.setPageBitmap(2)

    /** Draws the three page images again. */
    fun refreshPageSlots() {
        invalidatePreviousPage()
        invalidateCurrentPage()
        invalidateNextPage()
    }

    fun drawPageContent() {
        refreshPageSlots()
        pageView.invalidate()
    }

    fun refreshPage() = drawPageContent()

    /** Lays everything out again from the settings (size, spacing, colours). */
    fun refreshView() {
        relayout()
        drawPageContent()
    }

    /** Reads the current chapter again (after a purchase or a download). */
    fun refreshContent() {
        chapters[chapterIndex]?.status = TxtChapter.Status.LOADING // laid out again, the chapter unchanged
        // Because the entry is now LOADING, layoutChapter reads and paginates it again. The page
        // index is then clamped to the new page count.
        showChapterPage(chapterIndex, pageIndex)
    }

    /** A new page mode (or typeface): a new animation and a new layout. */
    fun rebuildPageMode() {
        relayout()
        pageView.createPageAnimation(PageAnimation.Mode.getPageMode(settings.pageMode), contentTop, viewHeight - contentTop - contentHeight)
        drawPageContent()
    }

    /** Returns whether the level changed (the page is then drawn again). */
    fun setBatteryLevel(level: Int): Boolean {
        // An unchanged level returns early, so repeated calls with the same value cause no redraw.
        if (level == batteryLevel) return false
        batteryLevel = level
        drawPageContent()
        return true
    }

    fun resetScrollState() = refreshPageSlots()

    /**
     * Unlike invalidate, postInvalidate may be called from a thread other than the UI thread.
     */
    fun onPageTurn() = pageView.postInvalidate()

    fun onAnimationStart() = pageView.clearSelect()

    fun onAnimationEnd() = drawPageContent()

    fun onPageChanged() = pageCallback.onPageChanged(chapterIndex, pageIndex)
}
