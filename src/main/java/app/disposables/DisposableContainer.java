/*
 * Tracks disposables; in CompositeDisposable, delete disposes an item while remove only detaches
 * it.
 */
package app.disposables;

public interface DisposableContainer {
    boolean add(Disposable disposable);

    boolean delete(Disposable disposable);

    boolean remove(Disposable disposable);
}
