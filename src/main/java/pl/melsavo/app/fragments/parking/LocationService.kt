/*
 * Makes a one-shot request for the device location and passes the result to the listener given at
 * construction. startUpdates registers a request built by createRequest, with one shared callback,
 * on the main looper. When a result arrives, the callback forwards each non-null location to the
 * listener through dispatchLocation and then unregisters itself, so a location is delivered only
 * once per startUpdates call.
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

/**
 * Lightweight helper around FusedLocationProviderClient.
 */
class LocationService(
    private val activity: Activity,
    private val locationListener: LocationListener
) {
    private var fusedClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
    /**
     * Lazy, so that startUpdates and removeUpdates both get the same callback instance; the fused
     * client unregisters by that instance, and a new object would leave the original registration
     * active.
     */
    private val locationCallback = lazy { createCallback() }

    interface LocationListener {
        fun onLocation(location: Location?)
    }

    fun startUpdates() {
        // Callbacks are delivered on the main thread, so the listener may touch the UI directly.
        fusedClient.requestLocationUpdates(createRequest(), locationCallback.value, Looper.getMainLooper())
    }

    private fun removeUpdates() {
        fusedClient.removeLocationUpdates(locationCallback.value)
    }

    private fun createRequest(): LocationRequest {
        // The request always asks for high-accuracy priority; the other two settings take the
        // values shown.
        return LocationRequest.create().apply {
            f0(10_000)
            e0(5_000)
            g0(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }
    }

    private fun createCallback(): LocationCallback {
        return object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // If the result holds no locations, the loop body never runs, removeUpdates is not
                // called, and updates stay registered until a non-empty result arrives.
                locationResult.locations.forEach { location ->
                    location?.let {
                        dispatchLocation(it)
                    }
                    // This runs inside the loop for every entry, including null ones. Updates
                    // therefore stop after the first non-empty result, whether or not a location
                    // was dispatched.
                    removeUpdates()
                }
            }
        }
    }

    private fun dispatchLocation(location: Location) {
        locationListener.onLocation(location)
    }
}
