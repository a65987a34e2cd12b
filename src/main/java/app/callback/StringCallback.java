/*
 * Single-method listener receiving one string result.
 */
package app.callback;

public interface StringCallback {
    void onResult(String result);
}
