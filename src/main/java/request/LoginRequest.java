/*
 * Login request that sends the password, the username passed through CdataUtils.wrapCdata, and
 * DEVID only when a device id is given.
 */
package request;

import app.support.CdataUtils;

public class LoginRequest extends ApiRequest {

    private String username;
    private String password;
    private String deviceId;

    public LoginRequest(String username, String password, String devId) {
        this.username = username;
        this.password = password;
        this.deviceId = devId;
    }

    @Override
    protected String getName() {
        return "Login";
    }

    @Override
    protected void fillParams() {
        params.put("PASSWD", password);
        // If the wrapped value consists only of complete CDATA sections, xmlText sends it
        // unescaped.
        params.put("USERNAME", CdataUtils.wrapCdata(username));

        if(this.deviceId != null){
            params.put("DEVID", this.deviceId);
        }
    }
}
