/*
 * Listener receiving a raw List, plus a separate done signal that takes no argument.
 */
package app.callback;

import java.util.List;

public interface ListDoneCallback {
    void onDone();

    void onList(List list);
}
