package sync;

import app.support.TimeUtils;

import pl.melsavo.app.utils.Constants;

/**
 * Order-poll timing on the server-synced clock (TimeUtils.estimateTime).
 */
public abstract class ElapsedTimeCalculator {

    public static long now() {
        return TimeUtils.estimateTime();
    }

    /**
     * Milliseconds since start; negative only when the clock went back.
     */
    public static long elapsedSince(long start) {
        return TimeUtils.estimateTime() - start;
    }

    public static long calculate(long start) {
        return elapsedSince(start);
    }

    /**
     * Delay before the next poll of an order started at start: short in the first minute, then
     * medium, then long; 0 once Constants.timeoutMillis has passed (stop polling).
     */
    public static int retryDelay(long start) {
        long elapsed = elapsedSince(start);
        if (elapsed > Constants.timeoutMillis) {
            return 0;
        }
        return elapsed < 60000L ? Constants.shortDelay : elapsed < 120000L ? Constants.mediumDelay : Constants.longDelay;
    }
}
