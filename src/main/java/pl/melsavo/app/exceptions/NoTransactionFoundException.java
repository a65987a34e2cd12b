/*
 * MelsavoResponseException carrying only the response body string.
 */
package pl.melsavo.app.exceptions;

public class NoTransactionFoundException extends MelsavoResponseException {
    public NoTransactionFoundException(String responseBody) {
        super(responseBody);
    }
}
