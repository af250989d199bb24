/*
 * Manages downloaded chapter files, purchase state and preview caches for the reader through one
 * shared singleton. Chapter text lives under the download directory, one folder per book. Two
 * in-memory stores sit behind the methods. The manual-buy ID list is loaded once from a
 * comma-joined preference and written back in full on each update. The purchased-chapter map holds
 * one list per book, filled by putChapterInfoList and addChapterInfo and searched by
 * findChapterInfo. Preview pages are stored as JSON in a per-book cache directory. Zip extraction,
 * preview cache clearing and expiry cleanup run on the lazily created IO scope.
 */
package com.tormelin.ereader.readerengine.core

import android.util.Log
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import com.google.gson.Gson
import fileio.TextFileReader
import archive.ArchiveExtractor
import app.trie.ChineseScript
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 功能：章节信息存取，清理过期文件等功能的工具类
 *
 **/
object ChapterUtil {
    /**
     * The scope is created on first use. The JVM name keeps the delegated property's generated
     * getter from clashing with getLoaderScope() below.
     */
    @get:JvmName("loaderScopeValue")
    private val loaderScope by lazy { CoroutineUtil.ioCoroutineScope("ChapterUtil") }

    fun getLoaderScope(): CoroutineScope = loaderScope

    /**
     * 获取下载目录
     */
    fun getDownloadDir(): String {
        return CDConstants.baseDirPath + "/download"
    }

    /**
     * Where a chapter's text is kept once extracted: <download dir>/<bookId>/<chapterId>.txt.
     */
    fun getChapterPath(bookId: String, chapterId: String): String {
        // For example, bookId "b1" and chapterId "c9" give "<base>/download/b1/c9.txt".
        return getDownloadDir() + "/" + bookId + "/" + chapterId + ".txt"
    }

    //记录手动购买图书的ID，避免频繁读写 preference
    //调用 [updateManualBuyBook]、[isManualBuyBook]
    private val manualBuyBookIds = ArrayList<String>()

    /**
     * 更新手动购买图书列表
     *
     * @param bookId 书籍ID
     * @param isManual 是否手动购买
     */
    @Synchronized
    fun updateManualBuyBook(bookId: String, isManual: Boolean) {
        // The list is read from the preference only while the in-memory copy is empty, so usually
        // just the first call touches storage. If removals empty it, the next call reloads what
        // was just saved.
        if (manualBuyBookIds.isEmpty()) {
            val list = AppPreferencesHelper.payPrefs.getString("manualBuyBookIdList", "")
                .split(",")
            if (!list.isNullOrEmpty()) {
                manualBuyBookIds.addAll(list)
            }
        }
        // Adding an ID that is already present, or removing one that is absent, leaves the list
        // unchanged, so no duplicates build up.
        if (isManual && !manualBuyBookIds.contains(bookId)) {
            manualBuyBookIds.add(bookId)
        } else if (!isManual && manualBuyBookIds.contains(bookId)) {
            manualBuyBookIds.remove(bookId)
        }

        // The whole list is rewritten on every call, so ["a","b"] is stored as "a,b".
        val string = manualBuyBookIds.joinToString(",")
        AppPreferencesHelper.payPrefs.putString("manualBuyBookIdList", string)
    }

    /**
     * 判断是否手动购买图书
     *
     * @param bookId 书籍ID
     * @return true 表示手动购买，false 表示自动购买
     */
    @Synchronized
    fun isManualBuyBook(bookId: String): Boolean {
        if (manualBuyBookIds.isEmpty()) {
            val list = AppPreferencesHelper.payPrefs.getString("manualBuyBookIdList", "").split(",")
            if (!list.isNullOrEmpty()) {
                manualBuyBookIds.addAll(list)
            }
        }

        // Like every @Synchronized method here, this locks on the singleton, so it cannot run
        // while updateManualBuyBook is changing the list.
        return manualBuyBookIds.contains(bookId)
    }

    /**
     * 是否开启转繁体，如果开启且当前为繁体语言,则转换
     */
    fun toTraditionalIfNeeded(raw: String): String {
        // Whitespace-only input returns "" rather than the original text.
        if (raw.isBlank()) return ""
        var bookContent = raw
        // Text is converted only when the app language is traditional Chinese and the reader
        // setting textConvert is 1. Otherwise it comes back unchanged.
        if (CDConstants.IS_TRADITIONAL_CHINESE
            && ReadPageSettings.getInstance().textConvert == 1
        ) {
            // 需要转换为繁体字
            try {
                // If conversion throws, the exception is swallowed and the unconverted text is
                // returned.
                bookContent = ChineseScript.toTraditional(bookContent)
            } catch (e: Exception) {
            }
        }
        return bookContent
    }

    /**
     * 从压缩包中解压文件
     */
    fun extractGifFromZip(inputFilePath: String, chapterId: String): String? {
        // Files that are not zip archives are returned as-is, since they need no extraction.
        if (!inputFilePath.endsWith(".zip")) {
            return inputFilePath
        }
        var destPath: String? = null
        try {
            val zipFile = ArchiveExtractor(inputFilePath)
            val entries = zipFile.listTextEntries()
            // Only the first listed entry is extracted. An empty list throws, which is caught, and
            // null is returned.
            val zipEntryName = entries[0]
            val suffix = zipEntryName.substring(zipEntryName.lastIndexOf("."))
            val entryFileName = "$chapterId$suffix"
            // The entry is written beside the archive and renamed to the chapter ID with the
            // entry's suffix, so "/d/b1/c9.zip" holding "x.txt" becomes "/d/b1/c9.txt".
            var outDir = inputFilePath.substring(0, inputFilePath.lastIndexOf("/"))
            outDir += File.separator + entryFileName
            // For GIF entries the target is the archive path with ".zip" replaced by ".gif", for
            // example "/d/b1/c9.gif".
            if (outDir.endsWith(".gif")) {
                outDir = inputFilePath.replace(".zip", ".gif")
            }
            destPath = zipFile.extractEntry(outDir, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return destPath
    }

    /** The chapter name without its numbering prefix (five characters ending in a space), as Chapter.getChapterName shows it. */
    fun cleanChapterName(name: String): String =
        if (name.length > 5 && name[4] == ' ') name.substring(5) else name

    /**
     * 读取文件内容转字符串
     */
    fun readFileText(filePath: String): String {
        var bookContent = ""
        try {
            // The default charset is chosen from the app language before the reader is opened, so
            // it applies to this read.
            if (CDConstants.IS_CHINESE_LANGUAGE) {
                TextFileReader.setDefaultCharset(3)
            } else {
                TextFileReader.setDefaultCharset(4)
            }

            val reader = TextFileReader(filePath, "r")
            val fileLength = reader.length()
            reader.seek(0)
            // Every line from offset 0 to the file length is read, and the lines are joined with
            // no separator added.
            val contentList = reader.readLinesInRange(0, fileLength)
            val builder = StringBuilder()
            for (it in contentList.listIterator()) {
                builder.append(it)
            }
            bookContent = builder.toString()
        } catch (e: Exception) {
            // On any failure, bookContent is still "" because it is assigned only after a full
            // read, so callers get an empty string.
            e.printStackTrace()
        }

        return bookContent
    }

    /**
     * 清理过期的缓存文件
     *
     * @param file 文件
     * @param expire 文件过期时间，毫秒
     */
    fun deleteExpiredFiles(file: File, expire: Long) {
        try {
            // The walk is depth-first over the tree, and directories themselves are never deleted.
            if (file.exists() && file.isDirectory) {
                val children = file.listFiles()
                if (children == null || children.isEmpty()) {
                    return
                }
                for (child in children) {
                    deleteExpiredFiles(child, expire)
                }
            }
            if (file.exists() && file.isFile) {
                if (file.name.endsWith(".txt")) {
                    // The value is the file's age in milliseconds. With expire = 86,400,000 (24
                    // h), a .txt file last modified 25 h ago is deleted.
                    val size = System.currentTimeMillis() - file.lastModified()
                    if (size > expire) {
                        file.delete()
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    fun getChapterInfoList(bookId: String): ArrayList<LocalPurchasedChapterInfo> {
        // getOrPut stores the new empty list in the map, so later adds to the returned list show
        // up in the map.
        return chapterInfoMap.getOrPut(bookId) {
            ArrayList<LocalPurchasedChapterInfo>()
        }
    }

    //缓存已购买章节信息
    private val chapterInfoMap = HashMap<String, ArrayList<LocalPurchasedChapterInfo>>()
    fun findChapterInfo(bookId: String, chapterId: String): LocalPurchasedChapterInfo? {
        // The first match wins. Because addChapterInfo inserts at the head, the most recently
        // added info for a chapter is the one found.
        for (chapter in getChapterInfoList(bookId)) {
            if (chapterId == chapter?.chapterId) {
                return chapter
            }
        }
        return null
    }

    /**
     * 是否有效的已购章节，优先使用缓存的购买信息
     */
    fun isChapterValid(bookId: String, chapterId: String): Boolean {
        val chapterInfo = findChapterInfo(bookId, chapterId)
        // A chapter with no cached info counts as invalid.
        return chapterInfo != null && chapterInfo.valid
    }

    fun addChapterInfo(bookId: String, chapterInfo: LocalPurchasedChapterInfo) {
        // Entries with a blank book or chapter ID are dropped silently.
        if (bookId.isNotBlank() && !chapterInfo.chapterId.isNullOrBlank()) {
            // 确保存在，然后添加到头部
            getChapterInfoList(bookId).apply {
                // No duplicate check is made, so an older entry for the same chapter stays in the
                // list behind the new one.
                add(0, chapterInfo)
            }
        }
    }

    fun putChapterInfoList(bookId: String, chapterInfo: ArrayList<LocalPurchasedChapterInfo>) {
        // The caller's list object itself is stored, so the caller's later changes to it are
        // visible through findChapterInfo.
        chapterInfoMap[bookId] = chapterInfo
    }

    /**
     * 读取缓存的章节预览数据
     *
     * @param bookId 书籍ID
     * @param chapterId 章节ID
     * @return 预览数据
     */
    @Synchronized
    fun getCachedPreviewPage(bookId: String, chapterId: String): ChapterPreviewPage? {
        // Each book has its own cache directory, "<base>/preview/<bookId>", and each chapter ID is
        // a key inside it.
        val dirPath =
            File(CDConstants.baseDirPath + "/preview/" + bookId)
        val cache = ALocalCache.get(dirPath)
        var previewPage: ChapterPreviewPage? = null
        try {
            val value = cache?.getAsString(chapterId)
            // A missing key gives a null string, which Gson turns into null. Any parse or read
            // error is swallowed and also yields null.
            previewPage = Gson().fromJson(value, ChapterPreviewPage::class.java)
        } catch (ignore: Throwable) {
        }

        return previewPage
    }

    /**
     * 缓存章节预览数据
     *
     * @param bookId 书籍ID
     * @param chapterId 章节ID
     * @param chapterPreviewPage 预览数据
     */
    @Synchronized
    fun putChapterPreviewPage(
        bookId: String,
        chapterId: String,
        chapterPreviewPage: ChapterPreviewPage?
    ) {
        val dirPath =
            File(CDConstants.baseDirPath + "/preview/" + bookId)
        val cache = ALocalCache.get(dirPath)
        // A null page is serialized by Gson as "null", which getCachedPreviewPage later reads back
        // as null.
        cache?.put(chapterId, Gson().toJson(chapterPreviewPage), 60)
    }

    /**
     * 清空某本书的预览缓存数据
     *
     * @param bookId 书籍ID
     */
    fun clearPreviewPageCacheAsync(bookId: String) {
        // The clear runs later on the IO scope and takes the singleton lock only when it actually
        // executes.
        getLoaderScope().launch {
            clearPreviewPageCache(bookId)
        }
    }

    /**
     * 清空某本书的预览缓存数据
     *
     * @param bookId 书籍ID
     */
    @Synchronized
    fun clearPreviewPageCache(bookId: String) {
        val dirPath =
            File(CDConstants.baseDirPath + "/preview/" + bookId)
        val cache = ALocalCache.get(dirPath)
        cache?.clear()
    }

    /**
     * 解压下载的章节文件。
     *
     * @param filePath 下载的章节文件路径
     * @param chapterId 章节ID
     * @param bookId 书籍ID
     * @param downloadUrl 下载地址
     */
    @Synchronized
    fun unzipDownloadedFile(
        filePath: String,
        chapterId: String,
        bookId: String,
        downloadUrl: String
    ): String? {
        // This uses the same extraction rules as extractGifFromZip, but it also reports failures.
        if (!filePath.endsWith(".zip")) {
            return filePath
        }
        try {
            val zipFile = ArchiveExtractor(filePath)
            val entries = zipFile.listTextEntries()
            val zipEntryName = entries[0]
            val lastIndexOf = zipEntryName.lastIndexOf(".")
            val suffix = zipEntryName.substring(lastIndexOf)
            val entryFileName = "$chapterId$suffix"
            var outDir = filePath.substring(0, filePath.lastIndexOf("/"))
            outDir += File.separator + entryFileName
            if (outDir.endsWith(".gif")) {
                outDir =
                    filePath.replace(".zip", ".gif")
            }
            val destPath = zipFile.extractEntry(outDir, true)
            // A blank extraction result is reported as ChapterDownloadError with the book, chapter
            // and download URL, and that result is still returned to the caller.
            if (destPath.isNullOrBlank()) {
                val params = HashMap<String, Any>().apply {
                    put("bizBookId", bookId)
                    put("bizChapterId", chapterId)
                    put("bizDownloadUrl", downloadUrl)
                }
                val bizExtend = AppBizUtils.getFileBizExtend(filePath)

                SensorsDataHelper.reportAppClientBiz(
                    "ChapterDownloadError",
                    destPath ?: "",
                    bizExtend,
                    "",
                    "UnZip downloaded file failed for file path is null or blank: $filePath",
                    params
                )
            }
            return destPath
        } catch (e: Exception) {
            // When an exception is thrown, its stack trace goes into the report and the method
            // falls through to return null.
            val bizExtend = AppBizUtils.getFileBizExtend(filePath)

            val params = HashMap<String, Any>().apply {
                put("bizBookId", bookId)
                put("bizChapterId", chapterId)
                put("bizDownloadUrl", downloadUrl)
            }

            SensorsDataHelper.reportAppClientBiz(
                "ChapterDownloadError",
                Log.getStackTraceString(e),
                bizExtend,
                "",
                "UnZip downloaded file failed: $filePath",
                params
            )
            e.printStackTrace()

        }
        return null
    }

    fun checkReadFileExpire() {
        getLoaderScope().launch {
            try {
                // The interval is in hours and may be fractional, and zero or less turns cleanup
                // off. For example, 12.5 becomes 45,000,000 ms.
                if (ServerConfigManager.serverConfig.readFileExpireInterval <= 0f
                ) {
                    return@launch
                }
                // 过期间隔以小时为单位，换算为毫秒
                deleteExpiredFiles(
                    File(CDConstants.baseDirPath + "/download"),
                    (ServerConfigManager.serverConfig.readFileExpireInterval
                            * 60 * 60 * 1000).toLong()
                )
            } catch (ignore: Exception) {
            }
        }
    }
}
