/*
 * Single-method listener receiving an array of server messages.
 */
package app.callback;

import pl.melsavo.app.model.pojo.server.ServerMessage;

public interface ServerMessagesCallback {
    void onMessages(ServerMessage[] messages);
}
