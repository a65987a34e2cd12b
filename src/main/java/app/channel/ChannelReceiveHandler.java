/*
 * Holds an element and a BufferedChannel, and on each combineAll call forwards them, followed by a
 * null and its three arguments, to BufferedChannel.b.
 */
package app.channel;

import app.func.TriTransformer;
import app.select.SelectInstance;

import kotlinx.coroutines.channels.BufferedChannel;

public final class ChannelReceiveHandler
        implements TriTransformer {
    public final Object element;
    public final BufferedChannel channel;

    public ChannelReceiveHandler(Object object, BufferedChannel bufferedChannel, SelectInstance selectInstance) {
        this.element = object;
        this.channel = bufferedChannel;
    }

    @Override
    public final Object combineAll(Object object, Object object2, Object object3) {
        // The first and third arguments are cast, so a mismatched type throws ClassCastException
        // here.
        return BufferedChannel.b(this.element, this.channel, null, (Throwable) object, object2, (kotlin.coroutines.d_2) object3);
    }
}
