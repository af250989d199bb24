/*
 * Holds one payment category's display fields and the PayConfigChannel list shown under it; every
 * property has a default.
 */
package com.tormelin.ereader.pay.base.impl

import java.util.ArrayList

data class PayConfigCategory(
    var code: Int = 1,
    var name: String = "",
    var viewType: Int = 1,
    var subTitle: String = "",
    var channelList: ArrayList<PayConfigChannel> = ArrayList()
)
