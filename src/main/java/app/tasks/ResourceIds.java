/*
 * Holds two integer resource identifiers that a static initializer assigns once.
 */
package app.tasks;

public abstract class ResourceIds {
    public static final int firstResId;
    public static final int secondResId;

    static {
        firstResId = 2131362366;
        secondResId = 2131362730;
    }
}
