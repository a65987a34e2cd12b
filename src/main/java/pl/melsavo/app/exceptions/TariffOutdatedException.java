package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; it adds no state beyond the message.
 */
public class TariffOutdatedException extends MelsavoResponseException {
	public TariffOutdatedException(String message) {
		super(message);
	}
}
