/*
 * Holds the reusable update that sets hasRead to the first bound value on every row of the thread
 * bound second.
 */
package com.tormelin.component.customservice.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class MarkThreadReadStatement extends SharedSQLiteStatement {
    public MarkThreadReadStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "update message set hasRead =? where threadId =?";
    }
}
