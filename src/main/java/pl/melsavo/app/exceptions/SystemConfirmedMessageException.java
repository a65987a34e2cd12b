package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; the constructor only forwards the message.
 */
public class SystemConfirmedMessageException extends MelsavoResponseException {

	public SystemConfirmedMessageException(String message) {
		super(message);
	}

}
