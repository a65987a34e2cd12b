/*
 * Response-body exception with no explicit code, so getExceptionCode returns -1.
 */
package pl.melsavo.app.exceptions;

public class AccountNotPrePaidException extends MelsavoResponseException {
    public AccountNotPrePaidException(String responseBody) {
        super(responseBody);
    }
}
