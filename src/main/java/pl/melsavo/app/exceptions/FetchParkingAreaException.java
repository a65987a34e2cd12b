/*
 * MelsavoResponseException that stores the given response body as its message.
 */
package pl.melsavo.app.exceptions;

public class FetchParkingAreaException extends MelsavoResponseException {
    public FetchParkingAreaException(String responseBody) {
        super(responseBody);
    }
}
