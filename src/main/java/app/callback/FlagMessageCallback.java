/*
 * Single-method listener receiving a boolean flag together with a message string.
 */
package app.callback;

public interface FlagMessageCallback {
    void onResult(boolean flag, String message);
}
