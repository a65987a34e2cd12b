/*
 * MelsavoResponseException built from a body string only; the exception code stays -1.
 */
package pl.melsavo.app.exceptions;

public class ChangingPaymentMethodImpossibleException extends MelsavoResponseException {
    public ChangingPaymentMethodImpossibleException(String responseBody) {
        super(responseBody);
    }
}
