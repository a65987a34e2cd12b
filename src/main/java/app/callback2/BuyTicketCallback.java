/*
 * Callback with three notifications: a loaded ParkingTicket, a BuyTicketOrderResponse for a bought
 * order, or an Exception on failure.
 */
package app.callback2;

import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;

public interface BuyTicketCallback {

    void onTicketLoaded(ParkingTicket parkingTicket);

    void onOrderBought(BuyTicketOrderResponse ticketOrderResponse);


    void onError(Exception errorMessage);
}
