/*
 * A Runnable that checks one ticket and reposts itself on the given Handler every INTERVAL
 * milliseconds while the activity is alive. Once the ticket counts as expired, it removes the row
 * view from the container and drops itself from the shared pendingTasks list, which ends the loop.
 * Nothing here starts the loop, so whoever creates the task must post its first run.
 */
package menu;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;

/**
 * Re-checks one active-ticket row every second and drops the row once its ticket has expired.
 */
public class RowUpdateTask implements Runnable {
    private static final long INTERVAL = 1000L;

    private final ExpandableMenuAdapter adapter;
    private final Activity activity;
    private final Handler handler;
    private final List pendingTasks;
    private final LinearLayout container;
    private final View layout;
    private final Object ticket;

    public RowUpdateTask(ExpandableMenuAdapter adapter, Activity activity, Handler handler, List pendingTasks,
                         LinearLayout container, View layout, Object ticket) {
        this.adapter = adapter;
        this.activity = activity;
        this.handler = handler;
        this.pendingTasks = pendingTasks;
        this.container = container;
        this.layout = layout;
        this.ticket = ticket;
    }

    public Handler getHandler() {
        return handler;
    }

    private boolean isExpired() {
        if (ticket instanceof ParkingTicket) {
            return !((ParkingTicket) ticket).isActive();
        }
        // Only tickets with a known end time can expire here.
        if (ticket instanceof TransportTicket && ((TransportTicket) ticket).getValidToTimestamp() != null) {
            return !((TransportTicket) ticket).isActive();
        }
        // Any other object, and a transport ticket with no end time, never expires, so its task
        // keeps rescheduling until the activity finishes.
        return false;
    }

    @Override
    public void run() {
        // When the activity is finishing the task is not reposted, which stops the loop without
        // touching the views.
        if (activity.isFinishing()) {
            return;
        }
        if (isExpired()) {
            container.removeView(layout);
            pendingTasks.remove(this);
            // Returning without postDelayed ends the cycle for good.
            return;
        }
        // The next check runs 1000 ms from now on the same handler.
        handler.postDelayed(this, INTERVAL);
    }
}
