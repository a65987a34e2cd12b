/*
 * Holds the response body; getExceptionCode reports the default -1.
 */
package pl.melsavo.app.exceptions;

public class InvalidCaptchCodeException extends MelsavoResponseException {
    public InvalidCaptchCodeException(String responseBody) {
        super(responseBody);
    }
}
