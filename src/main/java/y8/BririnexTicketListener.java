package y8;

import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;

/**
 * Outcome of a visitor-tax ticket purchase: the ticket, a pending order to poll, or an error.
 */
public interface BririnexTicketListener {
    void onTicketReady(BririnexTicket ticket);

    void onOrderResponse(BuyTicketOrderResponse buyTicketOrderResponse);

    void onError(Exception exception);
}
