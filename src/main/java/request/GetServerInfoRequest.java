/*
 * Asks for server information using two maps supplied by the caller plus a device id.
 */
package request;

import java.util.Map;

public class GetServerInfoRequest extends ApiRequest {
    Map baseParams;
    Map extraParams;
    String deviceId;

    public GetServerInfoRequest(Map baseParams, Map extraParams, String deviceId){
        this.baseParams = baseParams;
        this.extraParams = extraParams;
        this.deviceId = deviceId;
    }

    @Override
    protected String getName() {
        return "GetServerInfo";
    }

    /**
     * Entries are copied base first, then extra, so an extra key replaces a base key. DEVID is put
     * last and overrides both; a null deviceId is sent as the text null. Both maps must be
     * non-null and hold only String keys and values.
     */
    @Override
    protected void fillParams() {
        for(Object entry: this.baseParams.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            this.params.put(e.getKey(), e.getValue());
        }

        for(Object entry: this.extraParams.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            this.params.put(e.getKey(), e.getValue());
        }

        this.params.put("DEVID", "" + this.deviceId);
    }
}
