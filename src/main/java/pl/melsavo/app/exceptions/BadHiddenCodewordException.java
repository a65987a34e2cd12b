/*
 * MelsavoResponseException carrying just the response body passed by callers.
 */
package pl.melsavo.app.exceptions;

public class BadHiddenCodewordException extends MelsavoResponseException {
    public BadHiddenCodewordException(String responseBody) {
        super(responseBody);
    }
}
