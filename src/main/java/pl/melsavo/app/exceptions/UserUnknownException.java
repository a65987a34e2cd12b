/*
 * Response exception subtype, created with a null message through a protected constructor.
 */
package pl.melsavo.app.exceptions;

public class UserUnknownException extends MelsavoResponseException {

    protected UserUnknownException()
    {
        super((String)null);
    }

}
