/*
 * Response exception subtype with a null message, built through a protected constructor.
 */
package pl.melsavo.app.exceptions;

public class CannotBuyThisTicketException extends MelsavoResponseException {

    protected CannotBuyThisTicketException()
    {
        super((String)null);
    }

}
