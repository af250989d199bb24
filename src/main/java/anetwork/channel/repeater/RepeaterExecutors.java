/*
 * Runs repeater tasks on two single-thread executors chosen by a hash, so tasks with the same hash
 * run one at a time, in the order they were submitted.
 */
package anetwork.channel.repeater;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RepeaterExecutors {
    private final static ExecutorService[] executors = new ExecutorService[2];

    static AtomicInteger threadCount = new AtomicInteger(0);
    static {
        for(int i = 0; i < 2; i++){
            executors[i] = Executors.newSingleThreadExecutor(new RepeaterThreadFactory());
        }
    }

    public static void submit(int posHash,Runnable r){
        // A hash of -7 gives -1, which abs turns into 1. Integer.MIN_VALUE % 2 is 0, so abs never
        // overflows here.
        int posMod  = Math.abs(posHash % 2);
        executors[posMod].submit(r);
    }
}
