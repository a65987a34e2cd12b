package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; the constructor only forwards the message.
 */
public class UnknownLDTransportException extends MelsavoResponseException {
	public UnknownLDTransportException(String message) {
		super(message);
	}
}
