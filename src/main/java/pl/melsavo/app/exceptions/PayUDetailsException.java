/*
 * Stores the response body and an explicit exception code.
 */
package pl.melsavo.app.exceptions;

public class PayUDetailsException extends MelsavoResponseException {
    public PayUDetailsException(String responseBody, int exceptionCode) {
        super(responseBody, exceptionCode);
    }
}
