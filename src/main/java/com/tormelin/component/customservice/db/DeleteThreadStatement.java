/*
 * Holds the reusable delete that removes every message row whose threadId equals its one bound
 * value.
 */
package com.tormelin.component.customservice.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteThreadStatement extends SharedSQLiteStatement {
    public DeleteThreadStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete FROM message where threadId =?";
    }
}
