package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; the constructor forwards the message unchanged.
 */
public class TicketCanceledException extends MelsavoResponseException {

	public TicketCanceledException(String message) {
		super(message);
	}

}
