/*
 * Stores the response body as its message; no exception code is set.
 */
package pl.melsavo.app.exceptions;

public class InvalidLDTransportConnectionException extends MelsavoResponseException {
    public InvalidLDTransportConnectionException(String responseBody) {
        super(responseBody);
    }
}
