/*
 * Holds the given response body as its message, with code -1.
 */
package pl.melsavo.app.exceptions;

public class InvalidMobileNumberException extends MelsavoResponseException {
    public InvalidMobileNumberException(String responseBody) {
        super(responseBody);
    }
}
