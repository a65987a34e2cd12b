/*
 * Keeps one list segment's pointer count and cleaned-slot count in a single atomic int, so both
 * change together. The segment counts as removed when the int equals getMaxSlots() and the segment
 * is not the tail. That means no pointers remain and that many slots are cleaned.
 */
package app.coroutines;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import app.coroutine.Removable;
import kotlin.coroutines.CoroutineContext;

public abstract class ListSegment extends Segment implements Removable {
    private static final AtomicIntegerFieldUpdater updater$FU = AtomicIntegerFieldUpdater.newUpdater(ListSegment.class, "cleanedAndPointers$volatile");
    public final long id;
    // Upper 16 bits count pointers, lower bits count cleaned slots.
    private volatile int cleanedAndPointers$volatile;

    public abstract int getMaxSlots();

    public abstract void onSlotCleaned(int index, Throwable cause, CoroutineContext context);

    public ListSegment(long id, ListSegment prev, int pointers) {
        super(prev);
        this.id = id;
        this.cleanedAndPointers$volatile = pointers << 16;
    }

    @Override
    public boolean isRemoved() {
        return updater$FU.get(this) == getMaxSlots() && !isTail();
    }

    public final boolean releasePointer() {
        // Subtracting 65536 drops one pointer. True means the segment has just become removable:
        // for example, one pointer left with all slots cleaned falls to exactly getMaxSlots().
        return updater$FU.addAndGet(this, -65536) == getMaxSlots() && !isTail();
    }

    public final void incPointers() {
        if (updater$FU.incrementAndGet(this) == getMaxSlots()) {
            remove();
        }
    }

    public final boolean tryIncPointers() {
        int value;
        do {
            value = updater$FU.get(this);
            // Refuses once the segment counts as removed; otherwise retries the CAS until one
            // pointer is added.
            if (value == getMaxSlots() && !isTail()) {
                return false;
            }
        } while (!updater$FU.compareAndSet(this, value, value + 65536));
        return true;
    }
}
