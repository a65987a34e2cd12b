/*
 * Stores the response body string as its message and sets no code.
 */
package pl.melsavo.app.exceptions;

public class InternetConnectionException extends MelsavoResponseException {
    public InternetConnectionException(String responseBody) {
        super(responseBody);
    }
}
