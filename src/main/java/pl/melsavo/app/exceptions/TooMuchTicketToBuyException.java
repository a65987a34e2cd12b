package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; the message is forwarded unchanged.
 */
public class TooMuchTicketToBuyException extends MelsavoResponseException {
	public TooMuchTicketToBuyException(String message) {
		super(message);
	}
}
