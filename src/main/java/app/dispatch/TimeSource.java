/*
 * Abstract nanosecond clock; SystemClock is the implementation shown alongside it.
 */
package app.dispatch;

public abstract class TimeSource {
    public abstract long nanoTime();
}
