package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; the message is passed through unchanged.
 */
public class UnknownTransportTicketException extends MelsavoResponseException {
	public UnknownTransportTicketException(String message) {
		super(message);
	}
}
