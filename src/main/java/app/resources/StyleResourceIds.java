/*
 * Exposes one style resource id as a constant assigned in the static initializer.
 */
package app.resources;

public abstract class StyleResourceIds {
    public static final int styleResId;

    static {
        styleResId = 2132018452;
    }
}
