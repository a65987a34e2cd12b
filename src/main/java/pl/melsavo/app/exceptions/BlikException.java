/*
 * Message and exception code are both read from the given Response.
 */
package pl.melsavo.app.exceptions;

import pl.galtaza.operation.model.Response;

public class BlikException extends MelsavoResponseException {

    public BlikException(Response response) {
        super(response);
    }

}
