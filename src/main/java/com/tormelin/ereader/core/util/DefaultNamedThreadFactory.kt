/*
 * Builds threads named name-P-thread-N. P counts factories created in the process through the
 * shared poolNumber, and N counts threads made by this factory; both start at 1, so the first
 * "reader" factory yields reader-1-thread-1. Each thread joins the given ThreadGroup and gets the
 * configured daemon flag and priority.
 */
package com.tormelin.ereader.core.util

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class DefaultNamedThreadFactory public constructor(
    name: String,
    daemon: Boolean,
    priority: Int,
    threadGroup: ThreadGroup
) : ThreadFactory {

    private val threadNumber = AtomicInteger(1)
    private val threadNamePrefix: String

    /**
     * Without a group, the security manager's group is used if one is installed, otherwise the
     * calling thread's group.
     */
    @JvmOverloads
    constructor (name: String, daemon: Boolean = false, priority: Int = Thread.NORM_PRIORITY) : this(
        name,
        daemon,
        priority,
        System.getSecurityManager()?.threadGroup ?: Thread.currentThread().threadGroup
    )

    constructor (name: String, priority: Int) : this(name, false, priority)

    init {
        // Checks the constructor parameter, because the priority property is assigned only after
        // this block runs. Values outside 1 to 10 throw.
        if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
            throw IllegalArgumentException("priority: " + priority + " (expected: Thread.MIN_PRIORITY <= priority <= Thread.MAX_PRIORITY)")
        }

        threadNamePrefix = "$name-${poolNumber.getAndIncrement()}-thread-"
    }

    private val threadGroup: ThreadGroup = threadGroup
    private val daemon: Boolean = daemon
    private val priority: Int = priority

    companion object {
        // 全局递增
        private val poolNumber = AtomicInteger(1)
    }

    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(threadGroup, runnable, threadNamePrefix + threadNumber.getAndIncrement())
        try {
            // A new thread inherits daemon status and priority from its creator, so these are set
            // only when they differ. If a setter throws, the thread keeps the inherited value and
            // is still returned.
            if (thread.isDaemon != daemon) {
                thread.isDaemon = daemon
            }
            if (thread.priority != priority) {
                thread.priority = priority
            }
        } catch (ignored: Exception) {
        }

        return thread
    }
}
