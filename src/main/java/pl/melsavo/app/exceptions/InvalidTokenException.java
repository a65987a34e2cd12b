/*
 * Response-body exception whose message is the supplied string.
 */
package pl.melsavo.app.exceptions;

public class InvalidTokenException extends MelsavoResponseException {
    public InvalidTokenException(String responseBody) {
        super(responseBody);
    }
}
