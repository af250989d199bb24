package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService

class UpdateUnreadLambda(private val viewModel: CustomServiceChatViewModel) {
    suspend fun invoke() {
            CDCustomService.dbDao.markAsRead(viewModel.peerUser.userId)
        val unread = CDCustomService.dbDao.getUnreadCount()
        CDCustomService.onCustomServiceListener?.onUnreadMessage(unread)
    }
}
