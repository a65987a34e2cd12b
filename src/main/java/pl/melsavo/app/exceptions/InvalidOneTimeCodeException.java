/*
 * MelsavoResponseException storing only the body string passed by callers.
 */
package pl.melsavo.app.exceptions;

public class InvalidOneTimeCodeException extends MelsavoResponseException {
    public InvalidOneTimeCodeException(String responseBody) {
        super(responseBody);
    }
}
