/*
 * Wraps a BufferedChannel and, on each combineAll call, forwards the second and third arguments
 * after a null to BufferedChannel.c.
 */
package app.channel;

import app.func.TriTransformer;

import kotlinx.coroutines.channels.BufferedChannel;

public final class ChannelSelectHandler
        implements TriTransformer {
    public final BufferedChannel channel;

    public ChannelSelectHandler(BufferedChannel channel) {
        this.channel = channel;
    }

    @Override
    public final Object combineAll(Object object, Object object2, Object object3) {
        BufferedChannel bufferedChannel = this.channel;
        // The first argument goes only to this call and is not forwarded to the channel.
        android.support.v4.media.a_2.a(object);
        return BufferedChannel.c(bufferedChannel, null, object2, object3);
    }
}
