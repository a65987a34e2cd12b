/*
 * Listener notified on start and when a DialogTask is handed over.
 */
package app.callback;

import pl.melsavo.app.task.DialogTask;

public interface TaskCallback {
    void onStart();

    void onTask(DialogTask task);
}
