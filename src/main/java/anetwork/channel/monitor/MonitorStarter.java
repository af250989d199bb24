/*
 * Calls b.a().d() at most once, however many times start() is called.
 */
package anetwork.channel.monitor;

import anet.channel.monitor.b;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 网络监控启动类
 */
public class MonitorStarter {

    static AtomicBoolean started = new AtomicBoolean(false);

    public synchronized static void start() {
        // compareAndSet lets only the first caller through, and the flag is never reset, so later
        // calls do nothing.
        if (started.compareAndSet(false, true)) {
            b.a().d();
        }
    }
}
