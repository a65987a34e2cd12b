/*
 * Holds the response body plus an explicit exception code from the caller.
 */
package pl.melsavo.app.exceptions;

public class MobiltekException extends MelsavoResponseException {
    public MobiltekException(String responseBody, int exceptionCode) {
        super(responseBody, exceptionCode);
    }
}
