/*
 * Response exception subtype whose protected constructor passes a null message upward.
 */
package pl.melsavo.app.exceptions;

public class InvalidPinException extends MelsavoResponseException {

    protected InvalidPinException()
    {
        super((String)null);
    }

}
