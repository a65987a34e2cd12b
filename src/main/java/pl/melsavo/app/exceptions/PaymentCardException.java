/*
 * MelsavoResponseException subtype built only through a protected, message-less constructor.
 */
package pl.melsavo.app.exceptions;

public class PaymentCardException extends MelsavoResponseException {

    protected PaymentCardException()
    {
        super((String)null);
    }

}
