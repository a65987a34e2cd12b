package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype, so this case can be caught separately.
 */
public class TicketCantExtendException extends MelsavoResponseException {

	public TicketCantExtendException(String message) {
		super(message);
	}

}
