/*
 * Response-body exception; getMessage returns the body passed in.
 */
package pl.melsavo.app.exceptions;

public class InvalidApplicationPasswordException extends MelsavoResponseException {
    public InvalidApplicationPasswordException(String responseBody) {
        super(responseBody);
    }
}
