/*
 * Retrofit interface for the feedback endpoints, with POST imported under the name ApiPath: every
 * method is a suspending POST whose body the caller builds, and whose path begins with "c" plus
 * the core version. Each method returns the response wrapper, typed where a payload is read and
 * starred where none is. CustomServiceRepository creates the implementation, and call classes such
 * as CloseChatCall and EvaluateChatCall invoke it.
 */
package com.tormelin.component.customservice.repository

import retrofit2.http.POST as ApiPath
import retrofit2.http.Body
import retrofit2.http.Path

import com.tormelin.component.customservice.model.PullMsgListPage
import com.tormelin.component.customservice.model.QuickHelpListPage
import com.tormelin.component.customservice.model.SendMsgResult
import com.tormelin.component.customservice.model.WelcomeMsg
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation

import okhttp3.RequestBody

interface CustomServiceApi {

    /**
     * The payload type is nullable, so a successful send may still arrive without a timestamp.
     */
    @ApiPath("c{coreVer}/v1/feedback/sendMsg")
    @CDResponseAnnotation
    suspend fun sendMsg(@Body body: RequestBody, @Path("coreVer") coreVer: String): CDHttpRespData<SendMsgResult?>

    @ApiPath("c{coreVer}/v1/feedback/thumbsUp")
    @CDResponseAnnotation
    suspend fun thumbsUp(@Body body: RequestBody, @Path("coreVer") coreVer: String): CDHttpRespData<*>

    @ApiPath("c{coreVer}/v1/feedback/evaluateChat")
    @CDResponseAnnotation
    suspend fun evaluateChat(@Body body: RequestBody, @Path("coreVer") coreVer: String): CDHttpRespData<*>

    /**
     * For example, coreVer "3" gives the path c3/v1/feedback/pullMsg, resolved against the domain
     * passed when the service is built.
     */
    @ApiPath("c{coreVer}/v1/feedback/pullMsg")
    @CDResponseAnnotation
    suspend fun pullMsg(@Body body: RequestBody, @Path("coreVer") coreVer: String): CDHttpRespData<PullMsgListPage>

    @ApiPath("c{coreVer}/v1/feedback/welcomeMsg")
    @CDResponseAnnotation
    suspend fun welcomeMsg(@Body body: RequestBody, @Path("coreVer") coreVer: String): CDHttpRespData<WelcomeMsg>

    @ApiPath("c{coreVer}/v1/feedback/hotProblem")
    @CDResponseAnnotation
    suspend fun hotProblem(@Body body: RequestBody, @Path("coreVer") coreVer: String): CDHttpRespData<QuickHelpListPage>

    @ApiPath("c{coreVer}/v1/feedback/closeChat")
    @CDResponseAnnotation
    suspend fun closeChat(@Body body: RequestBody, @Path("coreVer") coreVer: String): CDHttpRespData<*>
}
