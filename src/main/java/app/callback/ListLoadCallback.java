/*
 * Listener receiving a loaded raw List or the exception that stopped loading.
 */
package app.callback;

import java.util.List;

public interface ListLoadCallback {
    void onError(Exception exception);

    void onList(List list);
}
