/*
 * Singleton TimeSource that reads System.nanoTime, a monotonic clock suited to intervals, not
 * wall-clock time.
 */
package app.dispatch;

public final class SystemClock
extends TimeSource {
    public static final SystemClock instance = new SystemClock();

    private SystemClock() {
    }

    @Override
    public long nanoTime() {
        return System.nanoTime();
    }
}
