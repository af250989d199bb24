/*
 * Builds ThreadPoolExecutors with named threads and an optional rejection policy, and exposes the
 * processor count.
 */
package com.tormelin.ereader.core.util

import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadUtil {
    /**
     * This is read once, when ThreadUtil is first accessed, and is not refreshed if the available
     * processors change.
     */
    val CPU_CORE_NUM: Int = Runtime.getRuntime().availableProcessors()

    /**
     * A pool whose threads are named after name; a null handler keeps the executor's default
     * (abort) policy.
     */
    fun newCustomExecutor(
        name: String,
        corePoolSize: Int,
        maximumPoolSize: Int,
        keepAliveTime: Long,
        unit: TimeUnit,
        allowCoreThreadTimeOut: Boolean,
        workQueue: BlockingQueue<Runnable>,
        handler: RejectedExecutionHandler?
    ): ThreadPoolExecutor {
        val executor = ThreadPoolExecutor(
            corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
            DefaultNamedThreadFactory(name)
        )
        // Passing true with a keepAliveTime of zero makes ThreadPoolExecutor throw
        // IllegalArgumentException.
        executor.allowCoreThreadTimeOut(allowCoreThreadTimeOut)
        handler?.let { executor.rejectedExecutionHandler = it }
        return executor
    }
}
