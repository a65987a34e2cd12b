/*
 * MelsavoResponseException with a body-only constructor and the default code.
 */
package pl.melsavo.app.exceptions;

public class InvalidTicketIdException extends MelsavoResponseException {
    public InvalidTicketIdException(String responseBody) {
        super(responseBody);
    }
}
