package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; it only passes the message up.
 */
public class TicketHasBeenCanceledException extends MelsavoResponseException {

	public TicketHasBeenCanceledException(String message) {
		super(message);
	}

}
