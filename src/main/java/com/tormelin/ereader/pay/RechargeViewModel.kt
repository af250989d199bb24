/*
 * Holds the recharge screen's state for the activity and its pages. loadData fires three
 * independent launchOnIO jobs. Each job converts its RequestResult to a Result2 and posts it into
 * its own LiveData, so the pages fill in whatever order the server answers.
 */
package com.tormelin.ereader.pay

import androidx.lifecycle.MutableLiveData
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.architecture.SingleLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.pay.base.PayApiService
import com.tormelin.ereader.pay.base.PayConstants
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.pay.base.model.RechargeCoinItemListPage
import com.tormelin.ereader.pay.base.model.RechargeSignCardItemListPage
import com.tormelin.ereader.pay.base.model.RechargeVipsCardItemListPage

/**
 * The recharge screen's data: the coin items, the sign-card items and the VIP cards, one result per page, and the
 * item the user tapped to buy (handed on to the pay flow with referer, from and bookId).
 */
class RechargeViewModel : BaseViewModel() {
    var referer = ""
    var from = ""
    var bookId = ""

    val coinPageResult = MutableLiveData<Result2<RechargeCoinItemListPage>>()
    val signCardPageResult = MutableLiveData<Result2<RechargeSignCardItemListPage>>()
    val vipsCardPageResult = MutableLiveData<Result2<RechargeVipsCardItemListPage>>()

    /** The item tapped on any page, to be paid for. */
    val payRequest = SingleLiveData<PayRequestItem>()

    /**
     * Created on first use, so the API service is looked up only once loadData runs.
     */
    private val service by lazy { CDHttpRequest.getApiService(PayApiService::class.java) }

    fun loadData() {
        launchOnIO {
            // postValue is used because the result arrives from the background job; a failing page
            // does not hold back the others.
            coinPageResult.postValue(toResult(ReaderHttpRequest.httpExecute {
                // The coin list is the only request with parameters: the merchandise id, the paymt
                // value and the item config version from PayConstants.
                service.getCoinList(CDHttpRequest.createRequestBody(hashMapOf(
                    "productId" to PayConstants.MERCHANDISE_ID.toString(), "paymt" to "4",
                    "configVer" to PayConstants.RECHARGE_ITEM_CONFIG_VERSION.toString())))
            }))
        }
        launchOnIO {
            signCardPageResult.postValue(toResult(ReaderHttpRequest.httpExecute {
                service.getSignCardList(CDHttpRequest.createRequestBody())
            }))
        }
        launchOnIO {
            vipsCardPageResult.postValue(toResult(ReaderHttpRequest.httpExecute {
                service.getVipsCardList(CDHttpRequest.createRequestBody())
            }))
        }
    }

    /**
     * A success keeps its value even when it is null, which the pages treat as nothing to show.
     */
    private fun <T> toResult(result: RequestResult<out T>): Result2<T> = when (result) {
        is RequestResult.Success -> Result2.Success(result.value)
        is RequestResult.Error -> Result2.Failure(result.exception)
    }
}
