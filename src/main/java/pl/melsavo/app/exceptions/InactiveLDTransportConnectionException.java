/*
 * Wraps a response body string as its message; the exception code stays at the default -1.
 */
package pl.melsavo.app.exceptions;

public class InactiveLDTransportConnectionException extends MelsavoResponseException {
    public InactiveLDTransportConnectionException(String responseBody) {
        super(responseBody);
    }
}
