/*
 * Wraps a Dispatcher so that toString reports a fixed name, while dispatch and isDispatchNeeded go
 * straight to the wrapped dispatcher. A Delay is also kept: the wrapped dispatcher itself when it
 * implements Delay, otherwise the one from DelayProvider.
 */
package app.coroutines;

import app.coroutine.Delay;
import app.coroutine.DelayProvider;
import app.coroutine.Dispatcher;
import kotlin.coroutines.CoroutineContext;

public final class DispatcherWrapper extends Dispatcher implements Delay {
    private final Delay delegate;
    private final Dispatcher dispatcher;
    private final String name;

    public DispatcherWrapper(Dispatcher dispatcher, String name) {
        Delay delay = null;
        if (dispatcher instanceof Delay) {
            delay = (Delay) dispatcher;
        }
        // The shared provider is used only when the wrapped dispatcher has no delay support of its
        // own.
        this.delegate = delay == null ? DelayProvider.getDelay() : delay;
        this.dispatcher = dispatcher;
        this.name = name;
    }

    @Override // app.coroutine.Dispatcher
    public void dispatch(CoroutineContext context, Runnable block) {
        this.dispatcher.dispatch(context, block);
    }

    @Override // app.coroutine.Dispatcher
    public boolean isDispatchNeeded(CoroutineContext context) {
        return this.dispatcher.isDispatchNeeded(context);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
