/*
 * Stand-in for the PayU SDK's AuthorizationDetails (not served): the link and order ids of a
 * payment that needs the user's authorization.
 */
package com.payu.android.front.sdk.payment_library_core_android.events;

import java.io.Serializable;

public class AuthorizationDetails implements Serializable {
    private String link;
    private String orderId;
    private String extOrderId;
    private String continueUrl;
    private PaymentAuthorization authorizationType;

    public static class Builder {
        private final AuthorizationDetails details = new AuthorizationDetails();

        public Builder withLink(String link) { details.link = link; return this; }
        public Builder withOrderId(String orderId) { details.orderId = orderId; return this; }
        public Builder withExtOrderId(String extOrderId) { details.extOrderId = extOrderId; return this; }
        public Builder withContinueUrl(String continueUrl) { details.continueUrl = continueUrl; return this; }
        public Builder withAuthorizationType(PaymentAuthorization type) { details.authorizationType = type; return this; }
        public AuthorizationDetails build() { return details; }
    }
}
