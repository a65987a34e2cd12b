/*
 * Shared dispatcher backed by one scheduler built from SchedulerConfig's core pool size, max pool
 * size, idle keep-alive and default name. F requests at or above the core pool size go to
 * DispatcherLimits.limitedDispatcher; smaller ones go to the inherited F. close always throws, so
 * the shared instance stays open.
 */
package app.dispatch;

import app.coroutines.DispatcherLimits;

import app.coroutine.t_2;

public final class DefaultDispatcher
extends SchedulerDispatcher {
    public static final DefaultDispatcher instance = new DefaultDispatcher();

    private DefaultDispatcher() {
        super(SchedulerConfig.CORE_POOL_SIZE, SchedulerConfig.MAX_POOL_SIZE, SchedulerConfig.IDLE_WORKER_KEEP_ALIVE_NS, SchedulerConfig.DEFAULT_SCHEDULER_NAME);
    }

    @Override
    public t_2 F(int parallelism, String name) {
        DispatcherLimits.checkParallelism(parallelism);
        // A request equal to CORE_POOL_SIZE already takes this branch. limitedDispatcher receives
        // only this dispatcher and the name, not the requested parallelism.
        if (parallelism >= SchedulerConfig.CORE_POOL_SIZE) {
            return DispatcherLimits.limitedDispatcher(this, name);
        }
        return super.F(parallelism, name);
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    public String toString() {
        return "Dispatchers.Default";
    }
}
