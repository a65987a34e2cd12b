/*
 * MelsavoResponseException subtype whose protected constructor sets a null message.
 */
package pl.melsavo.app.exceptions;

public class SystemMessageException extends MelsavoResponseException {

    protected SystemMessageException()
    {
        super((String)null);
    }

}
