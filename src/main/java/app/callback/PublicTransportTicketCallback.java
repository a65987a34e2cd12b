/*
 * Listener for public transport ticket work that reports an error, a ticket container, or a
 * purchase with its order response, favorite ticket, count and message.
 */
package app.callback;

import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;

public interface PublicTransportTicketCallback {
    void onError(Exception exception);

    void onTicketBought(BuyTicketOrderResponse response, FavoritePublicTransportTicket favoriteTicket, int count, String message);

    void onTicketContainer(TicketContainer container);
}
