/*
 * Wraps a StartChargingPojo on top of the OK base type; the field stays null until set.
 */
package pl.melsavo.app.model.pojo.galnotec;

import pl.galtaza.operation.model.OK;

public class StartChargingContainer extends OK {
    private StartChargingPojo startCharging;

    public StartChargingPojo getStartCharging() {
        return startCharging;
    }

    public void setStartCharging(StartChargingPojo startCharging) {
        this.startCharging = startCharging;
    }
}
