/*
 * MelsavoResponseException that stores only the response body as its message.
 */
package pl.melsavo.app.exceptions;

public class AccountExistsException extends MelsavoResponseException {
    public AccountExistsException(String responseBody) {
        super(responseBody);
    }
}
