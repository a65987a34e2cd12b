/*
 * Rejects a fleet invitation by sending the id given at construction under INVITATION_ID, the same
 * key the accept request uses.
 */
package request;

public class FleetInvitationRejectRequest extends ApiRequest {
    private String invitationId = null;

    public FleetInvitationRejectRequest(String inv_id) {
        this.invitationId = inv_id;
    }

    @Override
    protected String getName() {
        return "FleetInvitationReject";
    }

    @Override
    protected void fillParams() {
        this.params.put("INVITATION_ID", this.invitationId);
    }
}
