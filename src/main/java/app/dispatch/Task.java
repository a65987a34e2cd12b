/*
 * Base for scheduler work. It holds a mutable submission time in nanoseconds and a blocking flag;
 * the no-argument constructor sets them to 0 and false.
 */
package app.dispatch;

public abstract class Task
implements Runnable {
    public long submissionNanos;
    public boolean blocking;

    public Task(long submissionNanos, boolean blocking) {
        this.submissionNanos = submissionNanos;
        this.blocking = blocking;
    }

    public Task() {
        this(0L, false);
    }
}
