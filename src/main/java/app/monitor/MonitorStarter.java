/*
 * Runs b.a().d() at most once per process, guarded by an atomic flag that later calls of start()
 * find already set.
 */
package app.monitor;

import anet.channel.monitor.b;

import java.util.concurrent.atomic.AtomicBoolean;

public class MonitorStarter {

    public static AtomicBoolean started = new AtomicBoolean(false);

    public synchronized static void start() {
        if (started.compareAndSet(false, true)) {
            b.a().d();
        }
    }
}
