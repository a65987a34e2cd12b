package pl.melsavo.app.exceptions;

/**
 * Specific subtype of MelsavoResponseException, so it can be caught separately.
 */
public class SystemUnavailableException extends MelsavoResponseException {
	public SystemUnavailableException(String message) {
		super(message);
	}
}
