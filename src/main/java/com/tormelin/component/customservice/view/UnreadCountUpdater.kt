/*
 * Deletes a thread's stored messages and posts the given count to the owner's pendingLiveData only
 * if at least one row was removed.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService

class UnreadCountUpdater(
    private val threadId: String,
    private val owner: MsgHistoryViewModel,
    private val count: Int
) {
    fun update() {
        if (CDCustomService.dbDao.deleteByThread(threadId) > 0) {
            owner.pendingLiveData.postValue(count)
        }
    }
}
