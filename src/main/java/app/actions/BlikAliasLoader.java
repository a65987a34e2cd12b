/*
 * Fetches the user's BLIK aliases with a retrying request task that waits the given delay between
 * attempts and shows a progress message. It hands a successful result to the ListCallback as a
 * list and forwards failures to onError.
 */
package app.actions;

import android.content.Context;

import java.util.Arrays;

import app.payment.requests.FetchBlikAliasesRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.BlikAliasContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;

import app.callback.ListCallback;

public abstract class BlikAliasLoader {
    public static void loadBlikAliases(Context context, final ListCallback callback, long retryDelay) {
        FetchBlikAliasesRequest fetchBlikAliasesRequest  = new FetchBlikAliasesRequest();
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, fetchBlikAliasesRequest );
        retryingRequestTask.setRetryDelay(retryDelay);
        retryingRequestTask.setMessageRes(R.string.dp_msg_getting_payment_blik_aliases);
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object obj) {
                // A result of any other type, like an empty result, produces no callback at all,
                // so the caller must not wait on one.
                if (obj instanceof BlikAliasContainer) {
                    BlikAliasContainer blikAliasContainer = (BlikAliasContainer) obj;
                    // Arrays.asList returns a fixed-size list backed by the container's array, so
                    // callers cannot add or remove entries.
                    callback.onList(Arrays.asList(blikAliasContainer.getBlikAliases()));
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }
        });
        retryingRequestTask.execute();
    }
}
