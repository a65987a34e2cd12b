/*
 * MelsavoResponseException holding only the response body string.
 */
package pl.melsavo.app.exceptions;

public class ParkingFinishException extends MelsavoResponseException {

    public ParkingFinishException(String responseBody) {
        super(responseBody);
    }

}
