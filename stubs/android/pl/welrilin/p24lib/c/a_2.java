/*
 * Stand-in for the bank-transfer SDK's result helper (not served): U(intent) reads the
 * TransferResult from the Intent that TransferActivity returns.
 */
package pl.welrilin.p24lib.c;

import android.content.Intent;

import pl.welrilin.p24lib.transfer.TransferActivity;
import pl.welrilin.p24lib.transfer.TransferResult;

public class a_2 {

    public static TransferResult U(Intent data) {
        if (data == null) {
            return new TransferResult(false, TransferActivity.ERROR_CANCELLED);
        }
        return (TransferResult) data.getSerializableExtra(TransferActivity.EXTRA_RESULT);
    }
}
