/*
 * Reports true only when the Google Play services availability check for the fragment's context
 * returns status code zero.
 */
@file:JvmName("GooglePlayServices")

package pl.melsavo.app.fragments.parking

import androidx.fragment.app.Fragment
import com.google.android.gms.common.GoogleApiAvailability

fun Fragment.isGooglePlayServicesAvailable(): Boolean {
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext()) == 0
}
