/*
 * Carries the response body as its message and sets no exception code.
 */
package pl.melsavo.app.exceptions;

public class ParkingTicketAlreadyActiveException extends MelsavoResponseException {
    public ParkingTicketAlreadyActiveException(String responseBody) {
        super(responseBody);
    }
}
