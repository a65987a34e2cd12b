/*
 * Fetches the list of transport providers from the server, saves it through
 * TransportProviderStorage and reports the outcome in several ways. fetchProviders works
 * synchronously and returns the list or null. loadProviders, updateProviders and reloadProviders
 * run the request as background tasks and signal through callbacks. updateProviders uses a
 * retrying task with progress and toast messages, and its callback may be null. loadProviders and
 * reloadProviders use a single-attempt task. saveProviders does no network work and only delegates
 * to TransportProviderStorage.loadProvidersListOrNotify.
 */
package app.ticket2;

import android.app.Activity;
import android.content.Context;

import app.callback.ContextCallback;
import app.callback.SuccessCompleteCallback;
import app.persistence.UserSession;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.MelsavoResponseException;
import pl.melsavo.app.exceptions.NoServiceProviderException;
import pl.melsavo.app.model.pojo.User;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.SingleRequestTask;
import pl.galtaza.operation.model.Response;
import pl.galtaza.operation.model.ResponseParser;

import request.ApiRequest;
import storage.TransportProviderStorage;
import apicalls.ProvidersRequest;

public abstract class TransportProvidersUpdater {

    public static TransportProvidersList fetchProviders(final Context context) {
        User user = UserSession.getUserWithToken(context);
        ApiRequest request = new ProvidersRequest();
        try {
            // Runs on the calling thread. Unlike the tariff fetches, the response is handed to the
            // parser without a null or isException check.
            Response response = request.execute(user.gettId());
            ResponseParser parser = new ResponseParser(response);
            TransportProvidersList object = (TransportProvidersList) parser.getObject();
            // Only a non-null list is saved, and a null parse result is returned to the caller as
            // it is.
            if (object != null) {
                TransportProviderStorage.saveProvidersList(context, object);
            }
            return object;
        } catch (MelsavoResponseException | FatalException ex) {
            return null;
        }
    }

    public static void loadProviders(final Activity activity, final SuccessCompleteCallback callback) {
        ProvidersRequest request = new ProvidersRequest();
        SingleRequestTask task = new SingleRequestTask(activity, request);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    TransportProvidersList providers = (TransportProvidersList) result;
                    TransportProviderStorage.saveProvidersList(activity, providers);
                    // The raw task result is passed on, which is the same object that was just
                    // saved.
                    callback.onSuccess(result);
                } catch (FatalException ex) {
                    // A failed save is reported as onComplete without onSuccess, the same signal
                    // as a failed request.
                    callback.onComplete();
                }
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                callback.onComplete();
            }

        });
        task.execute();
    }

    public static void saveProviders(Context context, ContextCallback callback) {
        TransportProviderStorage.loadProvidersListOrNotify(context, callback);
    }

    public static void updateProviders(final Activity activity, final ContextCallback callback) {
        // Captured once so that every listener branch skips the callback when none was given.
        final boolean notify = callback != null;
        ProvidersRequest request = new ProvidersRequest();
        RetryingRequestTask task = new RetryingRequestTask(activity, request);
        task.setMessageRes(R.string.msg_update_transport_service_providers);
        task.setToastMessageRes(R.string.msg_update_transpor_service_providers_done);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    TransportProvidersList providers = (TransportProvidersList) result;
                    TransportProviderStorage.saveProvidersList(activity, providers);
                    if (notify) {
                        callback.onUpdated(activity, providers, "");
                    }
                } catch (FatalException ex) {
                    if (notify) {
                        // The save failure is reported as a NoServiceProviderException, and the
                        // original FatalException is not passed on.
                        callback.onError(activity, new NoServiceProviderException());
                    }
                }
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                if (notify) {
                    callback.onError(activity, ex);
                }
            }

        });
        task.execute();
    }

    /**
     * Same flow as updateProviders but with a single attempt and no messages. The callback is
     * called without a null check, so it must be non-null here.
     */
    public static void reloadProviders(final Activity activity, final ContextCallback callback) {
        ProvidersRequest request = new ProvidersRequest();
        SingleRequestTask task = new SingleRequestTask(activity, request);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    TransportProvidersList providers = (TransportProvidersList) result;
                    TransportProviderStorage.saveProvidersList(activity, providers);
                    callback.onUpdated(activity, providers, "");
                } catch (FatalException ex) {
                    // As in updateProviders, a failed save reaches the callback as a
                    // NoServiceProviderException.
                    callback.onError(activity, new NoServiceProviderException());
                }
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                callback.onError(activity, ex);
            }

        });
        task.execute();
    }

}
