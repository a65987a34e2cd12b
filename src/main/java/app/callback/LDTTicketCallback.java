/*
 * Listener for LDT ticket work that reports an error, a ticket container, or a bought ticket with
 * its order response, favorite and count.
 */
package app.callback;

import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.ldtransport.FavoriteLDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;

public interface LDTTicketCallback {
    void onError(Exception exception);

    void onTicketBought(BuyTicketOrderResponse response, FavoriteLDTTicket favoriteTicket, int count);

    void onTicketContainer(LDTTicketContainer container);
}
