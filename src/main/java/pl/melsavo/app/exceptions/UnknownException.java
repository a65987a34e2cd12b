package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype, separate from the other named cases.
 */
public class UnknownException extends MelsavoResponseException {
	public UnknownException(String message) {
		super(message);
	}
}
