/*
 * Response exception subtype with a null message and a protected constructor.
 */
package pl.melsavo.app.exceptions;

public class SMSCodeAlreadyExistsException extends MelsavoResponseException {

    protected SMSCodeAlreadyExistsException()
    {
        super((String)null);
    }

}
