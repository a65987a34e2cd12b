/*
 * Requests the account balance in the background and, when the answer holds an amount, writes it
 * as formatted money into the sub bar title and makes the title visible. Success, empty and
 * failure all stop the animation on the check-amount view, the view that SubBarStyler spins.
 */
package subbar;

import android.app.Activity;
import android.view.View;

import app.support.MoneyFormat;
import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.Amount;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.view.MelsavoSubBar;
import request.AmountCheckRequest;

/**
 * Checks the account balance (AmountCheck) and shows it in the sub bar title.
 */
public class SubBarMenu {

    public void show(Activity activity, MelsavoSubBar subBar) {
        // Without an activity or a sub bar there is nothing to update, so no request is made.
        if (activity == null || subBar == null) {
            return;
        }
        RetryingRequestTask task = new RetryingRequestTask(activity, new AmountCheckRequest());
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                // A result of another type, or one with a null amount, leaves the title as it was.
                if (result instanceof Amount && ((Amount) result).getAmount() != null) {
                    subBar.setTitle(MoneyFormat.formatCents(((Amount) result).getAmount()));
                    subBar.setTitleVisibility(View.VISIBLE);
                }
                subBar.findViewById(R.id.check_amount).clearAnimation();
            }

            @Override
            public void onEmpty() {
                subBar.findViewById(R.id.check_amount).clearAnimation();
            }

            @Override
            public void onFailure(Exception exception) {
                subBar.findViewById(R.id.check_amount).clearAnimation();
            }
        });
        task.execute();
    }
}
