/*
 * Listener receiving either a raw List result or an exception.
 */
package app.callback;

import java.util.List;

public interface ListCallback {
    void onError(Exception exception);

    void onList(List list);
}
