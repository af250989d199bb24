package com.tormelin.ereader.model

/**
 * 充值结果
 */
data class LocalRechargeResult (
    val extraParam: String = "",
)
