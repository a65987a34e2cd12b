/*
 * Single-method listener handed one message string by its caller.
 */
package app.callback;

public interface MessageCallback {
    void onMessage(String message);
}
