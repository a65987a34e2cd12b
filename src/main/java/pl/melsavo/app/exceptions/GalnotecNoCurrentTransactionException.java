/*
 * Carries only the response body, which getMessage returns.
 */
package pl.melsavo.app.exceptions;

public class GalnotecNoCurrentTransactionException extends MelsavoResponseException {
    public GalnotecNoCurrentTransactionException(String responseBody) {
        super(responseBody);
    }
}
