package pl.melsavo.app.exceptions;

/**
 * Specific subtype of MelsavoResponseException; it only forwards the message to its parent.
 */
public class ProlongParkingTicketException extends MelsavoResponseException {

	public ProlongParkingTicketException(String message) {
		super(message);
	}
}
