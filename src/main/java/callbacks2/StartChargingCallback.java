/*
 * Callback delivering a StartChargingContainer through its single onChargingStarted method.
 */
package callbacks2;

import pl.melsavo.app.model.pojo.galnotec.StartChargingContainer;

public interface StartChargingCallback {
    void onChargingStarted(StartChargingContainer wrapper);
}
