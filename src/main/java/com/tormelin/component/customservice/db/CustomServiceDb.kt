/*
 * Declares the Room database that holds the message table at schema version 2. It registers
 * PullMsgContentConverter for message content, exposes the message DAO, and provides migration1To2
 * for upgrading stores created at version 1.
 */
package com.tormelin.component.customservice.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [CustomServiceDbMsg::class], version = 2, exportSchema = true)
@TypeConverters(PullMsgContentConverter::class)
abstract class CustomServiceDb: RoomDatabase() {

    abstract fun messageDao(): MessageDao

    companion object{

        // 版本1升级到2：新增埋点位置列
        @JvmField
        val migration1To2 = object : Migration(1,2) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // A NOT NULL column added by ALTER TABLE needs a default, so existing rows get an
                // empty string, which matches the entity field's default.
                database.execSQL("ALTER TABLE message ADD COLUMN cdTrackPosition TEXT NOT NULL DEFAULT ''")
            }
        }

    }
}
