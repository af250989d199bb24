/*
 * Opens the reader.db Room database once, on first access to readerDB, with both migrations
 * registered so that version 1 or 2 files upgrade step by step to version 3.
 */
package com.tormelin.ereader.repository.db

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tormelin.ereader.core.business.CDApplication

object ReaderDBHelper {

    private val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // NOT NULL columns added to existing rows need a default, so rows migrated from
                // version 1 get '0' as their chapter id and name.
                execSQL("ALTER TABLE read_records ADD COLUMN chapterId TEXT NOT NULL DEFAULT '0'")
                execSQL("ALTER TABLE read_records ADD COLUMN chapterName TEXT NOT NULL DEFAULT '0'")
            }
        }
    }

    private val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("ALTER TABLE read_records ADD COLUMN bookName TEXT NOT NULL DEFAULT ''")
            }
        }
    }

    val readerDB by lazy {
        Room.databaseBuilder(
            CDApplication.CONTEXT,
            ReaderDB::class.java,
            "reader.db"
        ).addMigrations(MIGRATION_1_2)
            .addMigrations(MIGRATION_2_3)
            .build()
    }
}
