/*
 * Supplies one shared transformer that makes an Observable subscribe on the IO scheduler and
 * deliver its results on the Android main thread.
 */
package com.tormelin.ereader.core.component.util

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SchedulerTransformers {
    fun <T> ioMainTransformer(): ObservableTransformer<T, T> {
        // One instance serves every T: the unchecked cast holds because apply only changes threads
        // and never touches items.
        @Suppress("UNCHECKED_CAST")
        return IoMainTransformer
                as ObservableTransformer<T, T>
    }

    private object IoMainTransformer : ObservableTransformer<Any, Any> {
        override fun apply(upstream: Observable<Any>): Observable<Any> {
            return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
