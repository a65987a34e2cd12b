/*
 * Builds the RemoveLicensePlate API call for one plate; the plate's data is kept in a list and
 * sent as numbered parameters.
 */
package app.licenseplate.request;

import java.util.ArrayList;
import java.util.List;

import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;
import request.ApiRequest;

public class RemoveLicensePlateRequest extends ApiRequest {
    private List plates = new ArrayList();

    public RemoveLicensePlateRequest(LicensePlate licensePlate) {
        this.plates.add(licensePlate.getData());
    }

    @Override
    protected String getName() {
        return "RemoveLicensePlate";
    }

    @Override
    protected void fillParams() {
        for (int i = 0; i < plates.size(); ++i) {
            // Keys count from zero, so the single plate from the constructor is sent as
            // LICENSE_PLATE_0.
            params.put("LICENSE_PLATE_" + i, plates.get(i));
        }
    }
}
