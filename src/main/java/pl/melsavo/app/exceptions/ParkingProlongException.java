/*
 * Response-body exception; getExceptionCode returns the default -1.
 */
package pl.melsavo.app.exceptions;

public class ParkingProlongException extends MelsavoResponseException {
    public ParkingProlongException(String responseBody) {
        super(responseBody);
    }
}
