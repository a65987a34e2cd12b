/*
 * Listener receiving a TransportTicket on success or an exception on error.
 */
package app.callback;

import pl.melsavo.app.model.pojo.TransportTicket;

public interface TicketCallback {
    void onError(Exception exception);

    void onSuccess(TransportTicket ticket);
}
