/*
 * Package-private singleton that runs Dispatchers.IO work on DefaultDispatcher's scheduler. F
 * passes requests at or above SchedulerConfig.MAX_POOL_SIZE to DispatcherLimits.limitedDispatcher
 * and smaller ones to the superclass.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;

import app.coroutines.DispatcherLimits;

import app.coroutine.t_2;

final class LimitedIoDispatcher
extends t_2 {
    public static final LimitedIoDispatcher instance = new LimitedIoDispatcher();

    private LimitedIoDispatcher() {
    }

    @Override
    public t_2 F(int parallelism, String name) {
        DispatcherLimits.checkParallelism(parallelism);
        if (parallelism >= SchedulerConfig.MAX_POOL_SIZE) {
            return DispatcherLimits.limitedDispatcher(this, name);
        }
        return super.F(parallelism, name);
    }

    @Override
    public void h(CoroutineContext coroutineContext, Runnable runnable) {
        // The context is ignored. Each runnable is enqueued as a blocking task with fairness off.
        DefaultDispatcher.instance.enqueue(runnable, true, false);
    }

    public String toString() {
        return "Dispatchers.IO";
    }
}
