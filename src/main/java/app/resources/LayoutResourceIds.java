/*
 * Exposes one layout resource id as a constant assigned in the static initializer.
 */
package app.resources;

public abstract class LayoutResourceIds {
    public static final int layoutResId;

    static {
        layoutResId = 2130968962;
    }
}
