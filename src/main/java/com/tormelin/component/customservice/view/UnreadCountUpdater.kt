package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService

class UnreadCountUpdater(
    private val threadId: String,
    private val owner: MessageListViewModel,
    private val count: Int
) {
    fun update() {
        if (CDCustomService.dbDao.countByThreadId(threadId) > 0) {
            owner.unreadCountLiveData.postValue(count)
        }
    }
}
