/*
 * Callback that hands the BuyTicketOrderResponse of a purchase to its implementer.
 */
package callbacks2;

import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;

public interface BuyTicketCallback {
    void onTicketBought(BuyTicketOrderResponse order);
}
