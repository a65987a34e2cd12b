/*
 * Parameterless request; execute sends only its name and the common fields.
 */
package request;

public class FetchNotificationRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "FetchNotification";
    }

    @Override
    protected void fillParams() {
    }
}
