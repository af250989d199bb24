/*
 * Gives view models a helper that runs suspend blocks on the IO dispatcher inside viewModelScope,
 * so the blocks are cancelled when the view model is cleared.
 */
package com.tormelin.component.customservice.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class CoroutineViewModel : ViewModel() {
    fun launchInScope(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            block()
        }
    }
}
