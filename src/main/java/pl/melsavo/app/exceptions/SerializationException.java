package pl.melsavo.app.exceptions;

/**
 * Class representing exception thrown during serialization.
 *
 */
public class SerializationException extends Exception {

	/**
	 * Creates a new instance of {@link SerializationException}.
	 * 
	 * @param error exception or an error that caused that an exception was thrown
	 */
	public SerializationException(Throwable error) {
		// Keeps the cause for getCause(). The message comes from the cause's toString().
		super(error);
	}
}
