/*
 * Room DAO for read_records; it adds queries to the inherited insert, update and delete methods.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Query
import app.data.ReadRecordEntity

@Dao
interface ReadRecordDao:BaseDao<ReadRecordEntity> {
    @Query("SELECT * FROM read_records ")
    suspend fun getAll(): List<ReadRecordEntity>

    /**
     * Returns null when no row has this bookId.
     */
    @Query("SELECT * FROM read_records where bookId = :bookId")
    suspend fun getByBookId(bookId: String): ReadRecordEntity?

}
