/*
 * Carries the response body as its message and the default code -1.
 */
package pl.melsavo.app.exceptions;

public class BalanceTooLowException extends MelsavoResponseException {
    public BalanceTooLowException(String responseBody) {
        super(responseBody);
    }
}
