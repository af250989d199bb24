/*
 * Keeps each book's reading progress in the reader database, and the bookshelf list in a file
 * cache mirrored by an in-memory list. It also has helpers for reading-page styles.
 * Fire-and-forget methods launch on a lazily made main scope, while suspend methods switch to the
 * IO dispatcher or run on the caller's context. saveBookshelf and loadBookshelf share
 * bookshelfBooks and run one at a time under a single mutex, while isBookOnShelf reads that list
 * directly. Saved colour styles are kept as a JSON list in the settings preferences.
 */
package com.tormelin.ereader.repository

import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.ALocalCache
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.BookshelfBook
import app.data.ReadRecordEntity
import com.tormelin.ereader.repository.db.ReaderDBHelper
import com.tormelin.ereader.util.FontUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object BookDataManager {

    /**
     * Created on the first launch from this object and then shared by every fire-and-forget method
     * here.
     */
    private val mainScope: CoroutineScope by lazy {
        CoroutineUtil.mainCoroutineScope()
    }

    /**
     * Guards bookshelfBooks and the bookshelf file between saveBookshelf and loadBookshelf. A
     * coroutine Mutex is not reentrant, so code inside one withLock block must not call the other
     * method.
     */
    private val mutex = Mutex()

    /**
     * 书架记录缓存
     */
    private val bookshelfBooks: ArrayList<BookshelfBook> = ArrayList()

    /**
     * This starts the work and returns at once on the IO dispatcher. Callers cannot wait for it,
     * and failures are only printed.
     */
    fun saveReadRecord(bookId: String, bookName: String, chapterIndex: Int, chapterPageIndex: Int, chapterId: String, chapterName: String) {
        mainScope.launch(Dispatchers.IO) {
            try {
                val readRecordDao = ReaderDBHelper.readerDB.getReadRecordDao()

                // The row found for bookId decides between the insert branch and the update branch
                // below.
                val readRecord = readRecordDao.getByBookId(bookId)
                // The first progress for a book inserts a row. Later calls overwrite every field
                // of that row, stamped with the current time.
                if (null == readRecord) {
                    readRecordDao.insert2(
                        ReadRecordEntity(
                            bookId = bookId,
                            bookName = bookName,
                            chapterIndex = chapterIndex,
                            chapterPageIndex = chapterPageIndex,
                            chapterId = chapterId,
                            chapterName = chapterName,
                            lastReadingTime = System.currentTimeMillis()
                        )
                    )
                } else {
                    readRecord.apply {
                        this.bookName = bookName
                        this.chapterIndex = chapterIndex
                        this.chapterPageIndex = chapterPageIndex
                        this.chapterId = chapterId
                        this.chapterName = chapterName
                        lastReadingTime = System.currentTimeMillis()
                    }
                    readRecordDao.update(readRecord)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on IO and suspends while a load or another save holds the mutex.
     */
    suspend fun saveBookshelf(bookshelfBookList: ArrayList<BookshelfBook>?) = withContext(Dispatchers.IO) {
        // A null argument saves and caches an empty shelf.
        val bookList = bookshelfBookList ?: ArrayList()
        mutex.withLock {
            try {
                //保存到文件
                val file = File(CDConstants.baseDirPath + "/bookshelf")
                // When the cache object is null nothing reaches the file, yet the memory list
                // below is still replaced, so the two can differ until the next save.
                val indexCache = ALocalCache.get(File(file.absolutePath))
                // The file is written before memory is replaced. If the write throws, the memory
                // cache keeps its old contents.
                indexCache?.put("bookshelf", Gson().toJson(bookList))

                //保存到内存
                bookshelfBooks.clear()
                // Elements are copied into the shared list, so later adding to or removing from
                // the caller's list does not change the cache. The BookshelfBook objects
                // themselves are shared.
                bookshelfBooks.addAll(bookList)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fills the memory cache from the file only while it is empty, then serves the memory list.
     */
    suspend fun loadBookshelf() = withContext(Dispatchers.IO) {
        mutex.withLock {
            try {
                // The file is read only while the memory cache is empty. A saved empty shelf is
                // therefore read again from the file on every call.
                if (bookshelfBooks.isEmpty()) {
                    val file = File(CDConstants.baseDirPath + "/bookshelf")
                    val indexCache = ALocalCache.get(File(file.absolutePath))
                    val cache = indexCache?.getAsString("bookshelf")

                    // A missing cache entry gives null here and unparsable JSON gives an empty
                    // list, so both leave the memory cache empty.
                    val bookList: ArrayList<BookshelfBook>? = try {
                        Gson().fromJson(cache, object : TypeToken<ArrayList<BookshelfBook>>() {}.type)
                    } catch (e: Exception) {
                        ArrayList()
                    }
                    // Only a non-empty parse is added, and it goes into a list that is known to be
                    // empty at this point.
                    if (!bookList.isNullOrEmpty()) {
                        bookshelfBooks.addAll(bookList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This returns the shared cache list itself, not a copy, so callers see later saves.
            return@withContext bookshelfBooks
        }
    }

    fun removeBook(bookId: String) {
        if (bookId.isBlank()) return
        // Launched without a dispatcher argument, so it runs on the scope's own context. A shelf
        // load happens only when a read record exists for the id.
        mainScope.launch {
            getReadRecord(bookId)?.let { readRecord ->
                loadBookshelf()
            }
        }
    }

    /**
     * Returns the launched Job. addBook runs first, and only its success result leads to the steps
     * below, in that order.
     */
    fun requestChapter(bookId: String, chapterId: String) = mainScope.launch(Dispatchers.Main) {
        val result = BookshelfRepository.getInstance().addBook(bookId, chapterId)
        // Only success is handled. An error result leaves the fonts and the bookshelf untouched.
        when (result) {
            is RequestResult.Success -> {
                FontUtils.prepare()

                //加载书架
                BookshelfRepository.getInstance().getBookshelfPage()
            }

            is RequestResult.Error -> {

            }
        }
    }

    /**
     * This checks only the memory cache and does not take the mutex. It returns false until
     * loadBookshelf or saveBookshelf has filled the cache.
     */
    fun isBookOnShelf(bookId: String): Boolean {
        // A linear scan that returns at the first book with an equal bookId; an empty cache always
        // gives false.
        bookshelfBooks.forEach {
            if (it.bookId == bookId) {
                return true
            }
        }
        return false
    }

    /**
     * Null means either that no record exists or that the query failed.
     */
    suspend fun getReadRecord(bookId: String): ReadRecordEntity? = try {
        // Catching here turns any DAO failure into the same null result as a missing row.
        ReaderDBHelper.readerDB.getReadRecordDao().getByBookId(bookId)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    suspend fun getAllBookRecords(): ArrayList<ReadRecordEntity> = try {
        // A null result from the DAO is returned as an empty list, so callers always get a mutable
        // list.
        ArrayList(ReaderDBHelper.readerDB.getReadRecordDao().getAll() ?: emptyList())
    } catch (e: Exception) {
        e.printStackTrace()
        ArrayList()
    }

    /**
     * Calls insert2 directly, without the lookup that saveReadRecord does first; errors are
     * printed and swallowed.
     */
    suspend fun saveBookRecord(record: ReadRecordEntity) {
        try {
            ReaderDBHelper.readerDB.getReadRecordDao().insert2(record)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Where a reading-page background image is kept.
     */
    fun getBgImgSavePath(fileName: String): String = CDConstants.baseDirPath + "/readBg/" + fileName

    /**
     * Downloads a style's background image to its save path, in the background.
     */
    fun downloadBgImage(style: com.tormelin.ereader.readerengine.model.ReadPageColorStyle) {
        val path = style.getBgBitmapDownloadSavePath()
        // A blank URL or a blank save path returns before any coroutine is launched.
        if (style.bgImgUrl.isBlank() || path.isBlank()) return
        mainScope.launch(Dispatchers.IO) {
            try {
                val file = File(path)
                // Creates any missing parent folders of the save path before the file is opened.
                file.parentFile?.mkdirs()
                // Both streams are closed by use whether the copy finishes or throws; any
                // exception is then printed below.
                java.net.URL(style.bgImgUrl).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Keeps the chosen reading-page colour style in the list of used styles (one per full id,
     * newest first).
     */
    fun saveStyle(style: com.tormelin.ereader.readerengine.model.ReadPageColorStyle) {
        val prefs = com.tormelin.ereader.sharedprefs.AppPreferencesHelper.settingsPrefs
        val type = object : TypeToken<ArrayList<com.tormelin.ereader.readerengine.model.ReadPageColorStyle>>() {}.type
        // A missing or unparsable stored value falls back to an empty list, so the save still goes
        // ahead with at least this style.
        val styles: ArrayList<com.tormelin.ereader.readerengine.model.ReadPageColorStyle> =
            try { Gson().fromJson(prefs.getString("savedColorStyles", ""), type) ?: ArrayList() } catch (e: Exception) { ArrayList() }
        // Dropping any entry with the same full id and then inserting at the front keeps one entry
        // per id, newest first. For example, stored [A, B, C] and saving B gives [B, A, C].
        styles.removeAll { it.getFullId() == style.getFullId() }
        styles.add(0, style)
        // The whole list is rewritten on every save and is never trimmed, so it grows by one entry
        // for each new full id.
        prefs.putString("savedColorStyles", Gson().toJson(styles))
    }
}
