/*
 * Loads the bookstore's server tab list on a background coroutine and posts it through LiveData.
 * Every call posts a list: the tabs on success, or an empty list on failure, on a null value, or
 * when there are no tabs.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData

import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreServerTab
import com.tormelin.ereader.repository.BookstoreRepository

class BookstoreViewModel : BaseViewModel() {

    private val repository: BookstoreRepository by lazy {
        BookstoreRepository()
    }
    val serverTabListResultObservable: MutableLiveData<ArrayList<BookstoreServerTab>> by lazy { MutableLiveData() }

    fun loadServerTabList() {
        launchOnIO {
            val tabList = ArrayList<BookstoreServerTab>()
            val result = repository.getServerTabList()
            when (result) {
                is RequestResult.Success -> {
                    // The non-null assertions below run only after this null-or-empty check
                    // passes.
                    if (!result.value?.tabList.isNullOrEmpty()) {
                        tabList.addAll(result.value!!.tabList!!)
                    }
                }
                else -> {}
            }
            serverTabListResultObservable.postValue(tabList)
        }
    }
}
