/*
 * Groups payment channels under one category; every property is var, so any field can change after
 * construction.
 */
package com.tormelin.ereader.pay.base.model

import java.util.ArrayList

data class PayConfigCategory(
    var code: Int = 1,
    var name: String = "",
    var viewType : Int = 1,
    var subTitle : String = "",
    var channelList: ArrayList<PayConfigChannel> = arrayListOf()
)
