/*
 * Listener for the start, finish and error-message events of an operation.
 */
package app.callback;

public interface StatusCallback {
    void onError(String message);

    void onFinish();

    void onStart();
}
