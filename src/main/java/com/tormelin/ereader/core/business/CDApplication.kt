/*
 * Keeps process-wide contexts in companion fields that a subclass fills through ensureContext. The
 * application serves as its own ViewModelStoreOwner, so appViewModelProvider hands out models that
 * live as long as the Application object.
 */
package com.tormelin.ereader.core.business

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The application base: holds the process-wide contexts and an app-scoped ViewModel store.
 */
open class CDApplication : Application(), ViewModelStoreOwner {

    private val appViewModelStore = ViewModelStore()

    /**
     * Built on first use. AndroidViewModelFactory lets AndroidViewModel subclasses receive this
     * application.
     */
    val appViewModelProvider: ViewModelProvider by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this))
    }

    override fun getViewModelStore(): ViewModelStore = appViewModelStore

    // Set from attachBaseContext, before anything reads preferences through CONTEXT.
    protected fun ensureContext(base: Context) {
        CONTEXT = base
        RESOURCE_CONTEXT = base
        INSTANCE = this
    }

    companion object {
        /**
         * Reading any of these before ensureContext runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var CONTEXT: Context
        // The language-wrapped context for strings read outside activities.
        lateinit var RESOURCE_CONTEXT: Context
        lateinit var INSTANCE: CDApplication

        fun getContext(): Context = CONTEXT

        fun getInstance(): CDApplication = INSTANCE
    }
}
