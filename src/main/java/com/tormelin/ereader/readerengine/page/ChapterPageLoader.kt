/*
 * Loads a book's chapters for the reader page from the network. Chapter lists arrive in pages of
 * 50 through BookRepository, and each chapter's text comes from its downloaded file or, for a
 * chapter not yet bought, from its cached preview. The navigation overrides (current, previous,
 * next, adjacent) launch coroutines on a main scope. Those coroutines fetch any missing list page
 * on the IO dispatcher, hand new chapters to the page callback on the main thread, then defer to
 * the base controller. Two sets stop duplicate work: pendingChapterIndexes guards list fetches and
 * requestedChapterIds guards content downloads. release cancels the scope, and with it every
 * request still running.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.readerengine.download.ChapterDownloadManager
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.repository.BookRepository
import fileio.TextFileReader
import com.tormelin.ereader3.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 章节页加载控制类
 */
class ChapterPageLoader(
    pageView: PageView,
    book: ReadPageBookInfo,//阅读页面书籍信息
    callback: ReadPageController.PageCallback//阅读页面回调
) : ReadPageController(pageView, book, callback) {

    /**
     * Created on first use; every launch in this class runs here, so cancelling it in release
     * stops them all together.
     */
    private val scope by lazy { MainScope() }

    private val repository by lazy { BookRepository() }

    /**
     * Chapter indexes whose list page is being fetched right now; read and written only inside
     * synchronized blocks, because loadChapterAt runs on IO threads.
     */
    private val pendingChapterIndexes = ArrayList<Int>()

    /**
     * Ids of chapters whose content request is in flight; a second request for the same id is
     * dropped until the first one's finally removes it.
     */
    private val requestedChapterIds = HashSet<String>()

    /**
     * Set just before ChapterPreloadTask is started in loadAdjacentChapters, so only one preload
     * runs until finishPreload clears it.
     */
    private var preloading = false

    /** The background preload ([ChapterPreloadTask]) has ended. */
    fun finishPreload() {
        preloading = false
    }

    /**
     * 标记章节为加载中
     *
     * @param index 章节索引
     * @return 是否可以开始加载
     */
    private fun markLoading(index: Int): Boolean {
        // Check and add happen under one lock, so two threads asking for the same index cannot
        // both get true.
        synchronized(this@ChapterPageLoader) {
            var result = false
            if (!pendingChapterIndexes.contains(index)) {
                pendingChapterIndexes.add(index)
                result = true
            }
            return result
        }
    }

    /**
     * 取消章节加载中标记
     *
     * @param index 章节索引
     */
    private fun unmarkLoading(index: Int) {
        synchronized(this@ChapterPageLoader) {
            pendingChapterIndexes.remove(index)
        }

    }

    /**
     * Base cleanup comes first; cancelling the scope then aborts pending list and content
     * requests.
     */
    override fun release() {
        super.release()
        scope.cancel()
    }

    override fun loadCurrentChapter() {
        // When the current chapter is already in the book's list, it is shown at once with no
        // network call.
        bookInfo.getChapterByChapterIndex(bookInfo.currentChapterIndex)?.let {
            chapterHint = true
            showChapterPage(bookInfo.currentChapterIndex, bookInfo.currentChapterPageIndex)
            return
        }
        scope.launch {
            try {
                val chapterList = fetchChapterList(bookInfo.currentChapterIndex)
                // An empty list means the request failed or threw, since fetchChapterList swallows
                // errors and returns an empty list.
                if (chapterList.isEmpty()) {
                    showError(context.getString(R.string.load_chapter_list_error))
                } else {
                    chapterHint = true
                    pageCallback.onChaptersAdded(chapterList)
                    showChapterPage(bookInfo.currentChapterIndex, bookInfo.currentChapterPageIndex)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fetches the page of 50 that contains chapterIndex and numbers its items from that page's
     * first index. For example, index 120 gives page 3 with firstIndex 100, so the items become
     * chapters 100 to 149. Any failed result or exception yields an empty list.
     */
    internal suspend fun fetchChapterList(chapterIndex: Int): ArrayList<ReadPageChapterInfo> = withContext(Dispatchers.IO) {
        try {
            val pageSize = 50
            val page = chapterIndex / pageSize + 1
            val firstIndex = (page - 1) * pageSize
            val result = repository.fetchChapterListPageFromNetwork(bookInfo.id, page, pageSize)
            val list = arrayListOf<ReadPageChapterInfo>()
            if (result is RequestResult.Success) {
                var index = firstIndex
                (result.value as ChapterListPage?)?.chapterList?.forEach { item ->
                    val chapterInfo = ReadPageChapterInfo(bookInfo.id, index, item)
                    list.add(chapterInfo)
                    index++
                }
            }
            list
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOf()
        }
    }

    /**
     * Makes sure the previous chapter's list page is present before the base controller turns
     * back; super runs even if the fetch fails.
     */
    override fun loadPreviousChapter() {
        scope.launch {
            try {
                // 加载上一章
                if (chapterIndex - 1 >= 0) {
                    loadChapterAt(chapterIndex - 1, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.loadPreviousChapter()
        }
    }

    /**
     * Same as loadPreviousChapter but for chapterIndex + 1, with no upper bound check; an index
     * past the end just yields no new chapters.
     */
    override fun loadNextChapter() {
        scope.launch {
            try {
                // 加载下一章
                loadChapterAt(chapterIndex + 1, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.loadNextChapter()
        }
    }

    /**
     * Does nothing when the chapter is already known or another caller is fetching it. Because of
     * short-circuiting, markLoading is reached only for unknown chapters. The finally releases the
     * mark even when the fetch throws.
     */
    internal suspend fun loadChapterAt(index: Int, append: Boolean) {
        withContext(Dispatchers.IO) {
            // 已加载或正在加载的章节不再重复请求
            if (bookInfo.getChapterByChapterIndex(index) != null || !markLoading(index)) return@withContext
            try {
                val chapterList = fetchChapterList(index)
                if (chapterList.isNotEmpty()) {
                    // The callback is switched to the main thread, since this block runs on the IO
                    // dispatcher.
                    withContext(Dispatchers.Main) { pageCallback.onChaptersAdded(chapterList) }
                }
            } finally {
                unmarkLoading(index)
            }
        }
    }

    /**
     * Fetches the previous and then the next chapter in sequence, lets the base class act, and
     * then starts a preload unless one is already running.
     */
    override fun loadAdjacentChapters() {
        scope.launch {
            try {
                if (chapterIndex - 1 >= 0) {
                    loadChapterAt(chapterIndex - 1, false)
                }
                loadChapterAt(chapterIndex + 1, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.loadAdjacentChapters()
            if (!preloading) {
                preloading = true
                ChapterPreloadTask(this@ChapterPageLoader).run()
            }
        }
    }

    /** The chapter's file path; none for a locked chapter, whose file (another account's purchase on this device) is not this account's to read. */
    private fun readableChapterPath(chapter: ReadPageChapterInfo) =
        if (chapter.chapter.isLock) "" else ChapterUtil.getChapterPath(bookInfo.id, chapter.content.id)

    override fun isChapterDownloaded(chapter: ReadPageChapterInfo): Boolean {
        val path = readableChapterPath(chapter)
        // A chapter counts as available if its cached file exists or, while locked, a preview is cached for it
        // (one with a download URL is the preview of an account that may read the chapter: no preview for this one).
        return (path.isNotBlank() && File(path).exists()) ||
                chapter.chapter.isLock && ChapterUtil.getCachedPreviewPage(bookInfo.id, chapter.content.id)?.downloadUrl?.isBlank() == true
    }

    override fun readChapterContent(chapter: ReadPageChapterInfo): String {
        try {
            val path = readableChapterPath(chapter)
            if (path.isNotBlank() && File(path).exists()) {
                // 按语言设置文本转换模式
                if (CDConstants.IS_CHINESE_LANGUAGE) {
                    TextFileReader.setDefaultCharset(3)
                } else {
                    TextFileReader.setDefaultCharset(4)
                }
                // The whole file is read from offset 0 up to its length, and the returned lines
                // are joined with no separator.
                val chapterFile = TextFileReader(path, "r")
                val length = chapterFile.length()
                chapterFile.seek(0L)
                val text = chapterFile.readLinesInRange(0L, length).joinToString("")
                chapterFile.close()
                return handleChineseTextConvert(text)
            }

            // A chapter that is not free and has no readable file falls back to the cached preview
            // text, with carriage returns and tabs removed. If nothing is cached, this returns an
            // empty string.
            if (!chapter.isFree()) {
                val previewContent = ChapterUtil.getCachedPreviewPage(bookInfo.id, chapter.content.id)
                    ?.previewInfo?.previewContent.orEmpty()

                return previewContent.replace("\r", "").replace("\t", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on an exception, or for a free chapter whose file is missing.
        return ""
    }

    /**
     * Gets a chapter's file: a free chapter from its own URL; any other first asks the server for
     * its preview (kept in the preview cache), which gives the download URL once the chapter is
     * bought and the preview text until then. The zip is downloaded, extracted and kept encrypted
     * by [ChapterDownloadManager]; then the chapter is laid out.
     */
    override fun requestChapterContent(chapter: ReadPageChapterInfo) {
        // HashSet.add returns false for an id already present, so duplicate requests return here.
        if (!requestedChapterIds.add(chapter.content.id)) return
        scope.launch {
            try {
                // A free chapter uses its own URL. Any other chapter uses the download URL from
                // its preview, and the preview is fetched and cached when that URL is blank.
                var url = if (chapter.isFree()) chapter.content.url else chapter.previewPage?.downloadUrl.orEmpty()
                if (url.isBlank()) {
                    val result = repository.fetchChapterPreviewContentFromNetwork(bookInfo.id, chapter.content.id)
                    if (result is RequestResult.Success) {
                        val preview = result.value
                        chapter.previewPage = preview
                        ChapterUtil.putChapterPreviewPage(bookInfo.id, chapter.content.id, preview)
                        url = preview.downloadUrl
                    }
                }
                // A URL not starting with "http" is treated as relative and prefixed with the
                // book's base URL.
                if (url.isNotBlank() && !url.startsWith("http")) url = bookInfo.normalBaseUrl + url
                if (url.isNotBlank()) {
                    val result = ChapterDownloadManager.download(bookInfo.id, chapter.content.id, url)
                    // A failed download shows an error only when this chapter is the one on
                    // screen; for other chapters the failure is silent.
                    if (result !is RequestResult.Success && chapter.index == chapterIndex) {
                        showChapterContentError()
                        return@launch
                    }
                }
                // The availability check is repeated because a chapter with no URL can still be
                // readable through its cached preview.
                if (isChapterDownloaded(chapter)) {
                    onChapterContentReady(chapter.index)
                } else if (chapter.index == chapterIndex) {
                    showChapterContentError()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Clearing the id here lets a later call retry after a failure or a cancellation.
                requestedChapterIds.remove(chapter.content.id)
            }
        }
    }
}
