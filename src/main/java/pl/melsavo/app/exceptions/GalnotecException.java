/*
 * Response-body exception; getExceptionCode returns -1 since no code is passed.
 */
package pl.melsavo.app.exceptions;

public class GalnotecException extends MelsavoResponseException {
    public GalnotecException(String responseBody) {
        super(responseBody);
    }
}
