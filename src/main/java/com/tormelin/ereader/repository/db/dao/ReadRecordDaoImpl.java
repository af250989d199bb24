/*
 * Stores and reads per-book reading positions in the `read_records` table through Room, with
 * suspend-style methods that take a Kotlin Continuation and return Object. Insert, delete and
 * update each run a prepared adapter statement inside an explicit transaction on Room's coroutine
 * executor. The two queries turn cursor rows back into ReadRecordEntity. The three adapters are
 * built once in the constructor from the shared RoomDatabase and reused by every call. Delete,
 * update and the single-row lookup all select rows by `bookId`.
 */
package com.tormelin.ereader.repository.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tormelin.ereader.repository.db.entity.ReadRecordEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ReadRecordDaoImpl implements ReadRecordDao {

    // Interface methods forward to the typed implementations.
    @Override
    public Object update(ReadRecordEntity entity, Continuation continuation) {
        return updateRecord((ReadRecordEntity) entity, continuation);
    }

    @Override
    public Object delete(ReadRecordEntity entity, Continuation continuation) {
        return deleteRecord((ReadRecordEntity) entity, continuation);
    }

    /**
     * The one database handle shared by all three adapters and both queries; every statement and
     * transaction in this class runs against it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ReadRecordEntity> insertionAdapterOfReadRecord;
    private final EntityDeletionOrUpdateAdapter<ReadRecordEntity> deleteAdapterOfReadRecord;
    private final EntityDeletionOrUpdateAdapter<ReadRecordEntity> updateAdapterOfReadRecord;

    public ReadRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds seven parameters in the column order of the INSERT text; bind positions are
        // 1-based and must stay in step with that column list if either changes. INSERT OR REPLACE
        // means a row that breaks a uniqueness constraint replaces the existing row instead of
        // failing the call.
        this.insertionAdapterOfReadRecord = new EntityInsertionAdapter<ReadRecordEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `read_records` (`bookId`,`bookName`,`chapterIndex`,`chapterPageIndex`,`chapterId`,`chapterName`,`lastReadingTime`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                    ReadRecordEntity entity) {
                // Each nullable string is checked first, so a null reaches SQLite as NULL through
                // bindNull rather than through bindString.
                if (entity.getBookId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getBookId());
                }
                if (entity.getBookName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getBookName());
                }
                // The chapter and page indexes are ints widened to long for bindLong, which loses
                // no value.
                statement.bindLong(3, entity.getChapterIndex());
                statement.bindLong(4, entity.getChapterPageIndex());
                if (entity.getChapterId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getChapterId());
                }
                if (entity.getChapterName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getChapterName());
                }
                statement.bindLong(7, entity.getLastReadingTime());
            }
        };
        // Only `bookId` is bound, so every other field of the entity passed to delete is ignored.
        // A null `bookId` becomes `bookId = NULL`, which in SQL matches no row, so nothing is
        // deleted.
        this.deleteAdapterOfReadRecord = new EntityDeletionOrUpdateAdapter<ReadRecordEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `read_records` WHERE `bookId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                    ReadRecordEntity entity) {
                if (entity.getBookId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getBookId());
                }
            }
        };
        // Eight parameters: positions 1 to 7 carry the new column values and position 8 repeats
        // `bookId` for the WHERE clause. For example, an entity with bookId "b1" rewrites every
        // column of the row whose bookId is "b1" and writes "b1" back into `bookId`, so the key
        // stays the same.
        this.updateAdapterOfReadRecord = new EntityDeletionOrUpdateAdapter<ReadRecordEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `read_records` SET `bookId` = ?,`bookName` = ?,`chapterIndex` = ?,`chapterPageIndex` = ?,`chapterId` = ?,`chapterName` = ?,`lastReadingTime` = ? WHERE `bookId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                    ReadRecordEntity entity) {
                if (entity.getBookId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getBookId());
                }
                if (entity.getBookName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getBookName());
                }
                statement.bindLong(3, entity.getChapterIndex());
                statement.bindLong(4, entity.getChapterPageIndex());
                if (entity.getChapterId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getChapterId());
                }
                if (entity.getChapterName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getChapterName());
                }
                statement.bindLong(7, entity.getLastReadingTime());
                // Position 8 comes from the same entity as position 1, so the row is found by the
                // entity's own key and never re-keyed. A null key here matches no row.
                if (entity.getBookId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getBookId());
                }
            }
        };
    }

    @Override
    public Object insert(final ReadRecordEntity entity,
            Continuation<? super Unit> continuation) {
        // The true flag tells Room this work runs in a transaction, so it goes to the transaction
        // executor. The call suspends until the callable returns or throws.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapterOfReadRecord.insert(entity);
                    // Marking success before endTransaction is what commits the write. If insert
                    // throws, this line is skipped and endTransaction in the finally block rolls
                    // the transaction back.
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    public Object deleteRecord(final ReadRecordEntity entity,
            Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // handle returns the number of rows affected, and this method discards it.
                    // Deleting a record that is not stored completes without error.
                    deleteAdapterOfReadRecord.handle(entity);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    public Object updateRecord(final ReadRecordEntity entity,
            Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // As with delete, the affected-row count is dropped, so updating a `bookId`
                    // with no stored row changes nothing and still returns Unit.
                    updateAdapterOfReadRecord.handle(entity);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object findAll(Continuation<? super List<ReadRecordEntity>> continuation) {
        final String _sql = "SELECT * FROM read_records ";
        // The query takes no bind arguments, hence the count of 0. The statement is acquired here,
        // outside the callable, and is released only in the callable's finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // False means a plain read outside a transaction.
        return CoroutinesRoom.execute(database, false, new Callable<List<ReadRecordEntity>>() {
            @Override
            public List<ReadRecordEntity> call() throws Exception {
                // The arguments false and null ask for no cursor copy and pass no cancellation
                // signal.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before the loop. A column
                    // missing from the result throws here rather than while reading a row.
                    final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
                    final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
                    final int _cursorIndexOfChapterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
                    final int _cursorIndexOfChapterPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterPageIndex");
                    final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
                    final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterName");
                    final int _cursorIndexOfLastReadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReadingTime");
                    // The list is sized from the row count up front. An empty table gives an empty
                    // list, never null.
                    final List<ReadRecordEntity> _result = new ArrayList<ReadRecordEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ReadRecordEntity _item;
                        final String _tmpBookId;
                        // getString returns null for a NULL column, so the nullable string fields
                        // come back as null.
                        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                        final String _tmpBookName;
                        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                        final int _tmpChapterIndex;
                        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
                        final int _tmpChapterPageIndex;
                        _tmpChapterPageIndex = _cursor.getInt(_cursorIndexOfChapterPageIndex);
                        final String _tmpChapterId;
                        _tmpChapterId = _cursor.getString(_cursorIndexOfChapterId);
                        final String _tmpChapterName;
                        _tmpChapterName = _cursor.getString(_cursorIndexOfChapterName);
                        final long _tmpLastReadingTime;
                        _tmpLastReadingTime = _cursor.getLong(_cursorIndexOfLastReadingTime);
                        // The constructor takes its arguments in the same order as the table
                        // columns.
                        _item = new ReadRecordEntity(_tmpBookId,_tmpBookName,_tmpChapterIndex,_tmpChapterPageIndex,_tmpChapterId,_tmpChapterName,_tmpLastReadingTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed and the pooled statement released whether mapping
                    // succeeds or throws. Releasing it inside the callable ties its lifetime to
                    // the query's execution.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object findByBookId(final String bookId,
            Continuation<? super ReadRecordEntity> continuation) {
        final String _sql = "SELECT * FROM read_records where bookId = ?";
        // One placeholder, so one slot is acquired. The argument is bound here, before the
        // callable is scheduled, because the statement object is captured by the callable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null bookId is bound as NULL, and `bookId = NULL` matches no row, so the call returns
        // null.
        if (bookId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookId);
        }
        return CoroutinesRoom.execute(database, false, new Callable<ReadRecordEntity>() {
            @Override
            public ReadRecordEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
                    final int _cursorIndexOfBookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
                    final int _cursorIndexOfChapterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
                    final int _cursorIndexOfChapterPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterPageIndex");
                    final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
                    final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterName");
                    final int _cursorIndexOfLastReadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastReadingTime");
                    final ReadRecordEntity _result;
                    // Only the first row is read. If several rows shared a `bookId`, the rest
                    // would be ignored.
                    if(_cursor.moveToFirst()) {
                        final String _tmpBookId;
                        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                        final String _tmpBookName;
                        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
                        final int _tmpChapterIndex;
                        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
                        final int _tmpChapterPageIndex;
                        _tmpChapterPageIndex = _cursor.getInt(_cursorIndexOfChapterPageIndex);
                        final String _tmpChapterId;
                        _tmpChapterId = _cursor.getString(_cursorIndexOfChapterId);
                        final String _tmpChapterName;
                        _tmpChapterName = _cursor.getString(_cursorIndexOfChapterName);
                        final long _tmpLastReadingTime;
                        _tmpLastReadingTime = _cursor.getLong(_cursorIndexOfLastReadingTime);
                        _result = new ReadRecordEntity(_tmpBookId,_tmpBookName,_tmpChapterIndex,_tmpChapterPageIndex,_tmpChapterId,_tmpChapterName,_tmpLastReadingTime);
                    } else {
                        // No matching row yields null, so callers must treat the result as
                        // nullable.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
