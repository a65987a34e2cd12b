/*
 * Fetches the payment providers through a retrying request, caches them in a static field and
 * derives global flags in Constants from the provider names they contain. loadPaymentProviders
 * answers from the cache when it can; otherwise the request's success handler fills the cache,
 * sets the flags, notifies the caller and records the time in MainMenuActivity.lastRunTimes[1].
 * showPaymentMethodChooser does not use the cache and turns a given array of payment methods into
 * a one-tap choice dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.model.pojo.PayUPaymentMethod;
import pl.melsavo.app.model.pojo.PaymentProvider;
import pl.melsavo.app.model.pojo.PaymentProvidersContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;

import app.callback.PaymentProvidersCallback;
import app.callback.StringActionCallback;

import app.payment.requests.FetchPaymentProvidersRequest;

import app.support.PaymentOptions;

public abstract class PaymentDialogs {

    /**
     * Shared by all callers for the life of the process; null until the first successful fetch,
     * and replaced by each later one.
     */
    private static PaymentProvidersContainer providersContainer;

    static void setProvidersContainer(final PaymentProvidersContainer providersContainer) {
        PaymentDialogs.providersContainer = providersContainer;
    }

    public static void loadPaymentProviders(final Context context, final PaymentProvidersCallback callback, final boolean suspended) {
        // The cache is used only when it is filled, a callback is given and suspended is false; a
        // null callback or suspended true always starts a fetch, even with a filled cache.
        if (providersContainer != null && callback != null && !suspended) {
            callback.onProviders(providersContainer, null);
        } else {
            FetchPaymentProvidersRequest req = new FetchPaymentProvidersRequest();

            RetryingRequestTask requestTask = new RetryingRequestTask(context, req);
            requestTask.setMessageRes(R.string.msg_user_data_loading);
            requestTask.setSuspended(!suspended);
            requestTask.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof PaymentProvidersContainer) {
                        PaymentProvidersContainer container = (PaymentProvidersContainer) result;
                        setProvidersContainer(container);
                        // verbose is cleared before the loop, so it ends true only if this
                        // response lists the mobilTek provider, whereas disabledFeature and
                        // testMode are only ever set to true here and stay set from earlier
                        // fetches.
                        Constants.verbose = false;
                        for (PaymentProvider provider : container.getPaymentProviders()) {
                            if (PaymentOptions.blik.getName().equals(provider.getName())
                                    || PaymentOptions.blikProd.getName().equals(provider.getName())) {
                                Constants.disabledFeature = true;
                            } else if (PaymentOptions.payU.getName().equals(provider.getName())) {
                                Constants.testMode = true;
                            } else if (PaymentOptions.mobilTek.getName().equals(provider.getName())) {
                                Constants.verbose = true;
                            }
                        }
                        if (callback != null) {
                            callback.onProviders(container, null);
                        }
                        MainMenuActivity.lastRunTimes[1] = System.currentTimeMillis();
                    }
                }

                // Failure and empty results leave the cache and flags unchanged and never reach
                // the callback, so the caller gets no answer in those cases.
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onEmpty() {
                }
            });
            requestTask.execute();
        }
    }

    public static void showPaymentMethodChooser(final Context context, final PayUPaymentMethod[] availableMethods, boolean cancelable, final StringActionCallback callback) {
        String[] methods = new String[availableMethods.length];
        int i = 0;
        for (PayUPaymentMethod method : availableMethods) {
            methods[i++] = method.getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.dp_msg_payment_provider);
        // -1 leaves no method checked; the tapped index maps back into availableMethods, so
        // onFinish gets that method's getValue rather than its displayed name.
        builder.setSingleChoiceItems(methods, -1, (dialog, item) -> {
                dialog.dismiss();
                callback.onFinish(availableMethods[item].getValue());
        });
        builder.setNegativeButton(R.string.button_cancel, (dialog, item) -> {
                dialog.dismiss();
                callback.onStart();
        });
        builder.setCancelable(cancelable);
        builder.create();
        builder.show();
    }
}
