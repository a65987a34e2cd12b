/*
 * Holds a response body and an explicit exception code supplied by the caller.
 */
package pl.melsavo.app.exceptions;

public class PayUNoActiveCardException extends MelsavoResponseException {
    public PayUNoActiveCardException(String responseBody, int exceptionCode) {
        super(responseBody, exceptionCode);
    }
}
