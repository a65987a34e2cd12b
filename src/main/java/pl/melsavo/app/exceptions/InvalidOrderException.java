/*
 * Response-body exception; getExceptionCode returns the default -1.
 */
package pl.melsavo.app.exceptions;

public class InvalidOrderException extends MelsavoResponseException {
    public InvalidOrderException(String responseBody) {
        super(responseBody);
    }
}
