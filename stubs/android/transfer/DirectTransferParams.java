/*
 * Stand-in for the bank-transfer SDK's direct transfer request (not served): wraps the
 * TransactionParams handed to TransferActivity. The app imports it from package transfer.
 */
package transfer;

import java.io.Serializable;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;

public class DirectTransferParams implements Serializable {
    private final TransactionParams params;

    private DirectTransferParams(TransactionParams params) {
        this.params = params;
    }

    public static DirectTransferParams create(TransactionParams params) {
        return new DirectTransferParams(params);
    }

    public TransactionParams getParams() {
        return params;
    }
}
