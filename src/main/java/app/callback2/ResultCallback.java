/*
 * Callback with two outcomes: success with an untyped result object, or cancellation with no data.
 */
package app.callback2;

public interface ResultCallback {
    void onSuccess(Object result);
    void onCancel();
}
