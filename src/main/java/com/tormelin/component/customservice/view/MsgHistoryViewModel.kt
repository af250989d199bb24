/*
 * Keeps lazily created LiveData holders for the message history and a pending count. loadMessages
 * asks the DAO for the latest message of each thread in a coroutine, reverses that order, and
 * posts the result to observers.
 */
package com.tormelin.component.customservice.view

import androidx.lifecycle.MutableLiveData
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg

class MsgHistoryViewModel : CoroutineViewModel() {

    /**
     * The LiveData is only created when messagesLiveData is first read, and the same instance is
     * returned on every later read.
     */
    private val messagesLazy = lazy { MutableLiveData<ArrayList<CustomServiceDbMsg>>() }
    val messagesLiveData
        get() = messagesLazy.value

    val pendingLazy = lazy { MutableLiveData<Int>() }
    val pendingLiveData get() = pendingLazy.value

    fun loadMessages() {
        launchInScope {
            // The reversed list is copied into
            // a new ArrayList before posting.
            val history = CDCustomService.dbDao.queryLatestMsgPerThread().reversed()
            // postValue can be called from a background thread and delivers the list to observers
            // on the main thread.
            messagesLiveData.postValue(ArrayList(history))
        }
    }
}
