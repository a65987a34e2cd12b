/*
 * Holds one dimension resource identifier, assigned in a static initializer.
 */
package app.resources.ids;

public abstract class DimenResIds {
    public static final int dimenResId;

    static {
        dimenResId = 2131165291;
    }
}
