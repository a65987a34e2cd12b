/*
 * Lets optional replacement functions, held in two volatile static fields, intercept schedulers
 * when they are created and when they are handed out. createScheduler either calls the given
 * Callable itself or gives the Callable to the init handler. applyScheduler either returns the
 * scheduler unchanged or returns what the after handler makes of it. Throwables from handlers and
 * callables are rethrown through ExceptionHelper.wrapOrThrow, so no method here declares checked
 * exceptions.
 */
package app.scheduling;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

/**
 * Optional handlers that can replace schedulers when they are created or handed out.
 */
public abstract class SchedulerHooks {
    private static volatile Function initHandler;
    private static volatile Function afterHandler;

    /**
     * The result of wrapOrThrow is thrown, so callers get an unchecked exception in place of
     * whatever the handler raised.
     */
    static Object applyFunction(Function handler, Object value) {
        try {
            return handler.apply(value);
        } catch (Throwable t) {
            throw ExceptionHelper.wrapOrThrow(t);
        }
    }

    static Scheduler applyCallable(Function handler, Callable method) {
        // The init handler receives the Callable, not a built scheduler, so it decides whether and
        // how to call it. A null from the handler is rejected here.
        Scheduler result = (Scheduler)applyFunction(handler, method);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        } else {
            return result;
        }
    }

    static Scheduler callScheduler(Callable scheduler) {
        // The null-result exception is thrown inside the try, so it also passes through
        // ExceptionHelper.wrapOrThrow before reaching the caller.
        try {
            Scheduler result = (Scheduler)scheduler.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            } else {
                return result;
            }
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    public static Scheduler createScheduler(Callable scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        } else {
            // The volatile field is read once into a local, so the null check and the call use the
            // same handler even if another thread swaps it in between.
            Function handler = initHandler;
            return (Scheduler) (handler == null ? callScheduler(scheduler) : applyCallable(handler, scheduler));
        }
    }

    public static Scheduler applyScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        } else {
            // Same single read of the volatile field as in createScheduler.
            Function handler = afterHandler;
            return (Scheduler) (handler == null ? scheduler : applyFunction(handler, scheduler));
        }
    }
}
