package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype, so callers can catch it individually.
 */
public class TicketAlreadyExpiredException extends MelsavoResponseException {

	public TicketAlreadyExpiredException(String message) {
		super(message);
	}
}
