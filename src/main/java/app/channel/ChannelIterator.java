/*
 * Iterator over a channel whose hasNext takes a coroutine Continuation.
 */
package app.channel;

import kotlin.coroutines.Continuation;

public interface ChannelIterator {
    Object hasNext(Continuation continuation);

    Object next();
}
