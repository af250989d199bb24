package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.RequestResult
import com.tormelin.component.customservice.repository.VoteCustomServiceReply
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VoteLambda(private val msg: CustomServiceDbMsg, private val voteUp: Boolean, private val viewModel: CustomServiceChatViewModel) {
    suspend fun invoke() {
        val rst = CDCustomService.customServiceRepository.execute(VoteCustomServiceReply(CDCustomService.customServiceRepository, msg.msg.replyId, voteUp))
        if (rst is RequestResult.Success) {
            // 点赞或踩成功
            msg.voteStatus = if (voteUp) 1 else -1
            CDCustomService.dbDao.updateMessage(msg)
            viewModel.messages.postValue(viewModel.messages.value)
            withContext(Dispatchers.Main) {
                VoteToastLambda(voteUp).invoke()
            }
        }
    }
}
