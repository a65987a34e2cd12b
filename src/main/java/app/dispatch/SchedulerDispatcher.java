/*
 * Base dispatcher that owns one CoroutineScheduler, built in the constructor from the given pool
 * sizes, idle keep-alive and name. enqueue passes a runnable together with its blocking and
 * fairness flags to that scheduler; LimitedIoDispatcher uses it to submit blocking work. h
 * dispatches through CoroutineScheduler's static n helper with both flags false.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.scheduling.CoroutineScheduler;

import app.coroutine.l0_2;

public abstract class SchedulerDispatcher
extends l0_2 {
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleKeepAliveNanos;
    private final String schedulerName;
    private CoroutineScheduler scheduler;

    public SchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleKeepAliveNanos, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleKeepAliveNanos = idleKeepAliveNanos;
        this.schedulerName = schedulerName;
        // This must come after the four field assignments, because createScheduler reads those
        // fields.
        this.scheduler = this.createScheduler();
    }

    private final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleKeepAliveNanos, this.schedulerName);
    }

    public final void enqueue(Runnable runnable, boolean blockingTask, boolean fair) {
        this.scheduler.m(runnable, blockingTask, fair);
    }

    @Override
    public void h(CoroutineContext coroutineContext, Runnable runnable) {
        CoroutineScheduler.n(this.scheduler, runnable, false, false, 6, null);
    }
}
