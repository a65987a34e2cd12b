package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype, so this case can be caught on its own.
 */
public class SaleLockActiveException extends MelsavoResponseException {

	public SaleLockActiveException(String message) {
		super(message);
	}

}
