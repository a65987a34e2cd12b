/*
 * Stand-in for the bank-transfer SDK's TransferActivity (not served). Billing: no bank is
 * contacted, so every transfer comes back unpaid. Only a test may mark the next transfer paid,
 * with completeNext(true). The activity finishes at once with RESULT_OK and a TransferResult.
 */
package pl.welrilin.p24lib.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import transfer.DirectTransferParams;

public class TransferActivity extends Activity {
    public static final String EXTRA_PARAMS = "pl.welrilin.p24lib.PARAMS";
    public static final String EXTRA_RESULT = "pl.welrilin.p24lib.RESULT";
    public static final String ERROR_CANCELLED = "TRANSFER_CANCELLED";

    private static boolean nextPaid = false;

    /** For tests only: the next transfer ends paid (true) or unpaid (false). */
    public static void completeNext(boolean paid) {
        nextPaid = paid;
    }

    /** Intent that starts a transfer with the given parameters. */
    public static Intent d0(Context context, DirectTransferParams params) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = nextPaid;
        nextPaid = false;
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, new TransferResult(paid, paid ? null : ERROR_CANCELLED));
        setResult(RESULT_OK, data);
        finish();
    }
}
