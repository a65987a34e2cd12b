/*
 * Stand-in for the bank-transfer SDK's TransferResult (not served): the outcome that
 * TransferActivity returns. e() = paid, d() = error code of an unpaid transfer.
 */
package pl.welrilin.p24lib.transfer;

import java.io.Serializable;

public class TransferResult implements Serializable {
    private final boolean success;
    private final String errorCode;

    public TransferResult(boolean success, String errorCode) {
        this.success = success;
        this.errorCode = errorCode;
    }

    public boolean e() {
        return success;
    }

    public String d() {
        return errorCode;
    }
}
