package com.tormelin.ereader.util

/**
 * @param actionName 不带参数的action返回命令名字
 * @param actionParams URL后端参数
 * @param parsedActionParamsMap 转换成Map格式的Key,value
 * @param cdTrackPosition 埋点位置
 */
data class NDAction(
    val actionName: String,
    val actionParams: String,
    val parsedActionParamsMap: HashMap<String, String>,
    val cdTrackPosition: String
)
