/*
 * Base fragment that gives subclasses a SharedViewModel taken from the provider held by
 * CDApplication.INSTANCE rather than from its own store.
 */
package com.tormelin.ereader.base

import androidx.lifecycle.ViewModelProvider
import com.tormelin.ereader.core.base.BaseFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.viewmodel.SharedViewModel

abstract class BaseBusFragment: BaseFragment() {

    /**
     * Lazy, so the provider is first read when a subclass touches this field.
     */
    protected val mSharedViewModel: SharedViewModel by lazy {
        getViewModelProvider().get(SharedViewModel::class.java)
    }

    fun getViewModelProvider(): ViewModelProvider = CDApplication.INSTANCE.appViewModelProvider

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
