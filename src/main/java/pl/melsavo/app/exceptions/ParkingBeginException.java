/*
 * Parking-start failure whose message becomes "PARKING_TARIFF_UPDATE" when Constants.firstRun is
 * false and the details contain "taryfa", in any letter case.
 */
package pl.melsavo.app.exceptions;

import pl.melsavo.app.utils.Constants;

public class ParkingBeginException extends MelsavoResponseException {

    public ParkingBeginException(String responseBody, String responseDetails) {
        super(responseBody);
        if (!Constants.firstRun && responseDetails != null && responseDetails.toLowerCase().contains("taryfa"))
            setResponseBody("PARKING_TARIFF_UPDATE");
    }

}
