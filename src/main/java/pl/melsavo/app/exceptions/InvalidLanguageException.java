/*
 * MelsavoResponseException whose getMessage returns the supplied body string.
 */
package pl.melsavo.app.exceptions;

public class InvalidLanguageException extends MelsavoResponseException {
    public InvalidLanguageException(String responseBody) {
        super(responseBody);
    }
}
