/*
 * Read-record queries on top of the writes inherited from BaseDao.
 */
package com.tormelin.ereader.repository.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.tormelin.ereader.repository.db.entity.ReadRecordEntity

@Dao
interface ReadRecordDao : BaseDao<ReadRecordEntity> {

    /**
     * book_id is the primary key, so this returns one row or null; findAll sorts ascending, oldest
     * reading time first.
     */
    @Query("SELECT * FROM read_record WHERE book_id = :bookId")
    suspend fun findByBookId(bookId: String): ReadRecordEntity?

    @Query("SELECT * FROM read_record order by last_reading_time")
    suspend fun findAll(): List<ReadRecordEntity>
}
