package com.tormelin.component.customservice.view

import android.widget.Toast
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.model.RequestResult
import com.tormelin.component.customservice.repository.CloseChatCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Closes the chat, then on success releases the sending state and pulls messages; on failure only
 * a non-blank error message is shown.
 */
suspend fun messagePullCoroutine(viewModel: CustomServiceChatViewModel) {
    val service = CDCustomService.customServiceRepository
    when(val result = service.execute(CloseChatCall(service))) {
        is RequestResult.Success<Any?> -> {
            viewModel.sendingState.postValue(false)
            CDCustomService.pullMessage()
        }
        is RequestResult.Error -> {
            result.exception?.message?.let {
                if (it.isNotBlank()) {
                    // Toast must be shown on the main thread, while this coroutine may run
                    // elsewhere.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(CDComponent.context, it, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
