/*
 * Groups a server pay code with its pay request and payment type info for a reader page pay hint.
 */
package com.tormelin.ereader.readerengine.model

import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.pay.base.model.PaymentTypeInfo

data class ReadPagePayHintPayRequestItem(
    val payCodeServer: Int,
    val payRequestItem: PayRequestItem,
    val paymentTypeInfo: PaymentTypeInfo,
)
