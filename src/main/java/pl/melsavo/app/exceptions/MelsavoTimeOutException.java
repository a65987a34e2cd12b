/*
 * MelsavoResponseException that stores only the response body, with code -1.
 */
package pl.melsavo.app.exceptions;

public class MelsavoTimeOutException extends MelsavoResponseException {
    public MelsavoTimeOutException(String responseBody) {
        super(responseBody);
    }
}
