/*
 * Callback contract run after a call, given the response and an exception.
 */
package pl.galtaza.operation.model;

import pl.melsavo.app.exceptions.MelsavoResponseException;

abstract public class AfterRunner {
    abstract public void afterResponse(Response response, MelsavoResponseException exception);
}
