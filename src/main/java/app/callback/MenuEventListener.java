package app.callback;

/**
 * Told whether new server messages are waiting, so the host can show or hide its indicator.
 */
public interface MenuEventListener {
    void onNewMessagesChanged(boolean visible);
}
