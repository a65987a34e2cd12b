package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; it adds no state beyond the message.
 */
public class UnknownParkingException extends MelsavoResponseException {

	public UnknownParkingException(String message) {
		super(message);
	}

}
