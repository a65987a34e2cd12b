/*
 * Single-method listener receiving authorization details from the payment library's events.
 */
package app.callback;

import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails;

public interface AuthorizationCallback {
    void onAuthorized(AuthorizationDetails authorizationDetails);
}
