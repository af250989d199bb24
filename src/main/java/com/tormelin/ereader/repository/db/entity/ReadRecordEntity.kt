/*
 * Room table read_record holds one row per book with the last chapter, the page within it and the
 * reading time.
 */
package com.tormelin.ereader.repository.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The immutable bookId is the key, so BaseDao.insert with REPLACE overwrites any existing record
 * for that book.
 */
@Entity(tableName = "read_record")
data class ReadRecordEntity(
    @PrimaryKey
    @ColumnInfo(name = "book_id")
    val bookId: String,
    @ColumnInfo(name = "book_name")
    var bookName: String,
    @ColumnInfo(name = "chapter_index")
    var chapterIndex: Int,
    @ColumnInfo(name = "chapter_page_index")
    var chapterPageIndex: Int,
    @ColumnInfo(name = "chapter_id")
    var chapterId: String,
    @ColumnInfo(name = "chapter_name")
    var chapterName: String,
    @ColumnInfo(name = "last_reading_time")
    var lastReadingTime: Long
) : ReadRecordModel
