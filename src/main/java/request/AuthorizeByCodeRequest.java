/*
 * Sends an authorization code together with its token, under AUTH_CODE_TOKEN and AUTH_CODE. Both
 * values are stored at construction and put into the map on every execute.
 */
package request;

public class AuthorizeByCodeRequest extends ApiRequest {
    private String authCodeToken;
    private String authCode;

    public AuthorizeByCodeRequest(String authCodeToken, String authCode)
    {
        this.authCodeToken = authCodeToken;
        this.authCode = authCode;
    }

    @Override
    protected String getName() {
        return "AuthorizeByCode";
    }

    @Override
    protected void fillParams() {
        params.put("AUTH_CODE_TOKEN", authCodeToken);
        params.put("AUTH_CODE", authCode);
    }
}
