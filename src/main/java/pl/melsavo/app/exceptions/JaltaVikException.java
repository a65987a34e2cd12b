/*
 * Carries both the response body and an explicit exception code.
 */
package pl.melsavo.app.exceptions;

public class JaltaVikException extends MelsavoResponseException {
    public JaltaVikException(String responseBody, int exceptionCode) {
        super(responseBody, exceptionCode);
    }
}
