package pl.melsavo.app.fragments.parking

import androidx.fragment.app.Fragment
import com.google.android.gms.common.a_2

/**
 * Throws unless the fragment is attached, through requireContext.
 */
fun Fragment.isGooglePlayServicesAvailable(): Boolean {
    return a_2.m().f(requireContext()) == 0
}
