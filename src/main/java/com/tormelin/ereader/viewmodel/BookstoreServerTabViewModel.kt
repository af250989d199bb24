/*
 * Fetches one bookstore tab's book list on a background coroutine and hands it to observers
 * through LiveData. loadBookList times the repository call and reports that timing only once per
 * ViewModel, guarded by loaded. A RequestResult.Success becomes Result2.Success and a
 * RequestResult.Error becomes Result2.Failure; any other result posts nothing.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData

import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookstoreServerTabBookListPage
import com.tormelin.ereader.repository.BookstoreRepository

class BookstoreServerTabViewModel : BaseViewModel() {

    private val repository: BookstoreRepository by lazy {
        BookstoreRepository()
    }
    val bookListObservable by lazy { MutableLiveData<Result2<BookstoreServerTabBookListPage?>>() }

    // Load timing is reported only for the first completed request.
    var loaded: Boolean = false

    fun loadBookList(id: Int) {
        launchOnIO {
            // The start time is taken before the request, so the reported duration covers only the
            // repository call.
            val timeStart = System.currentTimeMillis()
            val result = repository.getServerTabBookList(id)
            if (!loaded) {
                loaded = true
                SensorsDataHelper.reportPageDataLoadTiming(
                    30000013L,
                    System.currentTimeMillis() - timeStart
                )
            }

            when (result) {
                is RequestResult.Success -> {
                    // postValue hands the value to the main thread, so it can be called from
                    // inside this coroutine.
                    bookListObservable.postValue(Result2.Success(result.value))
                }

                is RequestResult.Error -> {
                    bookListObservable.postValue(Result2.Failure(result.exception))
                }
                else -> {}
            }
        }
    }
}
