package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype, so callers can catch it alone.
 */
public class TicketValidatedException extends MelsavoResponseException {

	public TicketValidatedException(String message) {
		super(message);
	}

}
