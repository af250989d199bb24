/*
 * Carries one page request across the bridge and is reused as its reply, which is turned back into
 * JSON once respData is set and params are cleared.
 */
package com.tormelin.ereader.web.jsmodels

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * One request of a page through CDJsInterface (`cdbridge.request(methodName, json)`): the page's request id, its
 * params as a JSON string, and the data answered to it (sent back through the page's nativeOnResponse).
 */
data class CDJsInterfaceParamsData(
    @SerializedName("requestId")
    var requestId: String? = null,
    @SerializedName("params")
    var params: String? = null,
    @SerializedName("respData")
    var respData: Any? = null
) {
    /** The answer carries the request id and the data, not the request's params. */
    fun clearParams() {
        params = null
    }

    /**
     * A new Gson is made per call; by default Gson leaves null fields, such as the cleared params,
     * out of the JSON.
     */
    fun toJsonStr(): String = Gson().toJson(this)
}
