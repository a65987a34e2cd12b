/*
 * Sending side of Channel, where send takes an element and returns an Object.
 */
package app.channel;

public interface SendChannel {
    Object send(Object element);
}
