/*
 * Response holding an auth-code token and a tId, read through getAuthCodeToken and gettId. It has
 * no setters.
 */
package pl.melsavo.app.model.pojo;

import pl.galtaza.operation.model.NewResponse;

public class InitToken extends NewResponse {


    private String authCodeToken;
    private String tId;

    public String getAuthCodeToken() {
        return authCodeToken;
    }

    public String gettId() {
        return tId;
    }
}
