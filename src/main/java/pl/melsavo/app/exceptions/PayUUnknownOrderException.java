/*
 * Stores both the response body and the exception code given by callers.
 */
package pl.melsavo.app.exceptions;

public class PayUUnknownOrderException extends MelsavoResponseException {
    public PayUUnknownOrderException(String responseBody, int exceptionCode) {
        super(responseBody, exceptionCode);
    }
}
