/*
 * Each public method builds one ApiRequest subclass and passes it to run(). run() hands it to
 * DataSyncManager.runRetryingRequest and turns both success and failure into one Consumer call
 * that gets the result or null. The public methods then check the result's type, so a failure and
 * an answer of an unexpected type both reach the callback as null, while buyTicket drops them.
 * loadTariffs sends one request per EVS and joins the answers with a shared counter, and
 * pollStatus delays its request on the main looper.
 */
package galnotec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.callback.ResultCallback;
import callbacks2.ChargingStatusCallback;
import callbacks2.LocationCallback;
import callbacks2.MapCallback;
import callbacks2.StartChargingCallback;
import request.ApiRequest;
import sync.DataSyncManager;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.galnotec.ChargingStatusContainer;
import pl.melsavo.app.model.pojo.galnotec.EvsPojo;
import pl.melsavo.app.model.pojo.galnotec.LocationContainer;
import pl.melsavo.app.model.pojo.galnotec.StartChargingContainer;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentContainer;

/**
 * The charging requests of the map and charge screens. Each answer reaches its callback, or null
 * when the request failed (the task shows the error itself).
 */
public abstract class GalnotecRequests {

    /**
     * The request classes differ only in the name they return and the entries they put in the
     * inherited params map.
     */
    static class FetchLocationsRequest extends ApiRequest {
        private final double latitude;
        private final double longitude;

        FetchLocationsRequest(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected String getName() {
            return "GalnotecFetchLocations";
        }

        @Override
        protected void fillParams() {
            // Coordinates are sent as decimal strings made by String.valueOf.
            params.put("LATITUDE", String.valueOf(latitude));
            params.put("LONGITUDE", String.valueOf(longitude));
        }
    }

    static class FetchTariffRequest extends ApiRequest {
        private final String evsId;

        FetchTariffRequest(String evsId) {
            this.evsId = evsId;
        }

        @Override
        protected String getName() {
            return "GalnotecFetchTariff";
        }

        @Override
        protected void fillParams() {
            params.put("EVS_ID", evsId);
        }
    }

    static class StartChargingRequest extends ApiRequest {
        private final String evsId;

        StartChargingRequest(String evsId) {
            this.evsId = evsId;
        }

        @Override
        protected String getName() {
            return "GalnotecStartCharging";
        }

        @Override
        protected void fillParams() {
            params.put("EVS_ID", evsId);
        }
    }

    static class StopChargingRequest extends ApiRequest {
        @Override
        protected String getName() {
            return "GalnotecStopCharging";
        }

        @Override
        protected void fillParams() {
        }
    }

    static class BuyRequest extends ApiRequest {
        @Override
        protected String getName() {
            return "GalnotecBuy";
        }

        @Override
        protected void fillParams() {
        }
    }

    private static void run(Context context, ApiRequest request, boolean showProgress, Consumer<Object> callback) {
        // Object.class accepts any result type, and each caller narrows it with instanceof.
        DataSyncManager.runRetryingRequest(Object.class, context, request, R.string.faud_updatign_data, showProgress, new ResultCallback() {
            @Override
            public void onFailure(Exception exception) {
                // The exception is dropped here, so callers only ever see null.
                callback.accept(null);
            }

            @Override
            public void onSuccess(Object result) {
                callback.accept(result);
            }
        });
    }

    /**
     * Charging sites around the map centre, loaded without a progress dialog.
     */
    public static void loadLocations(Context context, LocationCallback callback, LatLng center) {
        // center.a and center.c are passed as latitude and longitude, in that order.
        run(context, new FetchLocationsRequest(center.a, center.c), false,
                result -> callback.onLocation(result instanceof LocationContainer ? (LocationContainer) result : null));
    }

    /**
     * One tariff request per EVS; the map (EVS to its price components, in list order) is handed
     * over once every request has answered. EVSs whose request failed are left out.
     */
    public static void loadTariffs(Context context, MapCallback callback, List<EvsPojo> evses) {
        Map<EvsPojo, PriceComponentContainer> tariffs = new LinkedHashMap<>();
        // A one-element array lets the lambdas decrement the counter; it starts at the number of
        // requests.
        int[] pending = {evses.size()};
        // With no EVSs no answer would ever arrive, so the empty map is handed over at once.
        if (evses.isEmpty()) {
            callback.onResult(tariffs);
            return;
        }
        for (EvsPojo evs : evses) {
            // The null placeholder fixes each key's place in list order. A later put keeps that
            // place, so the order in which answers arrive does not reorder the map.
            tariffs.put(evs, null);
            run(context, new FetchTariffRequest(evs.getId()), true, result -> {
                // Map and counter change under one lock, so two answers cannot both see the same
                // count.
                synchronized (tariffs) {
                    if (result instanceof PriceComponentContainer) {
                        tariffs.put(evs, (PriceComponentContainer) result);
                    } else {
                        tariffs.remove(evs);
                    }
                    // Example: with three EVSs where the second fails, pending goes 3, 2, 1, 0,
                    // and the callback gets the first and third, in that order. It fires once, on
                    // the last answer.
                    if (--pending[0] == 0) {
                        callback.onResult(tariffs);
                    }
                }
            });
        }
    }

    public static void fetchTariff(Context context, MapCallback callback, List<EvsPojo> evses) {
        loadTariffs(context, callback, evses);
    }

    /**
     * Reserves the EVS and starts the charging session (the plug is awaited by the server).
     */
    public static void checkAvailability(Context context, StartChargingCallback callback, EvsPojo evs) {
        run(context, new StartChargingRequest(evs.getId()), true,
                result -> callback.onChargingStarted(result instanceof StartChargingContainer ? (StartChargingContainer) result : null));
    }

    /**
     * Ends the charging session after delayMillis and hands over its final status.
     */
    public static void pollStatus(Context context, long delayMillis, ChargingStatusCallback callback) {
        // Whatever thread calls pollStatus, the main-looper Handler starts the request from the
        // main thread once delayMillis has passed. The request it sends is StopChargingRequest.
        new Handler(Looper.getMainLooper()).postDelayed(() -> run(context, new StopChargingRequest(), true,
                result -> callback.onChargingStatus(result instanceof ChargingStatusContainer ? (ChargingStatusContainer) result : null)), delayMillis);
    }

    /**
     * Orders the card payment of the current charging session; called back only with an order.
     */
    public static void buyTicket(Context context, Consumer<BuyTicketOrderResponse> callback) {
        run(context, new BuyRequest(), true, result -> {
            // On failure or any other result type the callback is never called, so callers must
            // not wait on it.
            if (result instanceof BuyTicketOrderResponse) {
                callback.accept((BuyTicketOrderResponse) result);
            }
        });
    }
}
