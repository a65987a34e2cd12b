/*
 * Response-body exception; getMessage returns the body passed in.
 */
package pl.melsavo.app.exceptions;

public class NoAdditionalTicketParamsException extends MelsavoResponseException {
    public NoAdditionalTicketParamsException(String responseBody) {
        super(responseBody);
    }
}
