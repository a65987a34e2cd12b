/*
 * Starts Kotlin coroutines and sends any failure during start-up to the completion continuation.
 * startCoroutine builds a coroutine from a block and a receiver with the Kotlin intrinsics, while
 * startCoroutineIntercepted takes an already built continuation. Both pass it through intercepted
 * and then resume it through ContinuationResumer with BindResult.INSTANCE. On any Throwable,
 * resumeWithException resumes completion with ResultKt.createFailure of that throwable and then
 * rethrows it.
 */
package app.coroutines2;

import app.func.BiTransformer;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import app.binding.BindResult;

import app.descriptor.Descriptor;

import app.coroutines.ContinuationResumer;

public abstract class CoroutineLaunchers {
    public static final void startCoroutine(BiTransformer block, Object receiver, Descriptor completion) {
        try {
            Descriptor descriptor = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            ContinuationResumer.resume(descriptor, Result.a(BindResult.INSTANCE));
        } catch (Throwable th) {
            resumeWithException(completion, th);
        }
    }

    /**
     * Completion sees the failure first, and then the same throwable propagates unchecked out of
     * the start method, so the caller also observes the error.
     */
    private static final void resumeWithException(Descriptor continuation, Throwable exception) {
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(Result.a(ResultKt.createFailure(exception)));
        throw sneakyThrow(exception);
    }

    public static final void startCoroutineIntercepted(Descriptor startCoroutineIntercepted, Descriptor completion) {
        try {
            Descriptor descriptor = IntrinsicsKt.intercepted(startCoroutineIntercepted);
            Result.Companion companion = Result.Companion;
            ContinuationResumer.resume(descriptor, Result.a(BindResult.INSTANCE));
        } catch (Throwable th) {
            resumeWithException(completion, th);
        }
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
