package pl.melsavo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.persistence.UserSession;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.activities.MainMenuActivity;

import static org.robolectric.Shadows.shadowOf;

/** Steps the user takes that many tests share, done through the app's own screens. */
public final class AppFlow {

    /** Drawer rows as MelsavoBaseActivity.initDrawerMenu builds them. */
    public static final int ROW_CHARGE = 0, ROW_PROMOTIONS = 1, ROW_ACTIVE_TICKETS = 2, ROW_HISTORY = 3,
            ROW_MESSAGES = 4, ROW_SETTINGS = 5, ROW_HELP = 6, ROW_INFO = 7, ROW_LOGOUT = 8;

    private AppFlow() {
    }

    /**
     * Logs in on LoginActivity as the user would and returns the MainMenuActivity that the login opens. Starts a
     * fresh session: the in-memory user and the main menu's refresh throttle (static, so shared between tests) are
     * reset first.
     */
    public static MainMenuActivity logIn(AppTestCase test, String user, String password) {
        UserSession.clearCurrentUser();
        MainMenuActivity.lastRunTimes = new long[3];
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        test.waitUntil(() -> login.findViewById(R.id.lo_loginButton) != null);
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.lo_loginButton).performClick();
        Intent next = nextActivity(test, login);
        return Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
    }

    /**
     * Logs in as the seeded user jan.kowalski (50 zł) and returns the main menu once its start-up requests are done
     * (server info, providers, terms, fleet invitation) and their dialogs are closed.
     */
    public static MainMenuActivity mainMenu(AppTestCase test) {
        MainMenuActivity main = logIn(test, AppTestCase.USER, AppTestCase.PASSWORD);
        test.waitUntil(() -> MainMenuActivity.lastRunTimes[0] > 0 && currentFragment(main) != null);
        idle();
        dismissDialogs();
        return main;
    }

    /** Waits until the activity starts another one and returns the intent it started it with. */
    public static Intent nextActivity(AppTestCase test, Activity activity) {
        Intent[] next = new Intent[1];
        BooleanSupplier started = () -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null;
        test.waitUntil(started);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts the given one (other starts are skipped) and returns the intent. */
    public static Intent startedActivity(AppTestCase test, Activity activity, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        test.waitUntil(() -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The fragment shown in the activity's fragment container, or null. */
    public static Fragment currentFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the fragment container shows a fragment of this class and returns it. */
    public static <T extends Fragment> T waitForFragment(AppTestCase test, FragmentActivity activity, Class<T> type) {
        test.waitUntil(() -> type.isInstance(currentFragment(activity)) && currentFragment(activity).isResumed());
        return type.cast(currentFragment(activity));
    }

    /**
     * Taps drawer row n (see ROW_*) as the user would: opens the drawer, clicks the row and, for rows that open a
     * screen, lets the drawer finish closing (the close animation does not run under Robolectric), which opens it.
     * Expandable rows (active tickets, messages) toggle in place and the drawer stays open. Opening the drawer
     * already expands the messages row when nothing is unread (MelsavoBaseActivity.resetMessageIndicator), so to
     * read messages use openDrawer and drawerRow.
     */
    public static void tapDrawerRow(Activity activity, int row) {
        openDrawer(activity);
        ListView list = activity.findViewById(R.id.melsavo_drawer);
        View rowView = list.getAdapter().getView(row, null, list);
        boolean closes = rowView.findViewById(R.id.iv_arrow) == null
                || rowView.findViewById(R.id.iv_arrow).getVisibility() != View.VISIBLE;
        list.performItemClick(rowView, row, list.getAdapter().getItemId(row));
        if (closes) {
            finishDrawerClose(activity);
        }
        idle();
    }

    /** Opens the drawer as the user would (without its animation, which does not run under Robolectric). */
    public static void openDrawer(Activity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
    }

    /**
     * Lets a drawer close that the app began to close (by a row tap, or an item in an expanded row that opens a
     * screen once the drawer is closed): the close animation does not run under Robolectric, so it is done at once.
     */
    public static void finishDrawerClose(Activity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        idle();
    }

    /** The view of drawer row n as the list shows it now (with its expanded items when expanded). */
    public static View drawerRow(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.melsavo_drawer);
        return list.getAdapter().getView(row, null, list);
    }

    /** Taps a toolbar or fragment menu item as the user would. */
    public static void tapMenuItem(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** The dialog shown last, if it is still showing, else null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** All texts of the dialog shown last ("" if none is showing), to assert on what the user reads. */
    public static String dialogText() {
        Dialog dialog = shownDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** All texts shown in a view tree, separated by " | ". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Waits until a dialog showing this text is shown and returns it. */
    public static Dialog waitForDialog(AppTestCase test, String text) {
        Dialog[] found = new Dialog[1];
        test.waitUntil(() -> (found[0] = dialogWith(text)) != null);
        return found[0];
    }

    /** The showing dialog whose texts contain this text, or null. */
    public static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps a dialog's button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL) as the user would. */
    public static void tapButton(Dialog dialog, int which) {
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** Closes every dialog still showing. */
    public static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        idle();
    }

    /** Lets background tasks and the main looper run for a while (for work that leaves nothing to wait for). */
    public static void settle(int millis) {
        for (int waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
