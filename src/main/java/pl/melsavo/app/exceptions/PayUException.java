/*
 * Message and exception code are both read from the given Response.
 */
package pl.melsavo.app.exceptions;

import pl.galtaza.operation.model.Response;

public class PayUException extends MelsavoResponseException {

    public PayUException(Response response) {
        super(response);
    }
}
