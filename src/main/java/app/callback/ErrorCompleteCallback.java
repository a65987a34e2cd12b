/*
 * Listener signalling either completion without a value or failure with an exception.
 */
package app.callback;

public interface ErrorCompleteCallback {
    void onComplete();

    void onError(Exception exception);
}
