/*
 * Carries a client token and a client URL from a server response.
 */
package pl.melsavo.app.model.pojo.payment;

import pl.galtaza.operation.model.OK;

public class PayPalClientTokenResponse extends OK {

    private String clientToken;
    private String clientUrl;

    /**
     * Nothing in the class assigns clientUrl, so getClientUrl returns null for objects built here.
     */
    public PayPalClientTokenResponse() {
    }

    public String getClientToken() {
        return clientToken;
    }

    public String getClientUrl() {
        return clientUrl;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public PayPalClientTokenResponse(String clientToken) {
        this.clientToken = clientToken;
    }
}
