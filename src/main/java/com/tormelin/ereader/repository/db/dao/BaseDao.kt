/*
 * Shared suspend write operations that Room implements for each DAO extending this interface,
 * limited to ReadRecordModel types.
 */
package com.tormelin.ereader.repository.db.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update
import com.tormelin.ereader.repository.db.entity.ReadRecordModel

interface BaseDao<T : ReadRecordModel> {

    // @Insert默认策略是OnConflictStrategy.ABORT，若插入重复结果将抛出android.database.sqlite.SQLiteConstraintException
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: T)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(entity: T)

    /**
     * Room matches the row to delete by primary key only.
     */
    @Delete
    suspend fun delete(entity: T)

}
