package com.tormelin.component.customservice.view

import androidx.lifecycle.MutableLiveData
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg

class MsgHistoryViewModel : CoroutineViewModel() {

    private val messagesLazy = lazy { MutableLiveData<List<CustomServiceDbMsg>>() }
    val messages
        get() = messagesLazy.value

    val pendingLazy = lazy { MutableLiveData<Any>() }

    fun loadMessages() {
        launchInScope {
            // A null result from the DAO counts as empty history; the reversed list is copied into
            // a new ArrayList before posting.
            val history = (CDCustomService.dbDao.getAll() ?: mutableListOf()).reversed()
            messages.postValue(ArrayList(history))
        }
    }
}
