/*
 * Callback receiving a ChargingStatusContainer through its single onChargingStatus method.
 */
package callbacks2;

import pl.melsavo.app.model.pojo.galnotec.ChargingStatusContainer;

public interface ChargingStatusCallback {
    void onChargingStatus(ChargingStatusContainer wrapper);
}
