/*
 * Holds an atomic reference array that grows on demand. get reads past the end as null, and set
 * past the end replaces the array with a larger copy.
 */
package app.coroutines;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ResizableAtomicArray {
    private volatile AtomicReferenceArray<Object> array;

    public ResizableAtomicArray(int initialLength) {
        this.array = new AtomicReferenceArray<>(initialLength);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> cur = this.array;
        if (index < cur.length()) {
            return cur.get(index);
        }
        return null;
    }

    public final void set(int index, Object value) {
        AtomicReferenceArray<Object> cur = this.array;
        int oldSize = cur.length();
        if (index < oldSize) {
            cur.set(index, value);
            return;
        }
        // Grows to at least double the size. For example, from length 4, set(9) gives length 10
        // and set(5) gives 8; from length 0 the length becomes index + 1.
        AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(Math.max(index + 1, 2 * oldSize));
        for (int i = 0; i < oldSize; i++) {
            newArray.set(i, cur.get(i));
        }
        newArray.set(index, value);
        // The copy is filled before this volatile write publishes it.
        this.array = newArray;
    }
}
