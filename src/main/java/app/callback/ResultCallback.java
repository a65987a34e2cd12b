/*
 * Listener reporting success with an untyped result or failure with an exception.
 */
package app.callback;

public interface ResultCallback {

    void onFailure(Exception exception);

    void onSuccess(Object result);
}
