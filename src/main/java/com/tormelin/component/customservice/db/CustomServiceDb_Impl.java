/*
 * Room reaches the `message` table through this class. createOpenHelper wraps a RoomOpenHelper
 * whose delegate creates, drops and checks the schema. createInvalidationTracker names the table
 * to watch, clearAllTables empties it, and messageDao hands out one shared DAO. When a file opens,
 * RoomOpenHelper compares the identity hash stored in room_master_table with the one given here.
 * It runs migrations when the version differs and then checks the result with onValidateSchema.
 * onOpen finally stores the database and starts the tracker.
 */
package com.tormelin.component.customservice.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The implementation Room looks up for CustomServiceDb (its name + "_Impl"), as room-compiler writes it: it creates
 * the `message` table of CustomServiceDbMsg, checks an opened file against that schema and hands out the DAO
 * implementation (CustomServiceMsgDaoImpl).
 */
public final class CustomServiceDb_Impl extends CustomServiceDb {
    /**
     * Volatile, so a DAO assigned inside the lock is fully visible to threads that read it on the
     * unlocked fast path of messageDao.
     */
    private volatile MessageDao messageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version. A file stored at another version gets the registered
        // migrations or, where destructive fallback is allowed, dropAllTables followed by
        // createAllTables.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every column is NOT NULL, so an insert with a null value fails. AUTOINCREMENT
                // keeps SQLite from giving a deleted row's localMsgId to a new row. A change here
                // needs the same change in onValidateSchema, a new identity hash and a new
                // version.
                db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`localMsgId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverMsgId` INTEGER NOT NULL, `threadId` TEXT NOT NULL, `uid` TEXT NOT NULL, `nickname` TEXT NOT NULL, `headUrl` TEXT NOT NULL, `headFrameUrl` TEXT NOT NULL, `toUid` TEXT NOT NULL, `toNickname` TEXT NOT NULL, `toHeadUrl` TEXT NOT NULL, `toHeadFrameUrl` TEXT NOT NULL, `msg` TEXT NOT NULL, `timestampStr` TEXT NOT NULL, `timestampInMillis` INTEGER NOT NULL, `ndActionStr` TEXT NOT NULL, `beVip` INTEGER NOT NULL, `cdTrackPosition` TEXT NOT NULL, `hasRead` INTEGER NOT NULL, `sendSuccess` INTEGER NOT NULL, `beMyMsgType` INTEGER NOT NULL, `showTime` INTEGER NOT NULL, `hasEvaluated` INTEGER NOT NULL, `evaluatedResultStr` TEXT NOT NULL, `voteStatus` INTEGER NOT NULL, `votedResultStr` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Later opens compare the hash stored here with the hashes passed below; a
                // mismatch stops the open with an error instead of reading a table of unknown
                // shape.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '12bb2854e4e96c2c157e9ebd98fbd995')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only `message` is dropped; callbacks then get onDestructiveMigration, and
                // createAllTables rebuilds the table afterwards.
                db.execSQL("DROP TABLE IF EXISTS `message`");
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) callback.onDestructiveMigration(db);
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs only for a newly created file, after createAllTables, so callbacks can
                // already write into the table.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) callback.onCreate(db);
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored and the tracker set up before callbacks run, so an onOpen
                // callback can already use this database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) callback.onOpen(db);
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Room's FTS sync triggers are dropped before migrations; this schema itself
                // creates no FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Capacity 25 matches the column count. Each Column gives the name, SQL type, NOT
                // NULL flag, primary key position (1 only for localMsgId) and no default value,
                // mirroring the CREATE TABLE above.
                final HashMap<String, TableInfo.Column> columns = new HashMap<>(25);
                columns.put("localMsgId", new TableInfo.Column("localMsgId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("serverMsgId", new TableInfo.Column("serverMsgId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("threadId", new TableInfo.Column("threadId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("uid", new TableInfo.Column("uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("headUrl", new TableInfo.Column("headUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("headFrameUrl", new TableInfo.Column("headFrameUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("toUid", new TableInfo.Column("toUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("toNickname", new TableInfo.Column("toNickname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("toHeadUrl", new TableInfo.Column("toHeadUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("toHeadFrameUrl", new TableInfo.Column("toHeadFrameUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("msg", new TableInfo.Column("msg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("timestampStr", new TableInfo.Column("timestampStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("timestampInMillis", new TableInfo.Column("timestampInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("ndActionStr", new TableInfo.Column("ndActionStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("beVip", new TableInfo.Column("beVip", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("cdTrackPosition", new TableInfo.Column("cdTrackPosition", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("hasRead", new TableInfo.Column("hasRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("sendSuccess", new TableInfo.Column("sendSuccess", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("beMyMsgType", new TableInfo.Column("beMyMsgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("showTime", new TableInfo.Column("showTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("hasEvaluated", new TableInfo.Column("hasEvaluated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("evaluatedResultStr", new TableInfo.Column("evaluatedResultStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("voteStatus", new TableInfo.Column("voteStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("votedResultStr", new TableInfo.Column("votedResultStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo expected = new TableInfo("message", columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // Reads the table as it stands in the file; a missing table, or any column that
                // differs in name, type, nullability or key position, fails the comparison.
                final TableInfo existing = TableInfo.read(db, "message");
                if (!expected.equals(existing)) {
                    // The message names the entity class and prints both descriptions, so the
                    // resulting open error shows which column differs.
                    return new RoomOpenHelper.ValidationResult(false, "message(com.tormelin.component.customservice.db.CustomServiceDbMsg).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "12bb2854e4e96c2c157e9ebd98fbd995", "12bb2854e4e96c2c157e9ebd98fbd995");
        // The file name comes from the Room configuration, where a null name gives an in-memory
        // database; the factory chosen there builds the helper.
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views; only `message` is watched, so its observers are
        // notified after writes made through this database.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "message");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed when the database was
        // built.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // endTransaction sits in finally, so the transaction is closed even if the delete
            // throws.
            super.beginTransaction();
            db.execSQL("DELETE FROM `message`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint first moves the log into the main file, and VACUUM then
            // shrinks it. SQLite refuses VACUUM inside a transaction, so it is skipped while a
            // caller holds an outer one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MessageDao messageDao() {
        // This fast path takes no lock once the DAO exists. The second check inside the lock means
        // two racing threads still create a single CustomServiceMsgDaoImpl.
        if (messageDao != null) {
            return messageDao;
        }
        synchronized (this) {
            if (messageDao == null) {
                messageDao = new CustomServiceMsgDaoImpl(this);
            }
            return messageDao;
        }
    }
}
