package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.db.CustomServiceDbMsg

class InsertMessageLambda(private val viewModel: CustomServiceChatViewModel, private val msg: CustomServiceDbMsg) {
    suspend fun invoke() {
        CustomServiceChatViewModel.saveMsgLocked(viewModel, msg)
    }
}
