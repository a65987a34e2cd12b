/*
 * Response exception whose getMessage returns the response body given here.
 */
package pl.melsavo.app.exceptions;

public class AccountDisabledException extends MelsavoResponseException {
    public AccountDisabledException(String responseBody) {
        super(responseBody);
    }
}
