/*
 * Holds the response body as its message; no exception code is set.
 */
package pl.melsavo.app.exceptions;

public class ConcludeTicketException extends MelsavoResponseException {
    public ConcludeTicketException(String responseBody) {
        super(responseBody);
    }
}
