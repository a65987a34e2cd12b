/*
 * Single-method listener receiving a primitive boolean result, with no error path.
 */
package app.callback;

public interface BooleanResultCallback {
    void onResult(boolean result);
}
