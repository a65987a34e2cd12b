/*
 * Stores the supplied body, which getMessage returns unchanged.
 */
package pl.melsavo.app.exceptions;

public class ParkingZoneNotFoundException extends MelsavoResponseException {
    public ParkingZoneNotFoundException(String responseBody) {
        super(responseBody);
    }
}
