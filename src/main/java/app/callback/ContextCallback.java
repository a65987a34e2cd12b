/*
 * Listener for cache events in which every method gets the Context; ParkingAreasCache reports a
 * load through onRemoved and onUpdated.
 */
package app.callback;

import android.content.Context;

import java.util.List;

public interface ContextCallback {
    void onError(Context context, Exception exception);

    void onSaved(Context context, String name);

    void onListUpdated(Context context, List list, String name);

    void onRemoved(Context context, String name);

    void onUpdated(Context context, Object value, String name);
}
