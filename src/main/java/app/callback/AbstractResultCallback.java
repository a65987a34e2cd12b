/*
 * Abstract base for receivers of one untyped result through onResult.
 */
package app.callback;

public abstract class AbstractResultCallback {

    public abstract void onResult(Object result);
}
