/*
 * Spreads runnables across two single-thread executors, so tasks submitted with the same key run
 * one after another, in submission order, on one thread.
 */
package repeater;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RepeaterExecutor {
    public static final ExecutorService[] executors = new ExecutorService[2];
    public static AtomicInteger counter = new AtomicInteger(0);

    static {
        for (int i = 0; i < 2; i++) {
            executors[i] = Executors.newSingleThreadExecutor(new RepeaterThreadFactory());
        }
    }

    public static void submit(int i, Runnable runnable) {
        // Math.abs keeps negative keys in range: -3 % 2 is -1, which gives index 1.
        executors[Math.abs(i % 2)].submit(runnable);
    }

    public static AtomicInteger getCounter() {
        return counter;
    }
}
