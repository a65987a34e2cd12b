package pl.melsavo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.settings.AddNewPaymentCardFragment;
import pl.melsavo.app.fragments.settings.PaymentCardsManagerFragment;
import pl.melsavo.app.fragments.settings.SettingsFragment;
import pl.melsavo.app.model.pojo.Settings;
import pl.melsavo.app.utils.Constants;
import pl.welrilin.p24lib.transfer.TransferActivity;
import transfer.DirectTransferParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the payment tests (on top of AppFlow), done through the app's own screens. */
public final class PaymentsFlow {

    private PaymentsFlow() {
    }

    /** Taps the charge tile of the main screen and returns the top-up screen. */
    public static <T extends Fragment> T openChargeTile(AppTestCase test, MainMenuActivity main, Class<T> type) {
        test.waitUntil(() -> main.findViewById(R.id.charge_account_container) != null);
        main.findViewById(R.id.charge_account_container).performClick();
        return AppFlow.waitForFragment(test, main, type);
    }

    /** Opens Settings from the drawer and taps the row with this Settings id (3 default method, 4 cards, ...). */
    public static void openSettingsRow(AppTestCase test, MainMenuActivity main, int settingsId) {
        AppFlow.tapDrawerRow(main, AppFlow.ROW_SETTINGS);
        SettingsFragment settings = AppFlow.waitForFragment(test, main, SettingsFragment.class);
        ListView list = settings.requireView().findViewById(R.id.settings_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Settings) list.getAdapter().getItem(i)).getId() == settingsId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppFlow.idle();
                return;
            }
        }
        throw new AssertionError("no settings row " + settingsId);
    }

    /** Taps a toolbar menu item as the user would (it runs the item's own click listener). */
    public static void tapMenu(AppTestCase test, MainMenuActivity main, int itemId) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        test.waitUntil(() -> toolbar.getMenu().findItem(itemId) != null && toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Waits until a dialog with a list of choices shows and returns it (the last shown, if several). */
    public static AlertDialog listDialog(AppTestCase test) {
        AlertDialog[] found = new AlertDialog[1];
        test.waitUntil(() -> {
            found[0] = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the row of a list dialog whose text is this. */
    public static void chooseItem(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppFlow.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Registers a card as the user does (Settings, cards, add: a 1 zł transfer that the bank confirms), picks it as
     * the default method and returns the card manager.
     */
    public static PaymentCardsManagerFragment registerDefaultCard(AppTestCase test, MainMenuActivity main) {
        openSettingsRow(test, main, 4);
        PaymentCardsManagerFragment cards = AppFlow.waitForFragment(test, main, PaymentCardsManagerFragment.class);
        tapMenu(test, main, R.id.action_add_card);
        AddNewPaymentCardFragment add = AppFlow.waitForFragment(test, main, AddNewPaymentCardFragment.class);
        AppFlow.tapButton(AppFlow.waitForDialog(test, main.getString(R.string.ncca_firstpay_info)), DialogInterface.BUTTON_POSITIVE);
        ((EditText) view(add, R.id.faud_name)).setText("Jan");
        ((EditText) view(add, R.id.faud_surname)).setText("Kowalski");
        tapMenu(test, main, R.id.user_data_menu_item);

        Intent transfer = AppFlow.startedActivity(test, main, TransferActivity.class);
        DirectTransferParams params = (DirectTransferParams) transfer.getSerializableExtra(TransferActivity.EXTRA_PARAMS);
        assertEquals(100, params.getParams().amount);
        TransferActivity.completeNext(true);
        assertTrue(test.server.markPaid(params.getParams().sessionId));
        Activity bank = Robolectric.buildActivity(TransferActivity.class, transfer).setup().get();
        shadowOf(main).receiveResult(transfer, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());

        // After the server has registered the card, the user picks it as the default.
        waitLong(test, () -> AppFlow.dialogWith(main.getString(R.string.dp_msg_choose_payment_card)) != null);
        AlertDialog chooser = (AlertDialog) AppFlow.dialogWith(main.getString(R.string.dp_msg_choose_payment_card));
        chooseItem(chooser, String.valueOf(chooser.getListView().getAdapter().getItem(0)));
        test.waitUntil(() -> "CARD".equals(Constants.defaultPaymentMethod));
        return cards;
    }

    /** waitUntil for steps that take a few real seconds (the app sleeps on a thread). */
    public static void waitLong(AppTestCase test, BooleanSupplier condition) {
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) {
            try {
                test.waitUntil(condition);
            } catch (AssertionError timedOut) {
                // keep waiting
            }
        }
        test.waitUntil(condition);
    }

    /** A private field of an app object (what the app keeps but does not show, e.g. a session id). */
    public static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Goes back to the main screen, so the screens left open pause and stop their timers and polls before the
     * next test (which has its own server) runs.
     */
    public static void leave(MainMenuActivity main) {
        if (main == null) {
            return;
        }
        // Requests still on their way are let finish while their screens are shown.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        AppFlow.dismissDialogs();
        while (main.getSupportFragmentManager().getBackStackEntryCount() > 1
                && main.getSupportFragmentManager().popBackStackImmediate()) {
            AppFlow.idle();
        }
        // Then whatever the popped screens still run in the background ends, so it does not hold up the next test.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 400 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        AppFlow.idle();
    }

    public static View view(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }
}
