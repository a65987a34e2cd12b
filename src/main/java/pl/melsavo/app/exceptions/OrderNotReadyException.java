/*
 * Holds the response body as its message; no code is given.
 */
package pl.melsavo.app.exceptions;

public class OrderNotReadyException extends MelsavoResponseException {
    public OrderNotReadyException(String responseBody) {
        super(responseBody);
    }
}
