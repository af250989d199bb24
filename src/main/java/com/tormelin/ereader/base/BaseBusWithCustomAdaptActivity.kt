/*
 * Base activity that keeps AutoSize screen adaptation but with sizes chosen per screen, and
 * otherwise matches BaseBusActivity: a lazily created SharedViewModel from the application's
 * provider and a push start call after creation.
 */
package com.tormelin.ereader.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.viewmodel.SharedViewModel
import me.jessyan.autosize.internal.CustomAdapt

/**
 * Subclasses must implement CustomAdapt's isBaseOnWidth and getSizeInDp, because this abstract
 * class leaves them unimplemented.
 */
abstract class BaseBusWithCustomAdaptActivity: BaseActivity(), CustomAdapt {

    protected val mSharedViewModel: SharedViewModel by lazy {
        getViewModelProvider().get(SharedViewModel::class.java)
    }

    fun getViewModelProvider(): ViewModelProvider = CDApplication.INSTANCE.appViewModelProvider

    override fun afterSuperOnCreate(savedInstanceState: Bundle?) {
        super.afterSuperOnCreate(savedInstanceState)
        PushManager.umengPushOnAppStart()
    }
}
