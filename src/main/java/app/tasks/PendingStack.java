/*
 * Keeps an ordered list of objects that starts empty; dispatchLast reads the last item, and only
 * when the list is not empty.
 */
package app.tasks;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

final class PendingStack {
    private final ArrayList<Object> items;

    public final void dispatchLast() {
        int index = CollectionsKt.getLastIndex(this.items);
        if (-1 < index) {
            items.get(index);
            throw null;
        }
    }

    public PendingStack() {
        items = new ArrayList<Object>();
    }
}
