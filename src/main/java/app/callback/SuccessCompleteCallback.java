/*
 * Listener receiving an untyped success value and a separate completion signal that takes no
 * argument.
 */
package app.callback;

public interface SuccessCompleteCallback {
    void onComplete();

    void onSuccess(Object result);
}
