/*
 * Holds one string resource identifier, assigned in a static initializer.
 */
package app.dialog;

public abstract class StringResIds {
    public static final int resId;

    static {
        resId = 2131951915;
    }
}
