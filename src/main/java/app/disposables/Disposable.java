/*
 * A resource that can be released and asked whether it has been.
 */
package app.disposables;

public interface Disposable {
    void dispose();

    boolean isDisposed();
}
