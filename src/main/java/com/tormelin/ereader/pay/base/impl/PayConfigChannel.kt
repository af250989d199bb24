/*
 * Describes one payment channel; payType and payId default to -1 and amountLimit to 0.
 */
package com.tormelin.ereader.pay.base.impl

data class PayConfigChannel(
    var name: String = "",
    var descript: String = "",
    var payType: Int = -1,
    var payId: Int = -1,
    var viewType: Int = 1,
    var weixinItems: String = "",
    var amountLimit: Int = 0
)
