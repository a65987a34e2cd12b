package internal;

import app.func.BiTransformer;

import kotlin.coroutines.d_2;

public final class ExceptionContext
implements d_2
{
    /**
     * Every d_2 call is forwarded to this delegate unchanged; the class adds only the cause field.
     */
    private final d_2 delegate;
    public final Throwable cause;

    public ExceptionContext(Throwable cause,d_2 context) {
        delegate=context;
        this.cause=cause;
    }

    @Override
    public d_2.b_2 a(d_2.c_2 key) {
        return delegate.a(key);
    }

    @Override
    public d_2 f(d_2 context) {
        return delegate.f(context);
    }

    @Override
    public d_2 m(d_2.c_2 key) {
        return delegate.m(key);
    }

    @Override
    public Object o(Object initial, BiTransformer operation) {
        return delegate.o(initial,operation);
    }
}
