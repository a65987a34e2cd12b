/*
 * Single-method listener receiving a boxed Boolean, which, unlike a primitive, may be null.
 */
package app.callback;

public interface BooleanValueCallback {
    void onValue(Boolean value);
}
