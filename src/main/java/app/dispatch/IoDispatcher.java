/*
 * Shared IO dispatcher that also acts as a java.util.concurrent.Executor. Every dispatch goes
 * through a static view over LimitedIoDispatcher.instance, whose parallelism comes from the
 * kotlinx.coroutines.io.parallelism system property. F requests bypass that view and go straight
 * to LimitedIoDispatcher, and close throws IllegalStateException.
 */
package app.dispatch;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import app.coroutines.SystemProps;

import app.coroutine.l0_2;
import app.coroutine.t_2;

public final class IoDispatcher
extends l0_2
implements Executor {
    // Parallelism-limited view over the shared IO dispatcher
    private static final t_2 dispatcher = t_2.I(LimitedIoDispatcher.instance, SystemProps.systemProp("kotlinx.coroutines.io.parallelism", j7.d_2.b(64, SystemProps.availableProcessors()), 0, 0, 12, null), null, 2, null);
    public static final IoDispatcher instance = new IoDispatcher();

    private IoDispatcher() {
    }

    @Override
    public t_2 F(int parallelism, String name) {
        return LimitedIoDispatcher.instance.F(parallelism, name);
    }

    @Override
    public void close() {
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
    }

    @Override
    public void execute(Runnable runnable) {
        // A plain Executor call has no coroutine context of its own, so the task is dispatched
        // with EmptyCoroutineContext.
        this.h(EmptyCoroutineContext.INSTANCE, runnable);
    }

    @Override
    public void h(CoroutineContext coroutineContext, Runnable runnable) {
        dispatcher.h(coroutineContext, runnable);
    }

    public String toString() {
        return "Dispatchers.IO";
    }
}
