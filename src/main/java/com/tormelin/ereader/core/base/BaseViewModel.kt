/*
 * Gives subclasses one call that starts a block on the IO dispatcher within viewModelScope. The
 * returned Job lets the caller cancel or join that work early.
 */
package com.tormelin.ereader.core.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * ViewModel whose background work runs in viewModelScope, so it is cancelled when the model is
 * cleared.
 */
open class BaseViewModel : ViewModel() {

    fun launchOnIO(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.IO, block = block)
}
