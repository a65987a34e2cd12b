/*
 * Listener reporting either a boolean result or an exception through separate methods.
 */
package app.callback;

public interface BooleanCallback {
    void onError(Exception exception);

    void onResult(boolean result);
}
