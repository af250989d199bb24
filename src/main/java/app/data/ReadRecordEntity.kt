/*
 * Room entity for the read_records table, holding one book's last-read chapter, page and reading
 * time.
 */
package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * bookId is the primary key, so each book has at most one row.
 */
@Entity(tableName = "read_records")
data class ReadRecordEntity(
    @PrimaryKey
    val bookId: String,
    var bookName: String,
    @ColumnInfo(name = "chapterIndex") var chapterIndex: Int,
    var chapterPageIndex: Int,
    var chapterId: String,
    var chapterName: String,
    var lastReadingTime: Long
) : ReadRecordBase
