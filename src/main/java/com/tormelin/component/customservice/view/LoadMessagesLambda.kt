package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService
import java.util.ArrayList

class LoadMessagesLambda(private val loadOlder: Boolean, private val viewModel: CustomServiceChatViewModel) {
    suspend fun invoke() {
        if (loadOlder) {
            viewModel.pageSize += 20
        }
        var list = CDCustomService.dbDao.getRecentMessages(
            viewModel.peerUser.userId,
            viewModel.pageSize
        ).let {
            if (it.isNotEmpty()) {
                val message = it.reversed()
                message[0].showTime = true
                val dbMsg = message[message.size - 1]
                if (dbMsg.msg.msgType == 103) {
                    viewModel.sendingState.postValue(true)
                } else if (dbMsg.msg.msgType == 104) {
                    viewModel.sendingState.postValue(false)
                }
                message
            } else {
                it
            }
        }
        if (loadOlder) {
            viewModel.errorState.postValue(ArrayList(list))
        } else {
            viewModel.messages.postValue(ArrayList(list))
        }
    }
}
