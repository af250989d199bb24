package com.tormelin.component.customservice.view

import android.widget.Toast
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.RequestResult
import com.tormelin.component.customservice.repository.EvaluateChatCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Submits a star rating for one message; on success the message is marked evaluated and persisted;
 * errors with a blank or missing message show nothing.
 */
suspend fun evaluateSubmitCoroutine(
    msg: CustomServiceDbMsg,
    star: Int, evaluate: String?, tips: String, evaluateResult: String,
    viewModel: CustomServiceChatViewModel
) {
    val service = CDCustomService.customServiceRepository
    val call = EvaluateChatCall(service, msg.timestampStr, tips, evaluate, star)
    when(val result = service.execute(call)) {
        is RequestResult.Success<Boolean> -> {
            // Local state is changed only after the server accepts the rating, so a failed call
            // leaves the message rateable.
            msg.hasEvaluated = true
            msg.evaluatedResultStr = CDComponent.context
                .getString(R.string.cdc_cs_evaluate_result, evaluateResult)
            CDCustomService.dbDao.update(msg)
            // Re-posting the same list object notifies observers so the evaluated message is
            // redrawn.
            viewModel.messages.postValue(viewModel.messages.value)
        }
        is RequestResult.Error -> {
            result.exception?.message?.let {
                if (it.isNotBlank()) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(CDComponent.context, it, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
