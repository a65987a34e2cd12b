/*
 * Carries the response body together with a caller-supplied exception code.
 */
package pl.melsavo.app.exceptions;

public class PayUUnexpectedException extends MelsavoResponseException {
    public PayUUnexpectedException(String responseBody, int exceptionCode) {
        super(responseBody, exceptionCode);
    }
}
