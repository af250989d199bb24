/*
 * Declares the Room database for read records at schema version 3 and exposes the DAO that
 * accesses them.
 */
package com.tormelin.ereader.repository.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.data.ReadRecordEntity
import app.data.dao.ReadRecordDao

@Database(entities = [ReadRecordEntity::class], version = 3)
abstract class ReaderDB : RoomDatabase() {
    abstract fun getReadRecordDao(): ReadRecordDao
}
