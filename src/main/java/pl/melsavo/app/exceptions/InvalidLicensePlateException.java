/*
 * Carries the response body and leaves the exception code at -1.
 */
package pl.melsavo.app.exceptions;

public class InvalidLicensePlateException extends MelsavoResponseException {
    public InvalidLicensePlateException(String responseBody) {
        super(responseBody);
    }
}
