/*
 * Listener that reports either a loaded ParkingTicket or an Exception, with no order step.
 */
package app.callback2;

import pl.melsavo.app.model.pojo.parking.ParkingTicket;

public interface ParkingTicketListener {

    void onTicketLoaded(ParkingTicket parkingTicket);

    void onError(Exception e);
}
