/*
 * Stores and reads messages in the `message` table through Room. Writes go through an insertion
 * adapter, an update adapter and two shared statements, and each write runs in a transaction that
 * the method opens and ends itself. Reads build a pooled RoomSQLiteQuery and run it through
 * DBUtil. They map every cursor row, column by column, into a CustomServiceDbMsg, then close the
 * cursor and release the query. The message body is written as Gson JSON and read back through the
 * converter, so the two formats must stay compatible. Every method runs synchronously on the
 * calling thread, after Room's suspending-transaction check.
 */
package com.tormelin.component.customservice.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tormelin.component.customservice.model.PullMsgContent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance prepares its statements against the one database given to the constructor and
 * reuses them across calls instead of rebuilding them per call.
 */
public final class CustomServiceMsgDaoImpl implements MessageDao {
    /**
     * Shared by every method: it opens and ends the transactions and runs the read queries.
     */
    public final RoomDatabase database;
    /**
     * Binds 25 parameters, in exactly the column order listed in its INSERT text.
     */
    public final EntityInsertionAdapter<CustomServiceDbMsg> insertAdapter;
    /**
     * Binds the same 25 values in the same order as the insert adapter, plus the row key as a 26th
     * parameter for the WHERE clause.
     */
    public final EntityDeletionOrUpdateAdapter<CustomServiceDbMsg> updateAdapter;
    /**
     * Backs markRead and deleteByThread. Each statement is acquired, bound and executed, then
     * released, so one compiled statement can serve repeated calls.
     */
    public final SharedSQLiteStatement markReadStatement;
    public final SharedSQLiteStatement deleteThreadStatement;

    /**
     * Used only on the read path, to turn the stored `msg` text back into a PullMsgContent. Writes
     * encode with Gson directly.
     */
    public final PullMsgContentConverter converter = new PullMsgContentConverter();

    /**
     * Creating the adapters here runs no SQL. Room compiles each statement the first time it is
     * acquired, so building this object is cheap.
     */
    public CustomServiceMsgDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<CustomServiceDbMsg>(database) {
            @Override
            public final String createQuery() {
                // nullif(?, 0) stores a localMsgId of 0 as NULL instead of the literal 0, and the
                // table's column definition decides what key the row then gets. OR ABORT makes a
                // constraint conflict throw rather than replace the existing row.
                return "INSERT OR ABORT INTO `message` (`localMsgId`,`serverMsgId`,`threadId`,`uid`,`nickname`,`headUrl`,`headFrameUrl`,`toUid`,`toNickname`,`toHeadUrl`,`toHeadFrameUrl`,`msg`,`timestampStr`,`timestampInMillis`,`ndActionStr`,`beVip`,`cdTrackPosition`,`hasRead`,`sendSuccess`,`beMyMsgType`,`showTime`,`hasEvaluated`,`evaluatedResultStr`,`voteStatus`,`votedResultStr`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, CustomServiceDbMsg entity) {
                // Parameter positions are 1-based and follow the column list above. Example: an
                // entity with localMsgId 0 binds 0 here, and nullif turns it into NULL.
                statement.bindLong(1, entity.getLocalMsgId());
                statement.bindLong(2, entity.getServerMsgId());
                // Nullable text columns are bound with bindNull explicitly, because Android's
                // bindString rejects a null value with an exception.
                if (entity.getThreadId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getThreadId());
                }

                if (entity.getUid() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getUid());
                }

                if (entity.getNickname() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getNickname());
                }

                if (entity.getHeadUrl() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getHeadUrl());
                }

                if (entity.getHeadFrameUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getHeadFrameUrl());
                }

                if (entity.getToUid() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getToUid());
                }

                if (entity.getToNickname() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getToNickname());
                }

                if (entity.getToHeadUrl() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getToHeadUrl());
                }

                if (entity.getToHeadFrameUrl() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getToHeadFrameUrl());
                }

                // The body is serialized as JSON by a fresh Gson instance. Whatever this produces
                // must stay readable by the converter's fromJson2 on the read side.
                PullMsgContent content = entity.getMsg();
                String value = new Gson().toJson(content);

                if (value == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value);
                }

                if (entity.getTimestampStr() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getTimestampStr());
                }

                // Stored as a plain long. Ordering by newest and the per-thread MAX both work on
                // this column.
                statement.bindLong(14, entity.getTimestampInMillis());
                if (entity.getNdActionStr() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getNdActionStr());
                }

                // Booleans are stored as 1 or 0. The readers treat any nonzero value as true, and
                // countUnread looks for exactly 0.
                int flag = entity.getBeVip() ? 1 : 0;
                statement.bindLong(16, (long) flag);
                if (entity.getCdTrackPosition() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getCdTrackPosition());
                }

                flag = entity.getHasRead() ? 1 : 0;
                statement.bindLong(18, (long) flag);
                flag = entity.getSendSuccess() ? 1 : 0;
                statement.bindLong(19, (long) flag);
                flag = entity.getBeMyMsgType() ? 1 : 0;
                statement.bindLong(20, (long) flag);
                flag = entity.getShowTime() ? 1 : 0;
                statement.bindLong(21, (long) flag);
                flag = entity.getHasEvaluated() ? 1 : 0;
                statement.bindLong(22, (long) flag);
                if (entity.getEvaluatedResultStr() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, entity.getEvaluatedResultStr());
                }

                // The int vote status is widened to long, because SQLite binds only 64-bit
                // integers.
                statement.bindLong(24, (long) entity.getVoteStatus());
                if (entity.getVotedResultStr() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, entity.getVotedResultStr());
                }

            }
        };
        // The delete adapter is built but not kept.
        new MessageDeleteAdapter(database);
        // Writes every column of the row that matches the entity's key, including the key itself,
        // which is set to its current value.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CustomServiceDbMsg>(database) {
            @Override
            public final String createQuery() {
                // OR ABORT makes a constraint violation throw, and updateMsg then rolls back. A
                // key with no matching row changes nothing and raises no error.
                return "UPDATE OR ABORT `message` SET `localMsgId` = ?,`serverMsgId` = ?,`threadId` = ?,`uid` = ?,`nickname` = ?,`headUrl` = ?,`headFrameUrl` = ?,`toUid` = ?,`toNickname` = ?,`toHeadUrl` = ?,`toHeadFrameUrl` = ?,`msg` = ?,`timestampStr` = ?,`timestampInMillis` = ?,`ndActionStr` = ?,`beVip` = ?,`cdTrackPosition` = ?,`hasRead` = ?,`sendSuccess` = ?,`beMyMsgType` = ?,`showTime` = ?,`hasEvaluated` = ?,`evaluatedResultStr` = ?,`voteStatus` = ?,`votedResultStr` = ? WHERE `localMsgId` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, CustomServiceDbMsg entity) {
                // Positions 1 to 25 must mirror the insert adapter. Adding or reordering a column
                // means changing both adapters, their query text and all three readers together.
                statement.bindLong(1, entity.getLocalMsgId());
                statement.bindLong(2, entity.getServerMsgId());
                if (entity.getThreadId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getThreadId());
                }

                if (entity.getUid() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getUid());
                }

                if (entity.getNickname() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getNickname());
                }

                if (entity.getHeadUrl() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getHeadUrl());
                }

                if (entity.getHeadFrameUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getHeadFrameUrl());
                }

                if (entity.getToUid() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getToUid());
                }

                if (entity.getToNickname() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getToNickname());
                }

                if (entity.getToHeadUrl() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getToHeadUrl());
                }

                if (entity.getToHeadFrameUrl() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getToHeadFrameUrl());
                }

                PullMsgContent content = entity.getMsg();
                // Encoded exactly as on insert, so an updated row decodes the same way as a
                // freshly inserted one.
                String value = new Gson().toJson(content);

                if (value == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value);
                }

                if (entity.getTimestampStr() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getTimestampStr());
                }

                statement.bindLong(14, entity.getTimestampInMillis());
                if (entity.getNdActionStr() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getNdActionStr());
                }

                int flag = entity.getBeVip() ? 1 : 0;
                statement.bindLong(16, (long) flag);
                if (entity.getCdTrackPosition() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getCdTrackPosition());
                }

                flag = entity.getHasRead() ? 1 : 0;
                statement.bindLong(18, (long) flag);
                flag = entity.getSendSuccess() ? 1 : 0;
                statement.bindLong(19, (long) flag);
                flag = entity.getBeMyMsgType() ? 1 : 0;
                statement.bindLong(20, (long) flag);
                flag = entity.getShowTime() ? 1 : 0;
                statement.bindLong(21, (long) flag);
                flag = entity.getHasEvaluated() ? 1 : 0;
                statement.bindLong(22, (long) flag);
                if (entity.getEvaluatedResultStr() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, entity.getEvaluatedResultStr());
                }

                statement.bindLong(24, (long) entity.getVoteStatus());
                if (entity.getVotedResultStr() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, entity.getVotedResultStr());
                }

                // The 26th parameter fills the WHERE clause. Example: an entity with localMsgId 42
                // rewrites only the row keyed 42, and if no such row exists, handle reports 0.
                statement.bindLong(26, entity.getLocalMsgId());
            }
        };
        // Both statements take their SQL from their own classes and are compiled on first acquire.
        this.markReadStatement = new MarkThreadReadStatement(database);
        this.deleteThreadStatement = new DeleteThreadStatement(database);
    }

    /**
     * Inserts all given messages in one transaction and returns their row ids in argument order.
     * If any insert aborts, the exception propagates, endTransaction rolls back every earlier
     * insert of the batch, and no ids are returned. An empty argument list gives an empty array.
     */
    @Override
    public long[] insertMsgs(CustomServiceDbMsg... messages) {
        // Room's guard: it throws if the call comes from inside a suspending transaction, where a
        // blocking call like this one is not allowed.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        long[] ids;
        try {
            // Runs the insert once per entity, reusing one compiled statement. Example: three
            // messages yield a three-element array, whose i-th entry is the row id of the i-th
            // message.
            ids = this.insertAdapter.insertAndReturnIdsArray(messages);
            // Reached only when every insert succeeded. Without it, endTransaction below would
            // roll the whole batch back.
            this.database.setTransactionSuccessful();
        } finally {
            // In the finally block, so that a thrown insert still ends the transaction, as a
            // rollback.
            this.database.endTransaction();
        }

        return ids;
    }

    /**
     * Returns the number of rows whose localMsgId matched the entity: 0 when the message was never
     * stored, so the caller can tell a missed update from a real one.
     */
    @Override
    public int updateMsg(CustomServiceDbMsg message) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        int count;
        try {
            // handle binds the entity and runs the UPDATE, returning the affected-row count from
            // executeUpdateDelete.
            count = this.updateAdapter.handle(message) + 0;
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    /**
     * Deletes every message of one thread and returns how many rows went. A null threadId binds
     * SQL NULL, and `threadId = NULL` is never true, so nothing is deleted and 0 comes back.
     */
    @Override
    public int deleteByThread(String threadId) {
        this.database.assertNotSuspendingTransaction();
        // Acquiring locks the shared compiled statement. The release in the finally block unlocks
        // it; without that release, later calls would compile a new statement every time.
        SupportSQLiteStatement statement = this.deleteThreadStatement.acquire();
        if (threadId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, threadId);
        }

        // Binding happens before the transaction opens. Only the execute call runs inside it.
        this.database.beginTransaction();

        int count;
        try {
            // Returns the number of deleted rows, and an unknown thread gives 0.
            count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after the transaction ends, so the statement is free for the next caller
            // even when the delete throws.
            this.deleteThreadStatement.release(statement);
        }

        return count;
    }

    /**
     * Sets hasRead to 1 on every row of the thread, after which countUnread no longer counts those
     * rows. The number of changed rows is not returned, and a null threadId changes nothing.
     */
    @Override
    public void markRead(String threadId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.markReadStatement.acquire();
        // The constant 1 matches the boolean encoding used by the adapters. It fills the first
        // placeholder, and the thread id fills the second.
        statement.bindLong(1, 1L);
        if (threadId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, threadId);
        }

        this.database.beginTransaction();

        try {
            // The affected-row count is discarded. A thread with no messages completes without
            // error.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Returning the statement here keeps the next markRead call from compiling a new one.
            this.markReadStatement.release(statement);
        }

    }

    /**
     * Returns up to `count` messages of a thread, newest first by timestampInMillis. Example: with
     * 30 stored messages and count 20, the 20 largest timestamps come back in descending order.
     */
    @Override
    public List<CustomServiceDbMsg> queryLatestByThread(String threadId, int count) {
        String _sql = "SELECT * FROM message where threadId =? order by timestampInMillis desc LIMIT ?";
        // The second argument, 2, is the number of placeholders and must match the `?` count in
        // the SQL.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (threadId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, threadId);
        }

        // A count of 0 gives an empty list. In SQLite a negative LIMIT means no limit, so -1
        // returns the whole thread.
        _statement.bindLong(2, (long) count);
        this.database.assertNotSuspendingTransaction();
        // The false flag skips copying the cursor, so the cursor stays open until the finally
        // block and the rows are read straight from it.
        Cursor c = DBUtil.query(this.database, _statement, false, null);

        try {
            // Column positions are looked up once, by name, before the loop. A renamed or missing
            // column makes this throw instead of reading the wrong data.
            int _cursorIndexOfLocalMsgId = CursorUtil.getColumnIndexOrThrow(c, "localMsgId");
            int _cursorIndexOfServerMsgId = CursorUtil.getColumnIndexOrThrow(c, "serverMsgId");
            int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(c, "threadId");
            int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(c, "uid");
            int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(c, "nickname");
            int _cursorIndexOfHeadUrl = CursorUtil.getColumnIndexOrThrow(c, "headUrl");
            int _cursorIndexOfHeadFrameUrl = CursorUtil.getColumnIndexOrThrow(c, "headFrameUrl");
            int _cursorIndexOfToUid = CursorUtil.getColumnIndexOrThrow(c, "toUid");
            int _cursorIndexOfToNickname = CursorUtil.getColumnIndexOrThrow(c, "toNickname");
            int _cursorIndexOfToHeadUrl = CursorUtil.getColumnIndexOrThrow(c, "toHeadUrl");
            int _cursorIndexOfToHeadFrameUrl = CursorUtil.getColumnIndexOrThrow(c, "toHeadFrameUrl");
            int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(c, "msg");
            int _cursorIndexOfTimestampStr = CursorUtil.getColumnIndexOrThrow(c, "timestampStr");
            int _cursorIndexOfTimestampInMillis = CursorUtil.getColumnIndexOrThrow(c, "timestampInMillis");
            int _cursorIndexOfNdActionStr = CursorUtil.getColumnIndexOrThrow(c, "ndActionStr");
            int _cursorIndexOfBeVip = CursorUtil.getColumnIndexOrThrow(c, "beVip");
            int _cursorIndexOfCdTrackPosition = CursorUtil.getColumnIndexOrThrow(c, "cdTrackPosition");
            int _cursorIndexOfHasRead = CursorUtil.getColumnIndexOrThrow(c, "hasRead");
            int _cursorIndexOfSendSuccess = CursorUtil.getColumnIndexOrThrow(c, "sendSuccess");
            int _cursorIndexOfBeMyMsgType = CursorUtil.getColumnIndexOrThrow(c, "beMyMsgType");
            int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(c, "showTime");
            int _cursorIndexOfHasEvaluated = CursorUtil.getColumnIndexOrThrow(c, "hasEvaluated");
            int _cursorIndexOfEvaluatedResultStr = CursorUtil.getColumnIndexOrThrow(c, "evaluatedResultStr");
            int _cursorIndexOfVoteStatus = CursorUtil.getColumnIndexOrThrow(c, "voteStatus");
            int _cursorIndexOfVotedResultStr = CursorUtil.getColumnIndexOrThrow(c, "votedResultStr");
            // The capacity comes from the cursor's row count, so the list never grows during the
            // loop.
            List<CustomServiceDbMsg> _result = new ArrayList<>(c.getCount());

            // Rows are added in cursor order, so the list keeps the query's newest-first order.
            while (c.moveToNext()) {
                CustomServiceDbMsg item = new CustomServiceDbMsg();
                item.setLocalMsgId(c.getLong(_cursorIndexOfLocalMsgId));
                item.setServerMsgId(c.getLong(_cursorIndexOfServerMsgId));
                String tmpThreadId1;
                // Each nullable text column is checked with isNull first, so a SQL NULL reaches
                // the entity as a Java null.
                if (c.isNull(_cursorIndexOfThreadId)) {
                    tmpThreadId1 = null;
                } else {
                    tmpThreadId1 = c.getString(_cursorIndexOfThreadId);
                }

                item.setThreadId(tmpThreadId1);
                String tmpUid;
                if (c.isNull(_cursorIndexOfUid)) {
                    tmpUid = null;
                } else {
                    tmpUid = c.getString(_cursorIndexOfUid);
                }

                item.setUid(tmpUid);
                String tmpNickname;
                if (c.isNull(_cursorIndexOfNickname)) {
                    tmpNickname = null;
                } else {
                    tmpNickname = c.getString(_cursorIndexOfNickname);
                }

                item.setNickname(tmpNickname);
                String tmpHeadUrl;
                if (c.isNull(_cursorIndexOfHeadUrl)) {
                    tmpHeadUrl = null;
                } else {
                    tmpHeadUrl = c.getString(_cursorIndexOfHeadUrl);
                }

                item.setHeadUrl(tmpHeadUrl);
                String tmpHeadFrameUrl;
                if (c.isNull(_cursorIndexOfHeadFrameUrl)) {
                    tmpHeadFrameUrl = null;
                } else {
                    tmpHeadFrameUrl = c.getString(_cursorIndexOfHeadFrameUrl);
                }

                item.setHeadFrameUrl(tmpHeadFrameUrl);
                String tmpToUid;
                if (c.isNull(_cursorIndexOfToUid)) {
                    tmpToUid = null;
                } else {
                    tmpToUid = c.getString(_cursorIndexOfToUid);
                }

                item.setToUid(tmpToUid);
                String tmpToNickname;
                if (c.isNull(_cursorIndexOfToNickname)) {
                    tmpToNickname = null;
                } else {
                    tmpToNickname = c.getString(_cursorIndexOfToNickname);
                }

                item.setToNickname(tmpToNickname);
                String tmpToHeadUrl;
                if (c.isNull(_cursorIndexOfToHeadUrl)) {
                    tmpToHeadUrl = null;
                } else {
                    tmpToHeadUrl = c.getString(_cursorIndexOfToHeadUrl);
                }

                item.setToHeadUrl(tmpToHeadUrl);
                String tmpToHeadFrameUrl;
                if (c.isNull(_cursorIndexOfToHeadFrameUrl)) {
                    tmpToHeadFrameUrl = null;
                } else {
                    tmpToHeadFrameUrl = c.getString(_cursorIndexOfToHeadFrameUrl);
                }

                item.setToHeadFrameUrl(tmpToHeadFrameUrl);
                String value;
                if (c.isNull(_cursorIndexOfMsg)) {
                    value = null;
                } else {
                    value = c.getString(_cursorIndexOfMsg);
                }

                // The stored JSON, or null when the column is NULL, is handed to the converter,
                // which builds the PullMsgContent.
                PullMsgContent tmpMsg = converter.fromJson2(value);
                item.setMsg(tmpMsg);
                String tmpTimestampStr;
                if (c.isNull(_cursorIndexOfTimestampStr)) {
                    tmpTimestampStr = null;
                } else {
                    tmpTimestampStr = c.getString(_cursorIndexOfTimestampStr);
                }

                item.setTimestampStr(tmpTimestampStr);
                item.setTimestampInMillis(c.getLong(_cursorIndexOfTimestampInMillis));
                String tmpNdActionStr;
                if (c.isNull(_cursorIndexOfNdActionStr)) {
                    tmpNdActionStr = null;
                } else {
                    tmpNdActionStr = c.getString(_cursorIndexOfNdActionStr);
                }

                item.setNdActionStr(tmpNdActionStr);
                // Any nonzero integer reads as true, the reverse of the 1/0 encoding used on
                // write.
                item.setBeVip(c.getInt(_cursorIndexOfBeVip) != 0);
                String tmpCdTrackPosition;
                if (c.isNull(_cursorIndexOfCdTrackPosition)) {
                    tmpCdTrackPosition = null;
                } else {
                    tmpCdTrackPosition = c.getString(_cursorIndexOfCdTrackPosition);
                }

                item.setCdTrackPosition(tmpCdTrackPosition);
                item.setHasRead(c.getInt(_cursorIndexOfHasRead) != 0);
                item.setSendSuccess(c.getInt(_cursorIndexOfSendSuccess) != 0);
                item.setBeMyMsgType(c.getInt(_cursorIndexOfBeMyMsgType) != 0);
                item.setShowTime(c.getInt(_cursorIndexOfShowTime) != 0);
                item.setHasEvaluated(c.getInt(_cursorIndexOfHasEvaluated) != 0);
                String tmpEvaluatedResultStr;
                if (c.isNull(_cursorIndexOfEvaluatedResultStr)) {
                    tmpEvaluatedResultStr = null;
                } else {
                    tmpEvaluatedResultStr = c.getString(_cursorIndexOfEvaluatedResultStr);
                }

                item.setEvaluatedResultStr(tmpEvaluatedResultStr);
                item.setVoteStatus(c.getInt(_cursorIndexOfVoteStatus));
                String tmpVotedResultStr = c.isNull(_cursorIndexOfVotedResultStr) ? null :
                        c.getString(_cursorIndexOfVotedResultStr);
                item.setVotedResultStr(tmpVotedResultStr);

                _result.add(item);
            }

            // The returned entities hold only copied values, so they stay valid after the cursor
            // closes.
            return _result;
        } finally {
            // Closing the cursor and releasing the query return the query object to Room's shared
            // pool, so it must not be touched after this point.
            c.close();
            _statement.release();
        }
    }

    // Returns at most the two newest messages of a thread by local id.
    @Override
    public List queryRecentByThread(String threadId) {
        // Orders by localMsgId, not by timestamp, so a row with a higher local id ranks first even
        // when its timestampInMillis is older. This is the reverse of what queryLatestByThread
        // would return for the same pair.
        String _sql = "SELECT * FROM message where threadId =? order by localMsgId desc LIMIT ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (threadId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, threadId);
        }

        // The limit is fixed at 2 but still passed as a bound parameter, so the same SQL text
        // serves any value.
        _statement.bindLong(2, 2L);
        this.database.assertNotSuspendingTransaction();
        Cursor c = DBUtil.query(this.database, _statement, false, null);

        try {
            int _cursorIndexOfLocalMsgId = CursorUtil.getColumnIndexOrThrow(c, "localMsgId");
            int _cursorIndexOfServerMsgId = CursorUtil.getColumnIndexOrThrow(c, "serverMsgId");
            int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(c, "threadId");
            int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(c, "uid");
            int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(c, "nickname");
            int _cursorIndexOfHeadUrl = CursorUtil.getColumnIndexOrThrow(c, "headUrl");
            int _cursorIndexOfHeadFrameUrl = CursorUtil.getColumnIndexOrThrow(c, "headFrameUrl");
            int _cursorIndexOfToUid = CursorUtil.getColumnIndexOrThrow(c, "toUid");
            int _cursorIndexOfToNickname = CursorUtil.getColumnIndexOrThrow(c, "toNickname");
            int _cursorIndexOfToHeadUrl = CursorUtil.getColumnIndexOrThrow(c, "toHeadUrl");
            int _cursorIndexOfToHeadFrameUrl = CursorUtil.getColumnIndexOrThrow(c, "toHeadFrameUrl");
            int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(c, "msg");
            int _cursorIndexOfTimestampStr = CursorUtil.getColumnIndexOrThrow(c, "timestampStr");
            int _cursorIndexOfTimestampInMillis = CursorUtil.getColumnIndexOrThrow(c, "timestampInMillis");
            int _cursorIndexOfNdActionStr = CursorUtil.getColumnIndexOrThrow(c, "ndActionStr");
            int _cursorIndexOfBeVip = CursorUtil.getColumnIndexOrThrow(c, "beVip");
            int _cursorIndexOfCdTrackPosition = CursorUtil.getColumnIndexOrThrow(c, "cdTrackPosition");
            int _cursorIndexOfHasRead = CursorUtil.getColumnIndexOrThrow(c, "hasRead");
            int _cursorIndexOfSendSuccess = CursorUtil.getColumnIndexOrThrow(c, "sendSuccess");
            int _cursorIndexOfBeMyMsgType = CursorUtil.getColumnIndexOrThrow(c, "beMyMsgType");
            int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(c, "showTime");
            int _cursorIndexOfHasEvaluated = CursorUtil.getColumnIndexOrThrow(c, "hasEvaluated");
            int _cursorIndexOfEvaluatedResultStr = CursorUtil.getColumnIndexOrThrow(c, "evaluatedResultStr");
            int _cursorIndexOfVoteStatus = CursorUtil.getColumnIndexOrThrow(c, "voteStatus");
            int _cursorIndexOfVotedResultStr = CursorUtil.getColumnIndexOrThrow(c, "votedResultStr");
            ArrayList _result = new ArrayList(c.getCount());

            // The mapping below matches the other two readers field for field. A column change
            // must be repeated in all three.
            while (c.moveToNext()) {
                CustomServiceDbMsg item = new CustomServiceDbMsg();
                item.setLocalMsgId(c.getLong(_cursorIndexOfLocalMsgId));
                item.setServerMsgId(c.getLong(_cursorIndexOfServerMsgId));
                String tmpThreadId1;
                if (c.isNull(_cursorIndexOfThreadId)) {
                    tmpThreadId1 = null;
                } else {
                    tmpThreadId1 = c.getString(_cursorIndexOfThreadId);
                }

                item.setThreadId(tmpThreadId1);
                String tmpUid;
                if (c.isNull(_cursorIndexOfUid)) {
                    tmpUid = null;
                } else {
                    tmpUid = c.getString(_cursorIndexOfUid);
                }

                item.setUid(tmpUid);
                String tmpNickname;
                if (c.isNull(_cursorIndexOfNickname)) {
                    tmpNickname = null;
                } else {
                    tmpNickname = c.getString(_cursorIndexOfNickname);
                }

                item.setNickname(tmpNickname);
                String tmpHeadUrl;
                if (c.isNull(_cursorIndexOfHeadUrl)) {
                    tmpHeadUrl = null;
                } else {
                    tmpHeadUrl = c.getString(_cursorIndexOfHeadUrl);
                }

                item.setHeadUrl(tmpHeadUrl);
                String tmpHeadFrameUrl;
                if (c.isNull(_cursorIndexOfHeadFrameUrl)) {
                    tmpHeadFrameUrl = null;
                } else {
                    tmpHeadFrameUrl = c.getString(_cursorIndexOfHeadFrameUrl);
                }

                item.setHeadFrameUrl(tmpHeadFrameUrl);
                String tmpToUid;
                if (c.isNull(_cursorIndexOfToUid)) {
                    tmpToUid = null;
                } else {
                    tmpToUid = c.getString(_cursorIndexOfToUid);
                }

                item.setToUid(tmpToUid);
                String tmpToNickname;
                if (c.isNull(_cursorIndexOfToNickname)) {
                    tmpToNickname = null;
                } else {
                    tmpToNickname = c.getString(_cursorIndexOfToNickname);
                }

                item.setToNickname(tmpToNickname);
                String tmpToHeadUrl;
                if (c.isNull(_cursorIndexOfToHeadUrl)) {
                    tmpToHeadUrl = null;
                } else {
                    tmpToHeadUrl = c.getString(_cursorIndexOfToHeadUrl);
                }

                item.setToHeadUrl(tmpToHeadUrl);
                String tmpToHeadFrameUrl;
                if (c.isNull(_cursorIndexOfToHeadFrameUrl)) {
                    tmpToHeadFrameUrl = null;
                } else {
                    tmpToHeadFrameUrl = c.getString(_cursorIndexOfToHeadFrameUrl);
                }

                item.setToHeadFrameUrl(tmpToHeadFrameUrl);
                String value;
                if (c.isNull(_cursorIndexOfMsg)) {
                    value = null;
                } else {
                    value = c.getString(_cursorIndexOfMsg);
                }

                // Decoding uses the same converter as the other readers, so all three agree on the
                // message body.
                PullMsgContent tmpMsg = converter.fromJson2(value);
                item.setMsg(tmpMsg);
                String tmpTimestampStr;
                if (c.isNull(_cursorIndexOfTimestampStr)) {
                    tmpTimestampStr = null;
                } else {
                    tmpTimestampStr = c.getString(_cursorIndexOfTimestampStr);
                }

                item.setTimestampStr(tmpTimestampStr);
                item.setTimestampInMillis(c.getLong(_cursorIndexOfTimestampInMillis));
                String tmpNdActionStr;
                if (c.isNull(_cursorIndexOfNdActionStr)) {
                    tmpNdActionStr = null;
                } else {
                    tmpNdActionStr = c.getString(_cursorIndexOfNdActionStr);
                }

                item.setNdActionStr(tmpNdActionStr);
                item.setBeVip(c.getInt(_cursorIndexOfBeVip) != 0);
                String tmpCdTrackPosition;
                if (c.isNull(_cursorIndexOfCdTrackPosition)) {
                    tmpCdTrackPosition = null;
                } else {
                    tmpCdTrackPosition = c.getString(_cursorIndexOfCdTrackPosition);
                }

                item.setCdTrackPosition(tmpCdTrackPosition);
                item.setHasRead(c.getInt(_cursorIndexOfHasRead) != 0);
                item.setSendSuccess(c.getInt(_cursorIndexOfSendSuccess) != 0);
                item.setBeMyMsgType(c.getInt(_cursorIndexOfBeMyMsgType) != 0);
                item.setShowTime(c.getInt(_cursorIndexOfShowTime) != 0);
                item.setHasEvaluated(c.getInt(_cursorIndexOfHasEvaluated) != 0);
                String tmpEvaluatedResultStr;
                if (c.isNull(_cursorIndexOfEvaluatedResultStr)) {
                    tmpEvaluatedResultStr = null;
                } else {
                    tmpEvaluatedResultStr = c.getString(_cursorIndexOfEvaluatedResultStr);
                }

                item.setEvaluatedResultStr(tmpEvaluatedResultStr);
                item.setVoteStatus(c.getInt(_cursorIndexOfVoteStatus));
                String tmpVotedResultStr = c.isNull(_cursorIndexOfVotedResultStr) ? null :
                        c.getString(_cursorIndexOfVotedResultStr);
                item.setVotedResultStr(tmpVotedResultStr);

                _result.add(item);
            }

            // Holds zero, one or two entities. It is empty when the thread has no rows or the id
            // is null.
            return _result;
        } finally {
            c.close();
            _statement.release();
        }
    }

    /**
     * Returns one message per threadId: the one with the largest timestampInMillis. Rows with a
     * null threadId form a single group of their own.
     */
    @Override
    public List<CustomServiceDbMsg> queryLatestMsgPerThread() {
        // With a single MAX aggregate, SQLite fills the bare `*` columns from the row that holds
        // the maximum. If several rows tie, it uses one of them. The extra MAX column is never
        // read, because the name lookups below ask for `timestampInMillis`, not the aggregate's
        // name.
        String _sql = "SELECT *, MAX(timestampInMillis) FROM message GROUP BY threadId";
        // Zero arguments, because the SQL has no placeholders.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        Cursor c = DBUtil.query(this.database, _statement, false, null);

        try {
            int _cursorIndexOfLocalMsgId = CursorUtil.getColumnIndexOrThrow(c, "localMsgId");
            int _cursorIndexOfServerMsgId = CursorUtil.getColumnIndexOrThrow(c, "serverMsgId");
            int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(c, "threadId");
            int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(c, "uid");
            int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(c, "nickname");
            int _cursorIndexOfHeadUrl = CursorUtil.getColumnIndexOrThrow(c, "headUrl");
            int _cursorIndexOfHeadFrameUrl = CursorUtil.getColumnIndexOrThrow(c, "headFrameUrl");
            int _cursorIndexOfToUid = CursorUtil.getColumnIndexOrThrow(c, "toUid");
            int _cursorIndexOfToNickname = CursorUtil.getColumnIndexOrThrow(c, "toNickname");
            int _cursorIndexOfToHeadUrl = CursorUtil.getColumnIndexOrThrow(c, "toHeadUrl");
            int _cursorIndexOfToHeadFrameUrl = CursorUtil.getColumnIndexOrThrow(c, "toHeadFrameUrl");
            int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(c, "msg");
            int _cursorIndexOfTimestampStr = CursorUtil.getColumnIndexOrThrow(c, "timestampStr");
            int _cursorIndexOfTimestampInMillis = CursorUtil.getColumnIndexOrThrow(c, "timestampInMillis");
            int _cursorIndexOfNdActionStr = CursorUtil.getColumnIndexOrThrow(c, "ndActionStr");
            int _cursorIndexOfBeVip = CursorUtil.getColumnIndexOrThrow(c, "beVip");
            int _cursorIndexOfCdTrackPosition = CursorUtil.getColumnIndexOrThrow(c, "cdTrackPosition");
            int _cursorIndexOfHasRead = CursorUtil.getColumnIndexOrThrow(c, "hasRead");
            int _cursorIndexOfSendSuccess = CursorUtil.getColumnIndexOrThrow(c, "sendSuccess");
            int _cursorIndexOfBeMyMsgType = CursorUtil.getColumnIndexOrThrow(c, "beMyMsgType");
            int _cursorIndexOfShowTime = CursorUtil.getColumnIndexOrThrow(c, "showTime");
            int _cursorIndexOfHasEvaluated = CursorUtil.getColumnIndexOrThrow(c, "hasEvaluated");
            int _cursorIndexOfEvaluatedResultStr = CursorUtil.getColumnIndexOrThrow(c, "evaluatedResultStr");
            int _cursorIndexOfVoteStatus = CursorUtil.getColumnIndexOrThrow(c, "voteStatus");
            int _cursorIndexOfVotedResultStr = CursorUtil.getColumnIndexOrThrow(c, "votedResultStr");
            // Without an ORDER BY, the query fixes no order between threads. Callers that need the
            // threads sorted must sort the list themselves.
            List<CustomServiceDbMsg> _result = new ArrayList<>(c.getCount());

            while (c.moveToNext()) {
                CustomServiceDbMsg item = new CustomServiceDbMsg();
                item.setLocalMsgId(c.getLong(_cursorIndexOfLocalMsgId));
                item.setServerMsgId(c.getLong(_cursorIndexOfServerMsgId));
                String tmpThreadId1;
                if (c.isNull(_cursorIndexOfThreadId)) {
                    tmpThreadId1 = null;
                } else {
                    tmpThreadId1 = c.getString(_cursorIndexOfThreadId);
                }

                item.setThreadId(tmpThreadId1);
                String tmpUid;
                if (c.isNull(_cursorIndexOfUid)) {
                    tmpUid = null;
                } else {
                    tmpUid = c.getString(_cursorIndexOfUid);
                }

                item.setUid(tmpUid);
                String tmpNickname;
                if (c.isNull(_cursorIndexOfNickname)) {
                    tmpNickname = null;
                } else {
                    tmpNickname = c.getString(_cursorIndexOfNickname);
                }

                item.setNickname(tmpNickname);
                String tmpHeadUrl;
                if (c.isNull(_cursorIndexOfHeadUrl)) {
                    tmpHeadUrl = null;
                } else {
                    tmpHeadUrl = c.getString(_cursorIndexOfHeadUrl);
                }

                item.setHeadUrl(tmpHeadUrl);
                String tmpHeadFrameUrl;
                if (c.isNull(_cursorIndexOfHeadFrameUrl)) {
                    tmpHeadFrameUrl = null;
                } else {
                    tmpHeadFrameUrl = c.getString(_cursorIndexOfHeadFrameUrl);
                }

                item.setHeadFrameUrl(tmpHeadFrameUrl);
                String tmpToUid;
                if (c.isNull(_cursorIndexOfToUid)) {
                    tmpToUid = null;
                } else {
                    tmpToUid = c.getString(_cursorIndexOfToUid);
                }

                item.setToUid(tmpToUid);
                String tmpToNickname;
                if (c.isNull(_cursorIndexOfToNickname)) {
                    tmpToNickname = null;
                } else {
                    tmpToNickname = c.getString(_cursorIndexOfToNickname);
                }

                item.setToNickname(tmpToNickname);
                String tmpToHeadUrl;
                if (c.isNull(_cursorIndexOfToHeadUrl)) {
                    tmpToHeadUrl = null;
                } else {
                    tmpToHeadUrl = c.getString(_cursorIndexOfToHeadUrl);
                }

                item.setToHeadUrl(tmpToHeadUrl);
                String tmpToHeadFrameUrl;
                if (c.isNull(_cursorIndexOfToHeadFrameUrl)) {
                    tmpToHeadFrameUrl = null;
                } else {
                    tmpToHeadFrameUrl = c.getString(_cursorIndexOfToHeadFrameUrl);
                }

                item.setToHeadFrameUrl(tmpToHeadFrameUrl);
                String value;
                if (c.isNull(_cursorIndexOfMsg)) {
                    value = null;
                } else {
                    value = c.getString(_cursorIndexOfMsg);
                }

                PullMsgContent tmpMsg = converter.fromJson2(value);
                item.setMsg(tmpMsg);
                String tmpTimestampStr;
                if (c.isNull(_cursorIndexOfTimestampStr)) {
                    tmpTimestampStr = null;
                } else {
                    tmpTimestampStr = c.getString(_cursorIndexOfTimestampStr);
                }

                item.setTimestampStr(tmpTimestampStr);
                // This is the winning row's own timestamp, so it equals the group's maximum.
                item.setTimestampInMillis(c.getLong(_cursorIndexOfTimestampInMillis));
                String tmpNdActionStr;
                if (c.isNull(_cursorIndexOfNdActionStr)) {
                    tmpNdActionStr = null;
                } else {
                    tmpNdActionStr = c.getString(_cursorIndexOfNdActionStr);
                }

                item.setNdActionStr(tmpNdActionStr);
                item.setBeVip(c.getInt(_cursorIndexOfBeVip) != 0);
                String tmpCdTrackPosition;
                if (c.isNull(_cursorIndexOfCdTrackPosition)) {
                    tmpCdTrackPosition = null;
                } else {
                    tmpCdTrackPosition = c.getString(_cursorIndexOfCdTrackPosition);
                }

                item.setCdTrackPosition(tmpCdTrackPosition);
                item.setHasRead(c.getInt(_cursorIndexOfHasRead) != 0);
                item.setSendSuccess(c.getInt(_cursorIndexOfSendSuccess) != 0);
                item.setBeMyMsgType(c.getInt(_cursorIndexOfBeMyMsgType) != 0);
                item.setShowTime(c.getInt(_cursorIndexOfShowTime) != 0);
                item.setHasEvaluated(c.getInt(_cursorIndexOfHasEvaluated) != 0);
                String tmpEvaluatedResultStr;
                if (c.isNull(_cursorIndexOfEvaluatedResultStr)) {
                    tmpEvaluatedResultStr = null;
                } else {
                    tmpEvaluatedResultStr = c.getString(_cursorIndexOfEvaluatedResultStr);
                }

                item.setEvaluatedResultStr(tmpEvaluatedResultStr);
                item.setVoteStatus(c.getInt(_cursorIndexOfVoteStatus));
                String tmpVotedResultStr = c.isNull(_cursorIndexOfVotedResultStr) ? null :
                        c.getString(_cursorIndexOfVotedResultStr);
                item.setVotedResultStr(tmpVotedResultStr);

                _result.add(item);
            }

            // Holds one entity per distinct thread, and is empty when the table is empty.
            return _result;
        } finally {
            c.close();
            _statement.release();
        }
    }

    /**
     * Counts unread messages across all threads, not per thread.
     */
    @Override
    public int countUnread() {
        // Only a stored 0 counts as unread. Rows marked with any other value, such as the 1
        // written by markRead, are excluded.
        String _sql = "select count(*) from message where hasRead = 0";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        Cursor c = DBUtil.query(this.database, _statement, false, null);

        try {
            int _result;
            // count(*) always yields exactly one row, so the first row holds the total. The 0
            // fallback covers a cursor that returns no row.
            if (c.moveToFirst()) {
                _result = c.getInt(0);
            } else {
                _result = 0;
            }

            return _result;
        } finally {
            // Closed and released in the finally block, so a failed read still returns the query
            // to the pool.
            c.close();
            _statement.release();
        }
    }
}
