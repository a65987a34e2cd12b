/*
 * Chooses a channel implementation from a capacity and an overflow policy: SUSPEND mostly yields a
 * BufferedChannel, and other policies yield a ConflatedBufferedChannel. The defaults variant fills
 * in arguments from a bit mask and then calls createChannel.
 */
package app.channel;

import app.func.Transformer;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.ConflatedBufferedChannel;

public abstract class ChannelKt {
    /**
     * -2 uses Channel's default buffer size; -1 gives capacity 1 with DROP_OLDEST and rejects any
     * other policy; 0 gives capacity 0 with SUSPEND and 1 otherwise; Integer.MAX_VALUE always
     * gives an unbounded BufferedChannel and ignores the policy; any other value is passed through
     * as the capacity.
     */
    public static final Channel createChannel(int i, BufferOverflow bufferOverflow, Transformer onUndeliveredElement) {
        if (i != -2) {
            if (i != -1) {
                if (i != 0) {
                    if (i != Integer.MAX_VALUE) {
                        if (bufferOverflow == BufferOverflow.SUSPEND)
                            return new BufferedChannel(i, onUndeliveredElement);
                        else
                            return new ConflatedBufferedChannel(i, bufferOverflow, onUndeliveredElement);
                    } else
                        return new BufferedChannel(Integer.MAX_VALUE, onUndeliveredElement);
                } else {
                    if (bufferOverflow == BufferOverflow.SUSPEND)
                        return new BufferedChannel(0, onUndeliveredElement);
                    else
                        return new ConflatedBufferedChannel(1, bufferOverflow, onUndeliveredElement);
                }
            } else {
                if (bufferOverflow == BufferOverflow.SUSPEND)
                    return new ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
                else
                    throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            }
        } else {
            if (bufferOverflow == BufferOverflow.SUSPEND)
                return new BufferedChannel(Channel.companion.getDefaultBuffer(), onUndeliveredElement);
            else
                return new ConflatedBufferedChannel(1, bufferOverflow, onUndeliveredElement);
        }
    }

    // Set bits of i2 replace the matching argument with its default value.
    public static Channel createChannelWithDefaults(int i, BufferOverflow overflow, Transformer onUndeliveredElement, int i2, Object obj) {
        // Example: i2 = 3 with i = 10 and DROP_OLDEST calls createChannel(0, SUSPEND, handler),
        // which returns BufferedChannel(0); obj is never read.
        return createChannel(
                (i2 & 1) != 0 ? 0 : i,
                (i2 & 2) != 0 ? BufferOverflow.SUSPEND : overflow,
                (i2 & 4) != 0 ? null : onUndeliveredElement
        );
    }
}
