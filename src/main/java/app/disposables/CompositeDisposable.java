/*
 * Holds a set of disposables that can be disposed as a group. Once the group is disposed, it
 * refuses new entries and disposes anything added to it at once. A volatile disposed flag is
 * checked without the lock as a fast path, then checked again inside synchronized(this), so add,
 * remove, dispose and clear all agree on one state. dispose and clear both detach the set under
 * the lock and then call disposeAll outside it. Only dispose sets the flag for good; after clear
 * the container keeps accepting items.
 */
package app.disposables;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Created on the first add and set back to null by dispose and clear. It is read and written
     * only while holding the instance lock.
     */
    OpenHashSet resources;
    /**
     * Once true it never turns false. It is volatile so the unlocked checks see a write made under
     * the lock.
     */
    volatile boolean disposed;

    @Override // DisposableContainer
    public boolean remove(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposable is null");
        if (this.disposed) {
            return false;
        }
        synchronized (this) {
            if (this.disposed) {
                return false;
            }
            OpenHashSet set = this.resources;
            // Only detaches the item; unlike delete, it does not dispose it.
            if (set != null && set.remove(disposable)) {
                return true;
            }
            return false;
        }
    }

    @Override // DisposableContainer
    public boolean add(Disposable disposable) {
        Objects.requireNonNull(disposable, "disposable is null");
        if (!this.disposed) {
            synchronized (this) {
                if (!this.disposed) {
                    OpenHashSet set = this.resources;
                    if (set == null) {
                        set = new OpenHashSet();
                        this.resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed, so a late addition is disposed
        // instead of being stored.
        disposable.dispose();
        return false;
    }

    @Override // DisposableContainer
    public boolean delete(Disposable disposable) {
        // Disposes the item only when it was really held here; an unknown item, or any item after
        // dispose, is left untouched and false is returned.
        if (!remove(disposable)) {
            return false;
        }
        disposable.dispose();
        return true;
    }

    @Override // Disposable
    public void dispose() {
        if (this.disposed) {
            return;
        }
        OpenHashSet set;
        synchronized (this) {
            if (this.disposed) {
                return;
            }
            this.disposed = true;
            set = this.resources;
            this.resources = null;
        }
        // Runs outside the lock, so slow dispose calls do not block other threads using this
        // container.
        disposeAll(set);
    }

    @Override // Disposable
    public boolean isDisposed() {
        return this.disposed;
    }

    public void clear() {
        if (this.disposed) {
            return;
        }
        OpenHashSet set;
        synchronized (this) {
            if (this.disposed) {
                return;
            }
            set = this.resources;
            // Unlike dispose, the flag stays false, so later add calls store items in a fresh set.
            this.resources = null;
        }
        disposeAll(set);
    }

    void disposeAll(OpenHashSet set) {
        if (set == null) {
            return;
        }
        // Every item is disposed even if some throw. Each throwable first goes to
        // Exceptions.throwIfFatal. A single error is rethrown through wrapOrThrow; several
        // are thrown together as one CompositeException.
        Object[] elements = set.keys();
        List list = null;
        for (Object obj : elements) {
            // Null slots in the keys array fail the instanceof check and are skipped.
            if (obj instanceof Disposable) {
                try {
                    ((Disposable) obj).dispose();
                } catch (Throwable th) {
                    Exceptions.throwIfFatal(th);
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(th);
                }
            }
        }
        if (list != null) {
            if (list.size() == 1) {
                throw ExceptionHelper.wrapOrThrow((Throwable) list.get(0));
            }
            throw new CompositeException(list);
        }
    }
}
