/*
 * Response-body exception inside the MelsavoException hierarchy, with the default code -1.
 */
package pl.melsavo.app.exceptions;

public class CheckSumMelsavoException extends MelsavoResponseException {
    public CheckSumMelsavoException(String responseBody) {
        super(responseBody);
    }
}
