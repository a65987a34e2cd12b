/*
 * Receiving side of Channel, exposing its elements through a ChannelIterator.
 */
package app.channel;

public interface ReceiveChannel {
    ChannelIterator iterator();
}
