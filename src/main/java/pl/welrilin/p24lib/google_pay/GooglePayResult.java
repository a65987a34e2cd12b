/*
 * Serializable outcome of a payment attempt, created only through its two factories because the
 * constructor is private. completed() sets isCompleted with no error code; error(code) sets
 * isError and keeps the given code. No getters are declared, and toString prints all three fields.
 */
package pl.welrilin.p24lib.google_pay;

import java.io.Serializable;

public class GooglePayResult implements Serializable {

    private boolean isCompleted;
    private boolean isError;
    private String errorCode;

    private GooglePayResult(boolean isCompleted, boolean isError, String errorCode) {
        this.isCompleted = isCompleted;
        this.isError = isError;
        this.errorCode = errorCode;
    }

    public static GooglePayResult completed() {
        return new GooglePayResult(true, false, null);
    }

    public static GooglePayResult error(String errorCode) {
        return new GooglePayResult(false, true, errorCode);
    }

    @Override
    public String toString() {
        return "GooglePayResult{" +
                "isCompleted=" + isCompleted +
                ", isError=" + isError +
                ", errorCode=" + errorCode +
                '}';
    }
}
