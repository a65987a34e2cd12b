/*
 * Serializable OK response wrapping a FleetInvitation array. The class has only the implicit
 * no-argument constructor, so the array stays null until set.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class FleetInvitationsContainer extends OK implements Serializable {

    private FleetInvitation[] fleetInvitations;

    public FleetInvitation[] getFleetInvitations() {
        return fleetInvitations;
    }

    public void setFleetInvitations(FleetInvitation[] fleetInvitations) {
        this.fleetInvitations = fleetInvitations;
    }
}
