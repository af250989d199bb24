/*
 * Defers a Runnable until its hold count is zero or below. hold raises the count, release lowers
 * it and then tries to run the task.
 */
package app.gate;

public class TaskGate {

    public Runnable task;

    public int blockCount = 0;

    // Runs the task once no holds remain.
    public final void runIfReady() {
        if (blockCount <= 0) {
            Runnable current = task;
            if (current != null) {
                current.run();
            }
        }
    }

    public void setTask(Runnable task) {
        this.task = task;
        runIfReady();
    }

    public synchronized void release() {
        // Each release that leaves the count at zero or below runs the task again, so the task can
        // run more than once.
        blockCount--;
        runIfReady();
    }

    public synchronized void hold() {
        blockCount++;
    }

}
