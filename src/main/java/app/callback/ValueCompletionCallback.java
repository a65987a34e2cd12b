/*
 * Listener receiving an untyped value on success plus a separate completion signal.
 */
package app.callback;

public interface ValueCompletionCallback {
    void onComplete();

    void onSuccess(Object value);
}
