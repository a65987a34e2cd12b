/*
 * Callback that delivers a LocationContainer to its implementer through onLocation.
 */
package callbacks2;

import pl.melsavo.app.model.pojo.galnotec.LocationContainer;

public interface LocationCallback {

    void onLocation(LocationContainer location);
}
