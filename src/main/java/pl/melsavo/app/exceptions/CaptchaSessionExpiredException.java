/*
 * Stores the response body string; getMessage returns it unchanged.
 */
package pl.melsavo.app.exceptions;

public class CaptchaSessionExpiredException extends MelsavoResponseException {
    public CaptchaSessionExpiredException(String responseBody) {
        super(responseBody);
    }
}
