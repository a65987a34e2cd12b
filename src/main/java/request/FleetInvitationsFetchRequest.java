/*
 * Parameterless request; execute sends only its name and the common fields.
 */
package request;

public class FleetInvitationsFetchRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "FleetInvitationsFetch";
    }

    @Override
    protected void fillParams() {
    }
}
