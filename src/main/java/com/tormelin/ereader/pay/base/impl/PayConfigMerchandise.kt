/*
 * Pay settings for one merchandise; id and name default to PaySdkConfig values read at each
 * construction.
 */
package com.tormelin.ereader.pay.base.impl

import com.tormelin.ereader.pay.base.PaySdkConfig
import java.util.ArrayList

/**
 * copy() keeps the same categoryList instance, so edits show in both objects.
 */
data class PayConfigMerchandise(
    var id: Long = PaySdkConfig.merchandiseId,
    var name: String = PaySdkConfig.merchandiseName,
    var rate: Int = 100,
    val categoryList: ArrayList<PayConfigCategory> = ArrayList(),
)
