/*
 * Answers a notification by id, optionally with a response text.
 */
package request;

public class SendNotificationResponseRequest extends ApiRequest {
    private Long notificationId = null;
    private String notificationResponse = null;

    public SendNotificationResponseRequest(Long id) {
        this.notificationId = id;
    }

    @Override
    protected String getName() {
        return "SendNotificationResponse";
    }

    @Override
    protected void fillParams() {
        // The Long id is concatenated into a string, so 17 becomes 17 and a null id becomes the
        // text null. NOTIFICATION_RESPONSE is sent only when a response was given.
        this.params.put("NOTIFICATION_ID", "" + this.notificationId);
        if (this.notificationResponse != null)
            this.params.put("NOTIFICATION_RESPONSE", "" + this.notificationResponse);
    }

    public SendNotificationResponseRequest(Long notId, String notResponse) {
        this.notificationId = notId;
        this.notificationResponse = notResponse;
    }
}
