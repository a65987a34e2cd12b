package pl.melsavo.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.persistence.CacheBase;
import pl.melsavo.app.exceptions.FatalException;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of the dormant areas (receivers, widget, charging, lockers, spa tax). */
public final class DormantFlow {

    private DormantFlow() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Logs in through the login screen so that the app holds a session for the screens opened by intent. */
    public static void session(AppTestCase test) {
        AppFlow.logIn(test, AppTestCase.USER, AppTestCase.PASSWORD);
    }

    /** Waits until the app starts the given activity and returns the intent (other starts, e.g. permission requests, are passed over). */
    public static Intent started(AppTestCase test, Class<? extends Activity> target) {
        Intent[] found = new Intent[1];
        test.waitUntil(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the dialog shown last, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        if (dialog instanceof android.app.AlertDialog) {
            return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : String.valueOf(message.getText());
    }

    /** Presses the positive button of the dialog shown last. */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Writes an object to the app's encrypted cache (what the older code saved before the legacy alarm fired). */
    public static void writeCache(Context context, String path, Object value) throws FatalException {
        Cache.write(context, path, value);
    }

    private abstract static class Cache extends CacheBase {
        static void write(Context context, String path, Object value) throws FatalException {
            writeCache(context, path, value);
        }
    }
}
