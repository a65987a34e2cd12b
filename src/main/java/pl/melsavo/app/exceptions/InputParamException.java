/*
 * MelsavoResponseException holding the response body, with the default code -1.
 */
package pl.melsavo.app.exceptions;

public class InputParamException extends MelsavoResponseException {
    public InputParamException(String responseBody) {
        super(responseBody);
    }
}
