/*
 * Takes its message and exception code from a Response via the base constructor.
 */
package pl.melsavo.app.exceptions;

import pl.galtaza.operation.model.Response;

public class BlikErrorException extends MelsavoResponseException {

    public BlikErrorException(Response response) {
        super(response);
    }

}
