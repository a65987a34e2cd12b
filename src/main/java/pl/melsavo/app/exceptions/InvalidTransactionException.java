/*
 * MelsavoResponseException carrying the body as its message and code -1.
 */
package pl.melsavo.app.exceptions;

public class InvalidTransactionException extends MelsavoResponseException {
    public InvalidTransactionException(String responseBody) {
        super(responseBody);
    }
}
