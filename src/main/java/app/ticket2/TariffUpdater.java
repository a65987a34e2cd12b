/*
 * Fetches a transport provider's tariff from the server and caches it in a per-provider file.
 * updateTariff runs the request as a retrying background task with user-visible messages and
 * reports through a ContextCallback. fetchTariffById and fetchTariff run the request synchronously
 * on the caller's thread and return the tariff or null. Every path that saves stamps the provider
 * id onto the tariff first and writes it under the name "tt" + id + ".cache".
 */
package app.ticket2;

import android.content.Context;

import java.io.FileNotFoundException;

import app.callback.ContextCallback;
import app.persistence.UserSession;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.CheckSumMelsavoException;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.MelsavoTimeOutException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.exceptions.SystemUnavailableException;
import pl.melsavo.app.model.pojo.User;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.galtaza.operation.model.Response;
import pl.galtaza.operation.model.ResponseParser;

import storage.TransportTariffStorage;
import apicalls.TariffRequest;

public abstract class TariffUpdater {
    public static void deleteTariffCache(Context context, TransportProvider provider) {
        // The name must match the one used when saving; for provider id 7 this deletes
        // "tt7.cache".
        TransportTariffStorage.deleteTariff(context, "tt" + provider.getId() + ".cache");
    }

    /**
     * Missing, unreadable or corrupt cache files all give null, so callers cannot tell a cache
     * miss from a read failure.
     */
    public static TransportTariff loadCachedTariff(Context context, int providerId) {
        try {
            return TransportTariffStorage.loadTariff(context, providerId);
        } catch (FatalException | FileNotFoundException | SerializationException e) {
            return null;
        }
    }

    public static void updateTariff(final Context context, final TransportProvider provider, final ContextCallback callback) {
        TariffRequest request = new TariffRequest(provider.getId());
        RetryingRequestTask task = new RetryingRequestTask(context, request);
        task.setMessage(context.getString(R.string.msg_update_tariff, provider.getName()));
        // The task is also given a general missing-data error message to show.
        task.showMessageRes(R.string.missing_data_general_error);

        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                TransportTariff tariff = (TransportTariff) result;
                // The provider id is set before saving, so the cached copy carries it too.
                tariff.setTransportProviderId(provider.getId());
                String tariffCacheName = "tt" + provider.getId() + ".cache";
                try {
                    TransportTariffStorage.saveTariff(context, tariffCacheName, tariff);
                } catch (FatalException e) {
                    // The return keeps onUpdated from also firing after a failed save, so the
                    // callback gets exactly one of onError or onUpdated here.
                    callback.onError(context, e);
                    return;
                }
                callback.onUpdated(context, tariff, "");
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex) {
                callback.onError(context, ex);
            }
        });
        task.execute();
    }

    /**
     * Runs the request on the calling thread and returns null when there is no response or the
     * response is an exception.
     */
    public static TransportTariff fetchTariffById(final Context context, final int transportProviderId) throws CheckSumMelsavoException, InternetConnectionException, MelsavoTimeOutException, OrderNotReadyException, SystemUnavailableException {
        User user = UserSession.getUserWithToken(context);

        TariffRequest request = new TariffRequest(transportProviderId);
        Response response = request.execute(user.gettId());
        if (response != null && !response.isException()) {
            ResponseParser parser = new ResponseParser(response);
            TransportTariff tariff = (TransportTariff) parser.getObject();
            tariff.setTransportProviderId(transportProviderId);
            String tariffCacheName = "tt" + transportProviderId + ".cache";

            // A failed save is ignored here and the fetched tariff is still returned, so the cache
            // may stay stale.
            try {
                TransportTariffStorage.saveTariff(context, tariffCacheName, tariff);
            } catch (FatalException ex) {
            }

            return tariff;
        } else {
            return null;
        }
    }


    /**
     * Same flow as fetchTariffById, keyed by the provider object, except that a failed save makes
     * the method return null even though the tariff was fetched.
     */
    public static TransportTariff fetchTariff(final Context context, final TransportProvider transportProvider) throws CheckSumMelsavoException, InternetConnectionException, MelsavoTimeOutException, OrderNotReadyException, SystemUnavailableException {
        User user = UserSession.getUserWithToken(context);

        TariffRequest request = new TariffRequest(transportProvider.getId());
        Response response = request.execute(user.gettId());
        if (response != null && !response.isException()) {
            ResponseParser parser = new ResponseParser(response);
            TransportTariff tariff = (TransportTariff) parser.getObject();
            tariff.setTransportProviderId(transportProvider.getId());
            String tariffCacheName = "tt" + transportProvider.getId() + ".cache";

            try {
                TransportTariffStorage.saveTariff(context, tariffCacheName, tariff);
                return tariff;
            } catch (FatalException e) {
                return null;
            }
        } else {
            return null;
        }
    }


}
