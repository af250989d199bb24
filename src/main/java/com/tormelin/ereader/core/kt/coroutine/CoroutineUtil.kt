/*
 * Builds coroutine scopes: shared global main and IO scopes, factories for named main and IO
 * scopes that use a SupervisorJob, and a factory whose dispatcher runs on a thread pool from
 * ThreadUtil.newCustomExecutor. The custom scope adds no SupervisorJob, so CoroutineScope gives it
 * a plain Job, and one failing child cancels that whole scope.
 */
package com.tormelin.ereader.core.kt.coroutine

import com.tormelin.ereader.core.util.ThreadUtil

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

object CoroutineUtil {
    /**
     * These two scopes are created when CoroutineUtil is first accessed and are not cancelled
     * anywhere in this object.
     */
    val globalMainCoroutineScope = mainCoroutineScope("CDGlobalCoroutineMain")
    val globalIOCoroutineScope = ioCoroutineScope("CDGlobalCoroutineIO")

    /**
     * 产生自定义的协程，只能使用线程池的线程
     */
    fun generateCustomCoroutineScope(
        name: String,
        corePoolSize: Int = ThreadUtil.CPU_CORE_NUM * 2,
        maximumPoolSize: Int = 10 * ThreadUtil.CPU_CORE_NUM,
        keepAliveTime: Long = 10,
        timeUnit: TimeUnit = TimeUnit.SECONDS,
        allowCoreThreadTimeOut: Boolean = false,
        workQueue: BlockingQueue<Runnable> = LinkedBlockingDeque(10 * ThreadUtil.CPU_CORE_NUM),
        handler: RejectedExecutionHandler? = null,
    ) = CoroutineScope(
        CoroutineName(name) +
                ThreadUtil.newCustomExecutor(
                    name,
                    corePoolSize,
                    maximumPoolSize,
                    keepAliveTime,
                    timeUnit,
                    allowCoreThreadTimeOut,
                    workQueue,
                    handler,
                ).asCoroutineDispatcher()
    )

    /**
     * With SupervisorJob, a failing child does not cancel its siblings or the scope.
     * Main.immediate skips re-dispatch when already on the main thread, and a null name falls back
     * to the default name.
     */
    fun mainCoroutineScope(name: String? = null): CoroutineScope {
        return CoroutineScope(
            SupervisorJob() + Dispatchers.Main.immediate +
                    CoroutineName(name ?: "CDCoroutineMain")
        )
    }

    /**
     * Uses the same supervision as the main scope but runs on Dispatchers.IO for blocking work.
     */
    fun ioCoroutineScope(name: String? = null): CoroutineScope {
        return CoroutineScope(
            SupervisorJob() + Dispatchers.IO +
                    CoroutineName(name ?: "CDCoroutineIO")
        )
    }
}
