/*
 * Fetches the server's list of parking areas with a FetchParkingAreas request, saves it to
 * ParkingAreasCache and hands it to the caller. fetchAreas works synchronously and returns the
 * list. The three asynchronous variants run the request on a task, save the list in the listener's
 * onSuccess, and then notify a callback. They differ in task type (retrying with progress and
 * toast messages, or a single attempt) and in callback type. Two small helpers pass straight
 * through to the cache loader and to SelectedProvidersStore.
 */
package app.parking;

import android.app.Activity;
import android.content.Context;

import app.cache2.ParkingAreasCache;
import app.callback.ContextCallback;
import app.callback.SuccessCompleteCallback;
import app.persistence.UserSession;
import device.identity.SelectedProvidersStore;
import parking.FetchParkingAreas;
import request.ApiRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.MelsavoResponseException;
import pl.melsavo.app.exceptions.NoServiceProviderException;
import pl.melsavo.app.model.pojo.User;
import pl.melsavo.app.model.pojo.parking.ParkingAreasList;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.SingleRequestTask;
import pl.galtaza.operation.model.Response;
import pl.galtaza.operation.model.ResponseParser;

public abstract class ParkingAreasLoader {
    /**
     * Runs the request on the calling thread, using the token id of the session user from
     * UserSession. The result is either a list that was parsed and cached, or null.
     */
    public static ParkingAreasList fetchAreas(Context context) {

        User user = UserSession.getUserWithToken(context);
        ApiRequest request = new FetchParkingAreas();
        ParkingAreasList list = null;

        try {
            Response response = request.execute(user.gettId());
            ResponseParser parser = new ResponseParser(response);
            list = (ParkingAreasList) parser.getObject();

            // A parse that yields null leaves the existing cache untouched.
            if(list != null) {
                ParkingAreasCache.saveParkingAreas(context, list);
            }
        } catch (MelsavoResponseException e) {
            // Both handlers discard any list that was already parsed, so a list is returned only
            // when the whole try block completed.
            list = null;
        } catch (FatalException e) {
            list = null;
        }

        return list;

    }

    /**
     * Delegates to the cache's asynchronous load, which reports to the given callback.
     */
    public static void storeAreasCallback(Context context, ContextCallback callback) {
        ParkingAreasCache.loadParkingAreasAsync(context, callback);
    }

    /**
     * Passes the list through to SelectedProvidersStore together with the callback.
     */
    public static void notifyAreas(Context context, ParkingAreasList list, ContextCallback callback) {
        SelectedProvidersStore.fetchSelectedParkingAreas(context, list, callback);
    }

    /**
     * Uses a RetryingRequestTask that shows a progress message and a completion toast. The
     * callback is optional here.
     */
    public static void updateServiceProviders(final Activity activity,
                                              final ContextCallback callback) {

        // Computed once and captured by the listener; with a null callback the list is still
        // cached, but no one is notified.
        final boolean callbackPresent = callback != null;

        FetchParkingAreas request = new FetchParkingAreas();
        RetryingRequestTask task = new RetryingRequestTask(activity, request);
        task.setMessageRes(R.string.msg_update_parking_service_providers);
        task.setToastMessageRes(R.string.msg_update_parking_service_providers_done);
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object result) {

                try {

                    ParkingAreasList list = (ParkingAreasList)result;
                    ParkingAreasCache.saveParkingAreas(activity, list);

                    if(callbackPresent) {
                        // The list is saved before the callback sees it, so a callback that reads
                        // the cache finds the new data.
                        callback.onUpdated(activity, list, "");
                    }

                } catch (FatalException e) {

                    if(callbackPresent) {
                        // A FatalException is reported as a NoServiceProviderException, so the
                        // callback never receives the original cause.
                        callback.onError(activity, new NoServiceProviderException());
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

                if(callbackPresent) {
                    callback.onError(activity, e);
                }
            }

            // An empty result touches neither the cache nor the callback.
            @Override
            public void onEmpty() {

            }
        });
        task.execute();
    }

    /**
     * Same flow as updateServiceProviders, but with a single attempt and no messages. The callback
     * is not null-checked, so it must be non-null.
     */
    public static void loadServiceProviders(final Activity activity,
                                            final ContextCallback callback) {

        FetchParkingAreas request = new FetchParkingAreas();
        SingleRequestTask task = new SingleRequestTask(activity, request);
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object result) {

                try {

                    ParkingAreasList list = (ParkingAreasList)result;

                    ParkingAreasCache.saveParkingAreas(activity, list);
                    callback.onUpdated(activity, list, "");

                } catch (FatalException e) {
                    callback.onError(activity, new NoServiceProviderException());
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(activity, e);
            }

            @Override
            public void onEmpty() {

            }
        });
        task.execute();
    }

    /**
     * Reports through a SuccessCompleteCallback. onSuccess receives the raw task result after it
     * has been cached. A failed request or save produces only onComplete, with no exception passed
     * along.
     */
    public static void updateAreasAsync(final Context context,
                                        final SuccessCompleteCallback callback) {

        FetchParkingAreas request = new FetchParkingAreas();
        SingleRequestTask task = new SingleRequestTask(context, request);
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object result) {

                try {

                    ParkingAreasList list = (ParkingAreasList) result;
                    ParkingAreasCache.saveParkingAreas(context, list);

                    callback.onSuccess(result);

                } catch (FatalException e) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onComplete();
            }

            @Override
            public void onEmpty() {

            }
        });

        task.execute();
    }
}
