/*
 * Carries the same three notifications as BuyTicketCallback, plus onErrorWithTicket, which reports
 * an Exception together with the ParkingTicket it concerns.
 */
package app.callback2;

import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;

public interface ParkingTicketCallback {

    void onTicketLoaded(ParkingTicket parkingTicket);

    void onOrderBought(BuyTicketOrderResponse ticketOrderResponse);


    void onError(Exception e);

    void onErrorWithTicket(Exception e, ParkingTicket ticket);
}
