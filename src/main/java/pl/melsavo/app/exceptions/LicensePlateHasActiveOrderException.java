/*
 * Response-body exception built through the single-string base constructor.
 */
package pl.melsavo.app.exceptions;

public class LicensePlateHasActiveOrderException extends MelsavoResponseException {
    public LicensePlateHasActiveOrderException(String responseBody) {
        super(responseBody);
    }
}
