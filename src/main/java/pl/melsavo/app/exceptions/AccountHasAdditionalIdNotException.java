/*
 * Wraps a response body string; the exception code stays -1.
 */
package pl.melsavo.app.exceptions;

public class AccountHasAdditionalIdNotException extends MelsavoResponseException {
    public AccountHasAdditionalIdNotException(String responseBody) {
        super(responseBody);
    }
}
