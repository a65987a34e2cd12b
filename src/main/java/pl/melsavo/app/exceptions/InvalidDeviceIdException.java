/*
 * Response-body-only exception within the MelsavoResponseException family.
 */
package pl.melsavo.app.exceptions;

public class InvalidDeviceIdException extends MelsavoResponseException {
    public InvalidDeviceIdException(String responseBody) {
        super(responseBody);
    }
}
