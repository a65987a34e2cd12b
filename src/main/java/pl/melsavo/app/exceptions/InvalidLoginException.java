/*
 * Response-body exception built through the single-string base constructor.
 */
package pl.melsavo.app.exceptions;

public class InvalidLoginException extends MelsavoResponseException {
    public InvalidLoginException(String responseBody) {
        super(responseBody);
    }
}
