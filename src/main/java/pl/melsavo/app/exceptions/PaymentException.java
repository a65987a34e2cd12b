/*
 * MelsavoResponseException storing the response body, with the default code -1.
 */
package pl.melsavo.app.exceptions;

public class PaymentException extends MelsavoResponseException {
    public PaymentException(String responseBody) {
        super(responseBody);
    }
}
