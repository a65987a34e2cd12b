/*
 * Reads its message and exception code from the given Response via the base.
 */
package pl.melsavo.app.exceptions;

import pl.galtaza.operation.model.Response;

public class ParkfieldPaymentTimeOutException extends MelsavoResponseException {
    public ParkfieldPaymentTimeOutException(Response response) {
        super(response);
    }
}
