package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.RequestResult
import com.tormelin.component.customservice.model.WelcomeMsg
import com.tormelin.component.customservice.repository.FetchCustomServiceQuestions

/**
 * Adds a welcome message from the peer when no agent is on service and the welcome word is not
 * blank.
 */
suspend fun welcomeMsgLoadCoroutine(viewModel: CustomServiceChatViewModel) {
    val service = CDCustomService.customServiceRepository
    when(val result = service.execute(FetchCustomServiceQuestions(service))) {
        is RequestResult.Success<WelcomeMsg?> -> {
            val value = result.value
            if (value != null) {
                viewModel.sendingState.postValue(value.isOnCustomerService)
                // While an agent is on service the word is ignored, so no welcome message is
                // added.
                val msgStr = if (value.isOnCustomerService) "" else value.word
                if (msgStr.isNullOrBlank()) {
                    return
                }

                // The message is sent by the peer to the self user, already read and sent, with
                // server message id 0.
                val msg = CustomServiceDbMsg().apply {
                    threadId = viewModel.peerUser.userId
                    uid = viewModel.peerUser.userId
                    nickname = viewModel.peerUser.nickname
                    headUrl = viewModel.peerUser.headUrl
                    headFrameUrl = viewModel.peerUser.headFrameUrl
                    toUid = viewModel.selfUser.userId
                    toNickname = viewModel.selfUser.nickname
                    toHeadUrl = viewModel.selfUser.headUrl
                    toHeadFrameUrl = viewModel.selfUser.headFrameUrl
                    hasRead = true
                    beMyMsgType = false
                    sendSuccess = true
                    showTime = true
                    timestampStr = value.serverTimestamp
                    timestampInMillis = value.timestampInMillis
                    serverMsgId = 0
                }
                val historicalMessages = viewModel.messages.value ?: ArrayList()
                // The welcome message is only added when the latest message has expired
                if (historicalMessages.isNotEmpty()) {
                    // Compares the last history message's time with the server time of the welcome
                    // message.
                    val expired = viewModel.isExpired(historicalMessages[historicalMessages.size - 1].timestampInMillis, msg.timestampInMillis)
                    if (!expired) {
                        return
                    }
                }
                msg.msg.title = msgStr
                // Type 100 marks this message as the welcome text held in the title.
                msg.msg.msgType = 100
                // Stored first, then added to the in-memory list shown on screen.
                viewModel.insertMsgs(msg)
                viewModel.addToMessages(msg)

            }
        }
        is RequestResult.Error -> {}
    }
}
