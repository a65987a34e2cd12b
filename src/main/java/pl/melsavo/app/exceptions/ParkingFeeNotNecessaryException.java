/*
 * Stores the response body as its message, with code -1.
 */
package pl.melsavo.app.exceptions;

public class ParkingFeeNotNecessaryException extends MelsavoResponseException {
    public ParkingFeeNotNecessaryException(String responseBody) {
        super(responseBody);
    }
}
