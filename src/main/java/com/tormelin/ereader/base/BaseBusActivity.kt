/*
 * Base activity that opts out of AutoSize screen adaptation through CancelAdapt and gives
 * subclasses a SharedViewModel taken from the provider held by CDApplication.INSTANCE.
 */
package com.tormelin.ereader.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.viewmodel.SharedViewModel
import me.jessyan.autosize.internal.CancelAdapt

abstract class BaseBusActivity: BaseActivity(), CancelAdapt {

    /**
     * Lazy, so the provider is first read when a subclass touches this field, not during
     * construction.
     */
    protected val mSharedViewModel: SharedViewModel by lazy {
        getViewModelProvider().get(SharedViewModel::class.java)
    }

    fun getViewModelProvider(): ViewModelProvider = CDApplication.INSTANCE.appViewModelProvider

    override fun afterSuperOnCreate(savedInstanceState: Bundle?) {
        super.afterSuperOnCreate(savedInstanceState)
        // Runs only after the parent hook has finished.
        PushManager.umengPushOnAppStart()
    }
}
