/*
 * Generic Room write operations, inherited by DAO interfaces whose entity implements
 * ReadRecordBase.
 */
package app.data.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update
import app.data.ReadRecordBase

interface BaseDao<T : ReadRecordBase> {
    @Delete
    suspend fun delete(entity: T)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(entity: T)

    /**
     * With REPLACE, inserting an existing primary key removes the old row and stores this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert2(entity: T)
}
