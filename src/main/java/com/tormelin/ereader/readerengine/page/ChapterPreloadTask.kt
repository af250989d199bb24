/*
 * Preloads up to five chapters after the loader's current chapter, and before loading the next
 * chapter it checks whether that chapter still needs content. When a chapter entry is missing, the
 * chapter list is fetched, the refresh is applied on the main dispatcher, and the entry is looked
 * up again. The run method wraps preload so that a thrown Exception is printed and finishPreload
 * still runs.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.readerengine.download.ChapterDownloadManager
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 章节后台预加载任务。
// 顺序预加载后续最多 5 章，并确保下一章可读（内容下载 / 下载通知）。
internal class ChapterPreloadTask(private val loader: ChapterPageLoader) {
    suspend fun run() {
        try {
            preload()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is reached after preload returns normally, returns early, or throws an Exception.
        loader.finishPreload()
    }

    private suspend fun preload() {
        val startIndex = loader.chapterIndex + 1
        if (startIndex >= loader.bookInfo.chapterCount) {
            return
        }
        // With chapterIndex 10 and chapterCount 13, startIndex is 11 and endIndex is min(15, 12) =
        // 12, so two chapters are preloaded.
        val endIndex = min(loader.chapterIndex + 5, loader.bookInfo.chapterCount - 1)
        if (startIndex > endIndex) {
            return
        }

        for (index in startIndex..endIndex) {
            var chapter = loader.bookInfo.getChapterByChapterIndex(index)
            if (chapter == null) {
                // A missing entry triggers a chapter-list fetch; the lookup is then repeated
                // against the refreshed list.
                val resData = loader.fetchChapterList(index)
                withContext(Dispatchers.Main) {
                    loader.refreshChapterList(resData)
                }
                chapter = loader.bookInfo.getChapterByChapterIndex(index)
            }

            if (chapter == null) {
                // An error is reported only when the missing chapter is
                // bookInfo.currentChapterIndex; other missing chapters are skipped silently.
                if (index == loader.bookInfo.currentChapterIndex) {
                    withContext(Dispatchers.Main) {
                        loader.refreshChapterListError()
                    }
                }
                continue
            }

            if (index == loader.chapterIndex + 1 ) {
                val epubFileOption: ReadPageChapterInfo? = loader.bookInfo.getChapterByChapterIndex(index)
                if (epubFileOption == null) {
                    loader.loadChapterAt(index, false)
                    continue
                }
                val bookId = loader.bookInfo.id
                val chapterId = epubFileOption.content.id
                val contentFileExist =
                    (File(CDConstants.baseDirPath + "/download/" + bookId + File.separator + chapterId + ".txt")).absolutePath.let { path: String ->
                        path.isNotBlank() && File(path).exists()
                    }
                // This is true only if no local .txt file exists, no download is running, the
                // chapter is not free and its coin value is not "0".
                val needContent =
                    !(contentFileExist) &&
                            !(ChapterDownloadManager.isDownloading(loader.bookInfo.id, epubFileOption.content.id)) &&
                            !(epubFileOption.isFree()) && epubFileOption.content.coin!="0"
                if (!needContent) {
                    loader.loadChapterAt(index, false)
                    continue
                }
                // Full books hand the chapter to applyNextChapter and end the whole preload, so
                // the later chapters are not loaded.
                if(loader.bookInfo.isFullBook()){
                    withContext(Dispatchers.Main){
                        loader.applyNextChapter(epubFileOption)
                    }
                    return
                }
                // A lockType of 1 passes false to loadChapterAt; any other value passes true.
                val isOrder = !(epubFileOption.content.lockType==1)
                loader.loadChapterAt(index, isOrder)
                continue
            }
            else {
                loader.loadChapterAt(index, false)
            }
        }
    }
}
