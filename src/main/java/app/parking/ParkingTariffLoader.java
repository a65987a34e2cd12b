/*
 * Downloads the tariff for one parking area element, stamps it with the element's id and stores it
 * in ParkingTariffCache under a file name built from that id. The stored tariff is read back by id
 * through getCachedTariff. Two asynchronous paths use a RetryingRequestTask whose progress message
 * is a string resource followed by the element's basename; they differ in callback type.
 * downloadTariff does the same work synchronously and lets the request's checked exceptions reach
 * the caller.
 */
package app.parking;

import android.content.Context;

import java.io.FileNotFoundException;

import app.cache2.ParkingTariffCache;
import app.callback.ContextCallback;
import app.callback.SuccessCompleteCallback;
import app.persistence.UserSession;
import parking.FetchParkingTariff;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.CheckSumMelsavoException;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.MelsavoTimeOutException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.exceptions.SystemUnavailableException;
import pl.melsavo.app.model.pojo.User;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingTariff;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.galtaza.operation.model.Response;
import pl.galtaza.operation.model.ResponseParser;

public abstract class ParkingTariffLoader {

    /**
     * Returns null if the tariff was never saved, cannot be deserialized or fails to load, so null
     * means "no usable cached tariff".
     */
    public static ParkingTariff getCachedTariff(Context context, int parkingAreaElementId) {
        ParkingTariff tariff = null;
        try {
            tariff = ParkingTariffCache.loadTariff(context, parkingAreaElementId);
        } catch (FatalException | FileNotFoundException | SerializationException e) {
            tariff = null;
        }
        return tariff;
    }

    public static void updateTariffAsync(final Context context,
                                         final ParkingAreaListElement element,
                                         final SuccessCompleteCallback callback) {

        FetchParkingTariff request = new FetchParkingTariff(element.getId());
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        // The basename is appended directly to the resource text with no separator added.
        task.setMessage(context.getString(R.string.msg_update_tansport_tariff) + element.getBasename());
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object result) {

                ParkingTariff tariff = (ParkingTariff) result;
                // The element id is set before saving, so the cached tariff records which element
                // it belongs to.
                tariff.setParkingAreaElementId(element.getId());

                // The cache name depends only on the element id; for example, id 42 gives
                // "ptar42.cache", and a later download for the same element uses the same name.
                String tariffName = "ptar" + element.getId() + ".cache";

                try {
                    ParkingTariffCache.saveTariff(context, tariffName, tariff);
                    callback.onSuccess(tariff);
                } catch (FatalException e) {
                    // If the save fails, only onComplete is called; onSuccess is reached only
                    // after the tariff has been stored.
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

    /**
     * Same download and save steps as updateTariffAsync, but reports through a ContextCallback.
     */
    public static void updateTariffWithCallback(final Context context,
                                                final ParkingAreaListElement element,
                                                final ContextCallback callback) {

        FetchParkingTariff request = new FetchParkingTariff(element.getId());
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessage(context.getString(R.string.msg_update_tansport_tariff) + element.getBasename());
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object result) {

                ParkingTariff tariff = (ParkingTariff) result;
                tariff.setParkingAreaElementId(element.getId());

                String tariffName = "ptar" + element.getId() + ".cache";

                try {
                    ParkingTariffCache.saveTariff(context, tariffName, tariff);
                    callback.onUpdated(context, tariff, "");
                } catch (FatalException e) {
                    // Unlike the parking-area loaders, the FatalException itself is passed to the
                    // callback.
                    callback.onError(context, e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(context, e);
            }

            @Override
            public void onEmpty() {

            }
        });
        task.execute();
    }

    /**
     * Runs on the calling thread with the session user's token id. A null response or one flagged
     * as an exception returns without saving and without an error.
     */
    public static void downloadTariff(Context context, ParkingAreaListElement element) throws
            CheckSumMelsavoException, InternetConnectionException, MelsavoTimeOutException,
            OrderNotReadyException, SystemUnavailableException {

        FetchParkingTariff request = new FetchParkingTariff(element.getId());
        User user = UserSession.getUserWithToken(context);
        Response response = request.execute(user.gettId());

        if(response != null && !response.isException()) {

            // The parsed object is cast to ParkingTariff and stamped with the element id before
            // saving, as in the asynchronous paths.
            ParkingTariff tariff = (ParkingTariff) new ResponseParser(response).getObject();
            tariff.setParkingAreaElementId(element.getId());

            String tariffName = "ptar" + element.getId() + ".cache";

            try {

                ParkingTariffCache.saveTariff(context, tariffName, tariff);

            } catch (FatalException e) {
            }
        }
    }

}
