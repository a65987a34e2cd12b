/*
 * Stores both the response body and the given exception code.
 */
package pl.melsavo.app.exceptions;

public class P24TimeOutException extends MelsavoResponseException {
    public P24TimeOutException(String responseBody, int exceptionCode) {
        super(responseBody, exceptionCode);
    }
}
