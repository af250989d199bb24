/*
 * Deletes one message row by localMsgId. The bind step fills the single placeholder with the
 * entity's id only, so the entity's other fields play no part in matching.
 */
package com.tormelin.component.customservice.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class MessageDeleteAdapter extends EntityDeletionOrUpdateAdapter<CustomServiceDbMsg> {
    @Override
    public final String createQuery() {
        return "DELETE FROM `message` WHERE `localMsgId` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, CustomServiceDbMsg entity) {
        statement.bindLong(1, entity.getLocalMsgId());
    }

    public MessageDeleteAdapter(RoomDatabase database) {
        super(database);
    }
}
