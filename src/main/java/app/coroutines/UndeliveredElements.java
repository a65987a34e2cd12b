/*
 * Runs an undelivered-element handler on a value and gathers any failures into one
 * UndeliveredElementException. The catching variant returns that exception to the caller.
 * callUndeliveredElement instead passes a non-null result to CoroutineErrors.handleUncaught with
 * the given context.
 */
package app.coroutines;

import app.func.Transformer;
import app.coroutine.CoroutineErrors;
import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.UndeliveredElementException;

public abstract class UndeliveredElements {
    public static final <E> void callUndeliveredElement(Transformer function, E value, CoroutineContext context) {
        UndeliveredElementException ex = callUndeliveredElementCatching$default(function, value, null, 2, null);
        if (ex != null) {
            CoroutineErrors.handleUncaught(context, ex);
        }
    }

    public static final <E> UndeliveredElementException callUndeliveredElementCatching(Transformer function, E value, UndeliveredElementException undeliveredElementException) {
        try {
            function.apply(value);
            return undeliveredElementException;
        } catch (Throwable thisException) {
            // A fresh exception wrapping the failure is made when none was passed in, or when the
            // passed one already wraps this same throwable. Any other failure is attached as
            // suppressed to the existing exception.
            if (undeliveredElementException == null || undeliveredElementException.getCause() == thisException) {
                return new UndeliveredElementException("Exception in undelivered element handler for " + value, thisException);
            }
            ExceptionsKt.addSuppressed(undeliveredElementException, thisException);
            return undeliveredElementException;
        }
    }

    public static UndeliveredElementException callUndeliveredElementCatching$default(Transformer function, Object value, UndeliveredElementException undeliveredElementException, int i, Object obj) {
        // Bit 2 of the mask marks the third argument as omitted, so it defaults to null; the last
        // argument is ignored.
        if ((i & 2) != 0) {
            undeliveredElementException = null;
        }
        return callUndeliveredElementCatching(function, value, undeliveredElementException);
    }
}
