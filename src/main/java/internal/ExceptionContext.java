/*
 * Pairs a Throwable with a coroutine context and stands in for that context in lookups and folds.
 * plus and minusKey return the delegate's own results, so contexts derived from this one no longer
 * carry the cause. Only code that holds this exact instance can read the public cause field.
 */
package internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionContext
implements CoroutineContext
{
    /**
     * Every CoroutineContext call is forwarded to this delegate unchanged; the class adds only the cause field.
     */
    private final CoroutineContext delegate;
    public final Throwable cause;

    public ExceptionContext(Throwable cause,CoroutineContext context) {
        delegate=context;
        this.cause=cause;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return delegate.get(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return delegate.plus(context);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return delegate.minusKey(key);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return delegate.fold(initial,operation);
    }
}
