/*
 * Task that wraps a plain Runnable and carries its submission time and blocking flag. Running the
 * task runs the wrapped Runnable.
 */
package app.dispatch;

import app.coroutine.DebugStrings;

final class RunnableTask
extends Task {
    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long submissionNanos, boolean blocking) {
        super(submissionNanos, blocking);
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.runnable.run();
    }

    public String toString() {
        // Debug form Task[Name@hex, nanos, mode], with mode taken from
        // SchedulerConfig.taskMode(blocking).
        return "Task[" + DebugStrings.simpleNameOf(this.runnable) + '@' + DebugStrings.identityHexOf(this.runnable) + ", " + this.submissionNanos + ", " + SchedulerConfig.taskMode(this.blocking) + ']';
    }
}
