/*
 * Holds the response body string; no exception code is supplied.
 */
package pl.melsavo.app.exceptions;

public class InvalidTicketLineNumberException extends MelsavoResponseException {
    public InvalidTicketLineNumberException(String responseBody) {
        super(responseBody);
    }
}
