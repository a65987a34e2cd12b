/*
 * Stores the response body as its message; the exception code stays -1.
 */
package pl.melsavo.app.exceptions;

public class LicensePlateAlreadyExistsException extends MelsavoResponseException {
    public LicensePlateAlreadyExistsException(String responseBody) {
        super(responseBody);
    }
}
