/*
 * Holds a response body together with an explicit exception code passed in by callers.
 */
package pl.melsavo.app.exceptions;

public class PayUCardAlreadyActivatedException extends MelsavoResponseException {
    public PayUCardAlreadyActivatedException(String responseBody, int exceptionCode) {
        super(responseBody, exceptionCode);
    }
}
