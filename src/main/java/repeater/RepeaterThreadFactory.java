/*
 * Names each repeater thread with a number from RepeaterExecutor's shared counter, giving
 * RepeaterThread:0, RepeaterThread:1, and so on.
 */
package repeater;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class RepeaterThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(final Runnable runnable) {
        final AtomicInteger atomicInteger = RepeaterExecutor.getCounter();
        return new Thread(runnable, String.format("RepeaterThread:%d", atomicInteger.getAndIncrement()));
    }
}
