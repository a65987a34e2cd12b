/*
 * Carries both the response body and the exception code passed by callers.
 */
package pl.melsavo.app.exceptions;

public class PayUDepositNotFoundException extends MelsavoResponseException {
    public PayUDepositNotFoundException(String responseBody, int exceptionCode) {
        super(responseBody, exceptionCode);
    }
}
