/*
 * MelsavoResponseException subtype carrying a null message; its only constructor is protected.
 */
package pl.melsavo.app.exceptions;

public class InvalidPasswordException extends MelsavoResponseException {

    protected InvalidPasswordException()
    {
        super((String)null);
    }

}
