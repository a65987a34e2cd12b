/*
 * Stores the response body, which getMessage returns as is.
 */
package pl.melsavo.app.exceptions;

public class InvalidServiceProviderException extends MelsavoResponseException {
    public InvalidServiceProviderException(String responseBody) {
        super(responseBody);
    }
}
