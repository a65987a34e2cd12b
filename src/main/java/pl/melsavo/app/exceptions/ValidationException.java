package pl.melsavo.app.exceptions;

/**
 * Class representing Validation exception.
 *
 */
public class ValidationException extends MelsavoException {

	/**
	 * Creates a new instance of {@link ValidationException}.
	 * 
	 * @param message detailed message for this exception
	 */
	public ValidationException(String message) {
		// Extends MelsavoException rather than MelsavoResponseException, unlike the sibling
		// exceptions.
		super(message);
	}
	
}
