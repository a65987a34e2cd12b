package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; it adds nothing beyond the message.
 */
public class TicketWrongQrCodeException extends MelsavoResponseException {

	public TicketWrongQrCodeException(String message) {
		super(message);
	}

}
