package pl.melsavo.app.model.pojo.notification;

import java.io.Serializable;

/**
 * A message from the server that the user may answer (SendNotificationResponse).
 */
public class Notification implements Serializable {

    private Long id;
    private String title;
    private String message;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
