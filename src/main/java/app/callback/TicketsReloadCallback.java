package app.callback;

/**
 * Called once the purchased tickets have been reloaded (or the screen is ready to show them).
 */
public interface TicketsReloadCallback {
    void onReloaded();
}
