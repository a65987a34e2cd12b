package pl.melsavo.app.exceptions;

/**
 * Specific subtype of MelsavoResponseException, so callers can catch this case alone.
 */
public class PaymentMethodUnavailableException extends MelsavoResponseException {

	public PaymentMethodUnavailableException(String message) {
		super(message);
	}

}
