/*
 * Stub database helpers: hasCookies answers false for any database without inspecting it, and
 * execute rejects every call by throwing UnsupportedOperationException.
 */
package database;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DatabaseCompat {

    public static boolean hasCookies(SupportSQLiteDatabase database) {
        return false;
    }

    public static void execute(SupportSQLiteDatabase database, @NonNull String sql,
            @SuppressLint("ArrayReturn") @Nullable Object[] bindArgs) {
        throw new UnsupportedOperationException();
    }
}
