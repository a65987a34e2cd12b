/*
 * MelsavoResponseException with the given body as its message and code -1.
 */
package pl.melsavo.app.exceptions;

public class InvalidCRCSumException extends MelsavoResponseException {
    public InvalidCRCSumException(String responseBody) {
        super(responseBody);
    }
}
