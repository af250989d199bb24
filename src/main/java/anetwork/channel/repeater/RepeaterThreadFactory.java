/*
 * Names each repeater thread RepeaterThread:N, taking N from a shared counter that starts at 0, so
 * names stay unique across both executors.
 */
package anetwork.channel.repeater;

import java.util.concurrent.ThreadFactory;

final class RepeaterThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runab) {
        String threadName = String.format("RepeaterThread:%d",RepeaterExecutors.threadCount.getAndIncrement());
        Thread th = new Thread(runab, threadName);
        return th;
    }
}
