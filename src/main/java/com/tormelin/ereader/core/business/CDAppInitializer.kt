/*
 * Uses a ContentProvider's onCreate, which Android runs while the application starts, as a hook to
 * capture the Application and register process-wide observers. It stores the Application in a
 * shared lateinit field. Only in the main process does it then attach the process lifecycle
 * observer and the activity-counting callbacks. All data operations are stubs that return null or
 * zero.
 */
package com.tormelin.ereader.core.business

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import androidx.lifecycle.ProcessLifecycleOwner

import com.tormelin.ereader.core.component.util.AppInfoUtils

class CDAppInitializer : ContentProvider() {

    companion object {
        /**
         * Assigned in onCreate before the process check, so it is set in every process; reading it
         * before onCreate runs throws UninitializedPropertyAccessException.
         */
        lateinit var app: Application
    }

    override fun onCreate(): Boolean {
        app = context!!.applicationContext as Application
        // Secondary processes return here and so get no lifecycle tracking.
        if (!AppInfoUtils.isMainProcess(app)) return true

        with(ProcessLifecycleOwner.get()) {
            lifecycle.addObserver(CDAppProcessLifecycleObserver())
        }
        app.registerActivityLifecycleCallbacks(CDActivityLifecycleCallbacks())
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }
}
