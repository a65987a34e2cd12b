/*
 * Holds one resource identifier, assigned once in a static initializer.
 */
package app.resources.ids;

public abstract class PrimaryResIds {
    public static final int resId;

    static {
        resId = 2130969048;
    }
}
