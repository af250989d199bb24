package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.readerengine.ReaderEngine
import com.tormelin.ereader.readerengine.ReaderEngine.ChapterStore
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.repository.ReaderRepository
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
    callback: PageRenderer.PageCallback//阅读页面回调
) : PageRenderer(pageView, book, callback) {

    private val scope by lazy { MainScope() }

    private val repository by lazy { ReaderRepository() }

    private val pendingChapterIndexes = ArrayList<Int>()

    /**
     * 标记章节为加载中
     *
     * @param index 章节索引
     * @return 是否可以开始加载
     */
    private fun markLoading(index: Int): Boolean {
        // The lock is held on the loader itself. Both markLoading and unmarkLoading use it, so
        // checking and adding an index happen as one step.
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

    override fun release() {
        super.release()
        // Cancelling the scope stops any chapter fetches still running once the page is released.
        scope.cancel()
    }

    override fun loadCurrentChapter() {
        // If the current chapter is already in the page list, it is shown at once and no request
        // is made.
        pageList.findChapter(bookInfo.currentChapterIndex)?.let {
            chapterHint = true
            showChapterPage(bookInfo.currentChapterIndex, bookInfo.currentChapterPageIndex)
            return
        }
        scope.launch {
            try {
                val chapterList = fetchChapterList(bookInfo.currentChapterIndex)
                // An empty list covers both a failed request and an empty page, and either one
                // shows the load error.
                if (chapterList.isEmpty()) {
                    showError(context.getString(R.string.load_chapter_list_error))
                } else {
                    chapterHint = true
                    pageList.addAll(chapterList)
                    showChapterPage(bookInfo.currentChapterIndex, bookInfo.currentChapterPageIndex)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private suspend fun fetchChapterList(chapterIndex: Int): ArrayList<ReadPageChapterInfo> = withContext(Dispatchers.IO) {
        try {
            val pageSize = 50
            // Chapters are requested in pages of 50, with page numbers starting at 1. For example,
            // index 123 gives page 3, whose first chapter index is 100.
            val page = chapterIndex / pageSize + 1
            val firstIndex = (page - 1) * pageSize
            val result = repository.getChapterList(bookInfo.id, page, pageSize)
            val list = arrayListOf<ReadPageChapterInfo>()
            if (result is RequestResult.Success) {
                // Each returned item gets a global index counted up from the first index of its
                // page. This assumes the server returns the page's chapters in order and without
                // gaps.
                var index = firstIndex
                (result.value as ChapterListPage?)?.chapterList?.forEach { item ->
                    val chapterInfo = ReadPageChapterInfo()
                    chapterInfo.setup(index, item)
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

    override fun loadPreviousChapter() {
        scope.launch {
            try {
                // 加载上一章
                if (chapterCount - 1 >= 0) {
                    loadChapterAt(chapterCount - 1, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The parent call runs even if the fetch threw, so the page always moves on with
            // whatever data is already loaded.
            super.loadPreviousChapter()
        }
    }

    override fun loadNextChapter() {
        scope.launch {
            try {
                // 加载下一章
                loadChapterAt(chapterCount, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.loadNextChapter()
        }
    }

    private suspend fun loadChapterAt(index: Int, append: Boolean) {
        withContext(Dispatchers.IO) {
            // 已加载或正在加载的章节不再重复请求
            if (pageList.findChapter(index) != null || !markLoading(index)) return@withContext
            try {
                val chapterList = fetchChapterList(index)
                if (chapterList.isNotEmpty()) {
                    pageList.addAll(chapterList)
                }
            } finally {
                unmarkLoading(index)
            }
        }
    }

    override fun loadAdjacentChapters() {
        scope.launch {
            try {
                if (chapterCount - 1 >= 0) {
                    loadChapterAt(chapterCount - 1, false)
                }
                // This requests chapterCount + 1, whereas loadNextChapter requests chapterCount.
                loadChapterAt(chapterCount + 1, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.loadAdjacentChapters()
        }
    }

    override fun isChapterDownloaded(chapter: ReadPageChapterInfo): Boolean {
        val path = ReaderEngine.ChapterCache.getChapterPath(bookInfo.id, chapter.content.id)
        // A chapter counts as available if its cached file exists or a preview is cached for it.
        return (path.isNotBlank() && File(path).exists()) ||
                ReaderEngine.ChapterCache.getChapterPreview(bookInfo.id, chapter.content.id) != null
    }

    override fun readChapterContent(chapter: ReadPageChapterInfo): String {
        try {
            val path = ReaderEngine.ChapterCache.getChapterPath(bookInfo.id, chapter.content.id)
            if (path.isNotBlank() && File(path).exists()) {
                // 按语言设置文本转换模式
                if (CDConstants.IS_CHINESE_LANGUAGE) {
                    ChapterStore.ChapterFile.setConvertMode(3)
                } else {
                    ChapterStore.ChapterFile.setConvertMode(4)
                }
                val chapterFile = ChapterStore.ChapterFile(path, "r")
                val length = chapterFile.length()
                chapterFile.seek(0L)
                return handleChineseTextConvert(chapterFile.readRange(0L, length).joinToString(""))
            }

            // Without a cached file, only paid chapters fall back to the preview text, with
            // carriage returns and tabs removed. Free chapters return an empty string.
            if (!chapter.isFree) {
                val previewContent = ReaderEngine.ChapterCache.getChapterPreview(bookInfo.id, chapter.content.id)
                    ?.previewInfo?.previewContent.orEmpty()

                return previewContent.replace("\r", "").replace("\t", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
