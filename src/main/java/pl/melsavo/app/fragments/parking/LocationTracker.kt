/*
 * Asks the fused location provider for location updates and passes the first fix back to a
 * listener. `startUpdates` registers the request with one shared callback on the main looper. The
 * first `LocationResult` hands its locations to the listener and unregisters that same callback,
 * so each start yields one batch. Calling `startUpdates` again re-registers the callback for
 * another batch.
 */
package pl.melsavo.app.fragments.parking

import android.app.Activity
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationTracker(private val activity: Activity, private val listener: LocationListener) {
    private val locationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(activity)
    /**
     * The callback is created once and reused, so removing updates targets the same instance that
     * `startUpdates` registered.
     */
    private val callback by lazy {
        object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Updates are removed as soon as a result has been delivered.
                for (location in result.locations) {
                    location?.let { notifyLocation(it) }
                    removeUpdates()
                }
            }
        }
    }

    private fun createLocationRequest(): LocationRequest {
        val request = LocationRequest.create()
        // Both intervals are in milliseconds.
        request.setInterval(10000)
        request.setFastestInterval(5000)
        request.setPriority(100)
        return request
    }

    private fun notifyLocation(location: Location) {
        listener.onLocationReceived(location)
    }

    private fun removeUpdates() {
        locationClient.removeLocationUpdates(callback)
    }

    fun startUpdates() {
        locationClient.requestLocationUpdates(createLocationRequest(), callback, Looper.getMainLooper())
    }

    /**
     * The parameter is nullable, but this tracker only ever passes non-null locations.
     */
    interface LocationListener {
        fun onLocationReceived(location: Location?)
    }
}
