/*
 * Checked exception outside the Melsavo hierarchy that only wraps a cause.
 */
package pl.melsavo.app.exceptions;

public class CryptoException extends Exception {
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
