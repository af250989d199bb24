/*
 * Checks that BookDataManager's reading record round-trips through the database. Two saves for the
 * same book are each read back by polling recordAt, and the second save replaces the first instead
 * of adding a row.
 */
package com.tormelin.ereader.repository

import app.data.ReadRecordEntity
import com.tormelin.ereader.core.business.CDApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReadRecordStoreTest {

    // saveReadRecord returns at once and writes on the IO dispatcher: wait for the row it leaves in reader.db.
    private suspend fun recordAt(bookId: String, chapterIndex: Int): ReadRecordEntity = withTimeout(10_000) {
        // Polls every 50 ms until the row shows the expected chapter. A null record never matches;
        // after 10 s, withTimeout cancels the loop and the test fails.
        var record = BookDataManager.getReadRecord(bookId)
        while (record?.chapterIndex != chapterIndex) {
            delay(50)
            record = BookDataManager.getReadRecord(bookId)
        }
        record
    }

    @Test
    fun readingProgressIsSavedAndReadBackFromTheDatabase() = runBlocking {
        // Set before the first BookDataManager call, which needs a context to open the database.
        CDApplication.CONTEXT = RuntimeEnvironment.getApplication()

        BookDataManager.saveReadRecord("2002", "The Silent Clockmaker", 3, 1, "20024", "Chapter 4")
        assertEquals("20024", recordAt("2002", 3).chapterId)

        // The same book id again: recordAt waits for chapter 5 before reading the other fields.
        BookDataManager.saveReadRecord("2002", "The Silent Clockmaker", 5, 0, "20026", "Chapter 6")
        val updated = recordAt("2002", 5)
        assertEquals("Chapter 6" to 0, updated.chapterName to updated.chapterPageIndex)
        // One record for the book after two saves shows the second save updated the row.
        assertEquals(listOf("2002"), BookDataManager.getAllBookRecords().map { it.bookId })
    }
}
