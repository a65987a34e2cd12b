package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype, so this case can be caught on its own.
 */
public class UnknownOrderException extends MelsavoResponseException {
	public UnknownOrderException(String message) {
		super(message);
	}
}
