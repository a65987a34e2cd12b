/*
 * Stores the given response body and leaves the exception code at -1.
 */
package pl.melsavo.app.exceptions;

public class NoServerMessageException extends MelsavoResponseException {
    public NoServerMessageException(String responseBody) {
        super(responseBody);
    }
}
