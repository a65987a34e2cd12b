/*
 * Builds the navigation drawer's expandable menu. Each group row is a SettingItem inflated in
 * getView; when the group is selected, it is filled with child rows chosen by its label: active
 * tickets, settings rows read from a string array, or server messages fetched when the adapter is
 * built. The constructor stores the activity and the adapter in static fields, so refreshAdapter
 * and the inner callbacks can reach them. The activity doubles as the Navigator that opens
 * fragments. Settings clicks go through SettingsRowActions, and the payment-type choice runs from
 * showPaymentChoices to showPaymentTypeDialog to onPaymentTypeChosen. Per-ticket update tasks are
 * kept in pendingTasks until cancelPendingTasks removes them.
 */
package menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import app.actions.DefaultPaymentHelper;
import app.actions.ServerMessageStore;
import app.maintenance.ServerMessageSync;
import app.parking.ParkingAreasLoader;
import app.persistence.TicketCaches;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import app.support.PaymentTypes;
import app.ticket2.TicketUtils;
import app.ticket2.TransportProvidersUpdater;
import app.dialogs.AlertDialogs;
import app.dialogs.BlikAliasLoader;
import app.dialogs.PaymentCardDialogs;
import app.callback.MenuEventListener;
import app.callback.StatusCallback;
import app.callback.StatusListener;
import app.callback.TicketCallback;
import app.callback.TimerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.activities.MelsavoBaseActivity;
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.bririnex.BririnexTicketSummaryFragment;
import pl.melsavo.app.fragments.ldt.LDTHistoryTicketsGroupFragment;
import pl.melsavo.app.fragments.ldt.LDTTicketSummaryFragment;
import pl.melsavo.app.fragments.parking.ActiveParkingTicketFragment;
import pl.melsavo.app.fragments.parking.SelectLicensePlatesFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportHistoryTicketsGroupFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportNewTicketFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportTicketSummaryFragment;
import pl.melsavo.app.fragments.public_transport.TransportTariffLoader;
import pl.melsavo.app.fragments.settings.AddNewPaymentBlikAliasFragment;
import pl.melsavo.app.fragments.settings.AddNewPaymentCardFragment;
import pl.melsavo.app.fragments.settings.AdvancedPreferenceFragment;
import pl.melsavo.app.fragments.settings.MelsavoSecurityFragment;
import pl.melsavo.app.fragments.settings.PaymentBlikAliasesManagerFragment;
import pl.melsavo.app.fragments.settings.PaymentCardsManagerFragment;
import pl.melsavo.app.fragments.settings.UpdateUserDataFragment;
import pl.melsavo.app.model.pojo.Payment;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.model.pojo.server.ServerMessage;
import pl.melsavo.app.model.pojo.server.ServerMessages;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;

import request.FetchMessagesRequest;

import device.identity.SettingItem;

import kotlin.Unit;

/**
 * Adapter for the expandable menu list: active tickets, server messages and
 * settings rows.
 */
public class ExpandableMenuAdapter extends ArrayAdapter {
    /**
     * Returns the activity most recently passed to any constructor, because the field is static
     * and shared. Inner callbacks and listeners use it as their Context.
     */
    static AppCompatActivity getActivity() {
        return activity;
    }

    /**
     * The constructor casts the activity to this interface, so an activity that does not implement
     * it causes a ClassCastException at construction. The int passed to openFragment is 4 for
     * ticket screens, 2 for settings screens, and 10 or 12 for the add-alias and add-card screens.
     */
    public interface Navigator {
        void openFragment(MelsavoBaseFragment fragment, int index);

        void setBusy(boolean busy);
    }

    /**
     * This field is static, so each new adapter overwrites it. getActivity and the inner callbacks
     * then see the latest activity.
     */
    private static AppCompatActivity activity;
    /**
     * Holds SettingItem objects indexed by list position. getView casts each element to
     * SettingItem.
     */
    private List groups;
    private int layoutRes;
    /**
     * Points to the most recently built adapter. refreshAdapter uses it to redraw from static
     * context and does nothing while it is null.
     */
    private static ExpandableMenuAdapter instance;
    /**
     * Stays null until a fetch returns a non-empty array. While it is null, addServerMessages adds
     * no rows.
     */
    private ServerMessage[] serverMessages = null;
    /**
     * Holds one MenuRow per triple in the menu_sub_items array. The row index is the key used by
     * the switch statements in addSettingsRows and SettingsRowActions.onClick.
     */
    private List rows = new ArrayList();
    private Navigator navigator;
    private MenuEventListener listener;
    /**
     * Collects the RowUpdateTask objects posted by addActiveTickets, so that cancelPendingTasks
     * can remove them from their handlers.
     */
    private List pendingTasks = new ArrayList();

    /**
     * Caches a group row's child views and is stored as the view's tag. getView reuses it for
     * recycled views and rewrites position on every call.
     */
    public class RowHolder {
        AppCompatTextView title;
        LinearLayout container;
        RelativeLayout itemContainer;
        ImageView arrow;
        ImageView icon;
        int position;
    }

    /**
     * The order of steps matters here. The static activity and the listener are set before
     * loadServerMessages, because its task and success callback use them. loadMenuItems needs the
     * activity's resources. The instance is published only after the fields are filled.
     */
    public ExpandableMenuAdapter(AppCompatActivity context, int layoutRes, List groups, MenuEventListener listener) {
        super(context, layoutRes, groups);
        // Assigns the static field through this, so every instance shares the new activity.
        this.activity = context;
        this.listener = listener;
        loadServerMessages();
        this.groups = groups;
        this.layoutRes = layoutRes;
        this.navigator = (Navigator) context;
        loadMenuItems();
        instance = this;
    }

    /**
     * Flips the sortingTypeKey preference between 0 and 1 and shows the text for the new state. A
     * stored 0 shows message and writes 1. Any other value, including the default 1, shows
     * altMessage and writes 0. addSettingsRows reads the same key with the same mapping (0 shows
     * altMessage, 1 shows message), so a redraw keeps the text just set.
     */
    private void toggleBlikAliasText(View container, MenuRow item) {
        EncryptedPreferenceStore preferences = new EncryptedPreferenceStore(activity);
        int sortType = preferences.getInt(PreferenceStore.sortingTypeKey, 1);
        if (sortType == 0) {
            AppCompatTextView message = (AppCompatTextView) container.findViewById(R.id.message);
            message.setText(item.message);
            preferences.putInt(PreferenceStore.sortingTypeKey, 1);
        } else {
            AppCompatTextView message = (AppCompatTextView) container.findViewById(R.id.message);
            message.setText(item.altMessage);
            preferences.putInt(PreferenceStore.sortingTypeKey, 0);
        }
    }

    /**
     * The progress dialog is created here but not shown. It is handed to showPaymentChoices, which
     * dismisses it. Each TimerListener callback picks the item that starts checked in the choice
     * dialog: onTick and onSkip check 1 and pass the ticket id, onStart checks 2 (skipped when
     * firstRun is set), onStop checks 3, and onPause and onResume check 0. All callbacks other
     * than onTick and onSkip pass -1 as the ticket id.
     */
    private void requestPayment() {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.msg_user_settings_payment_wait);
        DefaultPaymentHelper.loadDefaultPaymentWithDialogs(activity, new TimerListener() {
            @Override
            public void onStart() {
                if (!Constants.firstRun) {
                    showPaymentChoices(progressDialog, 2, -1L);
                }
            }

            @Override
            public void onStop() {
                showPaymentChoices(progressDialog, 3, -1L);
                new ProgressDialog(getActivity()).setTitle(R.string.msg_user_settings_payment_wait);
            }

            @Override
            public void onTick(long ticketId) {
                showPaymentChoices(progressDialog, 1, ticketId);
            }

            @Override
            public void onSkip(long ticketId) {
                showPaymentChoices(progressDialog, 1, ticketId);
            }

            @Override
            public void onPause() {
                showPaymentChoices(progressDialog, 0, -1L);
                new ProgressDialog(getActivity()).setTitle(R.string.msg_user_settings_payment_wait);
            }

            @Override
            public void onResume() {
                showPaymentChoices(progressDialog, 0, -1L);
                new ProgressDialog(getActivity()).setTitle(R.string.msg_user_settings_payment_wait);
            }
        });
    }

    /**
     * Inflates one child row per active ticket, choosing layout, text and click target by runtime
     * type. The order of the instanceof checks matters. LDTTicket is assignable to TransportTicket
     * (an LDTTicket is stored in a TransportTicket variable further down), so its branch must come
     * first or LDT tickets would open the public-transport screen. A container holding one ticket
     * opens that ticket. A container holding three shows the group header with the first ticket's
     * name and the amount string formatted with 3. Empty containers and unknown types fall through
     * to a plain expanded row.
     */
    private void addActiveTickets(ViewGroup parent, RowHolder rowHolder, SettingItem subItem) {
        ActiveTicketsAccessor activeTicketsAccessor = ActiveTicketsAccessor.getInstance(activity);
        List<Object> tickets = new ArrayList<>();
        // When the accessor is null, the list stays empty and no child rows are added.
        if (activeTicketsAccessor != null) {
            tickets = activeTicketsAccessor.getActiveTickets(activity);
        }
        for (int i = 0; i < tickets.size(); i++) {
            final Object ticket = tickets.get(i);

            View layout = null;
            if (ticket instanceof ParkingTicket) {
                layout = LayoutInflater.from(activity).inflate(R.layout.list_item_active_parking_ticket, parent, false);
                TextView thirdLine = (TextView) layout.findViewById(R.id.item_third_line);
                thirdLine.setText(((ParkingTicket) ticket).getName());
                layout.setOnClickListener(v -> {
                    openParkingTicket(ticket, v);
                });
            } else if (ticket instanceof LDTTicket) {
                layout = LayoutInflater.from(activity).inflate(R.layout.list_item_active_ld_transport_ticket, parent, false);
                TextView firstLine = (TextView) layout.findViewById(R.id.item_first_line);
                TextView secondLine = (TextView) layout.findViewById(R.id.item_second_line);
                LDTTicket ld = (LDTTicket) ticket;
                firstLine.setText(ld.getDescription());
                secondLine.setText(ld.getName() + " " + ld.getPurchaseTime());
                layout.setOnClickListener(v -> openLdTicket(ld, v));
            } else if (ticket instanceof TransportTicket) {
                layout = LayoutInflater.from(activity).inflate(R.layout.list_item_active_public_transport_ticket, parent, false);
                TextView firstLine = (TextView) layout.findViewById(R.id.item_first_line);
                TextView secondLine = (TextView) layout.findViewById(R.id.item_second_line);
                TransportTicket t = (TransportTicket) ticket;
                firstLine.setText(t.getDescription());
                secondLine.setText(t.getName() + " " + t.getPurchaseTime());
                layout.setOnClickListener(v -> openPublicTicket(t, v));
            } else if (ticket instanceof LDTTicketContainer &&
                    ((LDTTicketContainer) ticket).getTickets().length == 1) {
                layout = LayoutInflater.from(activity).inflate(R.layout.list_item_active_ld_transport_ticket, parent, false);
                TextView firstLine = (TextView) layout.findViewById(R.id.item_first_line);
                TextView secondLine = (TextView) layout.findViewById(R.id.item_second_line);
                LDTTicket ld = ((LDTTicketContainer) ticket).getTickets()[0];
                firstLine.setText(ld.getDescription());
                secondLine.setText(ld.getName() + " " + ld.getPurchaseTime());
                layout.setOnClickListener(v -> openLdTicketFromHistory(ld, v));
            } else if (ticket instanceof LDTTicketContainer &&
                    ((LDTTicketContainer) ticket).getTickets().length > 1) {
                layout = LayoutInflater.from(activity).inflate(R.layout.list_item_active_ld_transport_ticket, parent, false);
                TextView firstLine = (TextView) layout.findViewById(R.id.item_first_line);
                TextView secondLine = (TextView) layout.findViewById(R.id.item_second_line);
                LDTTicketContainer t = (LDTTicketContainer) ticket;
                TransportTicket firstT = t.getTickets()[0];
                firstLine.setText(activity.getString(R.string.group_ticket_header) + " " + firstT.getName());
                secondLine.setText(activity.getString(R.string.group_ticket_amount_header, t.getTickets().length));
                layout.setOnClickListener(v -> openLdTicketGroup(t, v));
            } else if (ticket instanceof TicketContainer &&
                    ((TicketContainer) ticket).getTransportTickets().length == 1) {
                layout = LayoutInflater.from(activity).inflate(R.layout.list_item_active_public_transport_ticket, parent, false);
                TextView firstLine = (TextView) layout.findViewById(R.id.item_first_line);
                TextView secondLine = (TextView) layout.findViewById(R.id.item_second_line);
                TransportTicket t = ((TicketContainer) ticket).getTransportTickets()[0];
                firstLine.setText(t.getDescription());
                secondLine.setText(t.getName() + " " + t.getPurchaseTime());
                layout.setOnClickListener(v -> openPublicTicketSummary(t, v));
            } else if (ticket instanceof TicketContainer &&
                    ((TicketContainer) ticket).getTransportTickets().length > 1) {
                layout = LayoutInflater.from(activity).inflate(R.layout.list_item_active_public_transport_ticket, parent, false);
                TextView firstLine = (TextView) layout.findViewById(R.id.item_first_line);
                TextView secondLine = (TextView) layout.findViewById(R.id.item_second_line);
                TicketContainer t = (TicketContainer) ticket;
                TransportTicket firstT = t.getTransportTickets()[0];
                firstLine.setText(activity.getString(R.string.group_ticket_header) + " " + firstT.getName());
                secondLine.setText(activity.getString(R.string.group_ticket_amount_header, t.getTransportTickets().length));
                layout.setOnClickListener(v -> openPublicTicketGroup(t, v));
            } else if (ticket instanceof BririnexTicket) {
                layout = LayoutInflater.from(activity).inflate(R.layout.list_item_active_bririnex_ticket, parent, false);
                TextView firstLine = (TextView) layout.findViewById(R.id.item_first_line);
                TextView secondLine = (TextView) layout.findViewById(R.id.item_second_line);
                BririnexTicket kt = (BririnexTicket) ticket;
                firstLine.setText(kt.getValidTo());
                secondLine.setText(kt.getBririnexName() + " " + kt.getBririnexCategoryName());
                layout.setOnClickListener(v -> openBririnexTicket(kt, v));
            } else {
                layout = LayoutInflater.from(activity).inflate(R.layout.list_item_expanded_row, parent, false);
            }

            // Schedule the row update task for this ticket
            final Handler handler = new Handler();
            // Each task gets the container, its row layout, the ticket and the shared pendingTasks
            // list.
            RowUpdateTask task = new RowUpdateTask(this, activity, handler, pendingTasks, rowHolder.container, layout, ticket);
            handler.post(task);
            // The task is recorded so cancelPendingTasks can remove it if it has not run yet.
            pendingTasks.add(task);

            // The row is attached right after posting. The posted task runs on a later pass of the
            // looper, after this call returns.
            rowHolder.container.addView(layout);
        }
    }

    /**
     * Builds one expanded row per MenuRow; the loop index picks the icon and visibility. Row 0
     * gets the charge icon only when firstRun is set and is otherwise hidden. Rows 7 and 8 are
     * hidden unless Constants.enabled is set. Row 11 adds a divider view. The position parameter
     * is not read here.
     */
    private void addSettingsRows(ViewGroup parent, RowHolder rowHolder, SettingItem subItem, final int position) {
        EncryptedPreferenceStore preferences = new EncryptedPreferenceStore(activity);
        for (int i = 0; i < rows.size(); i++) {
            final int row = i;
            View layout = LayoutInflater.from(activity).inflate(R.layout.list_item_expanded_row, parent, false);
            ImageView icon = (ImageView) layout.findViewById(R.id.row_image);

            String title = ((MenuRow) rows.get(row)).title;
            String message = ((MenuRow) rows.get(row)).message;
            switch (row) {
                case 0:
                    if (Constants.firstRun) {
                        icon.setBackgroundResource(R.drawable.icon_charge_account);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    break;
                case 2:
                    icon.setBackgroundResource(R.drawable.ic_action_user);
                    break;
                case 3:
                    icon.setBackgroundResource(R.drawable.ic_action_notif01);
                    // A parking-notification value other than 0 or 1 is treated as 0. A value of 1
                    // shows altMessage. This is the same mapping toggleCardText uses when it flips
                    // the value.
                    int userParkingDecision = preferences.getInt(PreferenceStore.parkingNotificationsKey, 0);

                    if (userParkingDecision != 1 && userParkingDecision != 0)
                        userParkingDecision = 0;

                    if (userParkingDecision == 1) {
                        message = ((MenuRow) rows.get(row)).altMessage;
                    }
                    break;
                case 4:
                    icon.setBackgroundResource(R.drawable.ic_action_rejestracja);
                    break;
                case 5:
                    icon.setBackgroundResource(R.drawable.ic_action_powiadom_i_aktual_park);
                    break;
                case 6:
                    icon.setBackgroundResource(R.drawable.ic_action_aktual_komunikacja);
                    break;
                case 7:
                    if (Constants.enabled) {
                        icon.setBackgroundResource(R.drawable.ic_action_platnosci);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                    break;
                case 8:
                    if (Constants.enabled) {
                        icon.setBackgroundResource(R.drawable.ic_action_credit_card);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    icon.setBackgroundResource(R.drawable.ic_action_advanced);
                    break;
                case 10:
                    icon.setBackgroundResource(R.drawable.ic_security_white_24dp);
                    break;
                case 11:
                    View divider = LayoutInflater.from(activity).inflate(R.layout.list_item_white_divider, parent, false);
                    rowHolder.container.addView(divider);
                    break;
            }

            // Sort order row
            if (row == 1 || (row == 0 && !Constants.firstRun)) {
                if (Constants.firstRun) {
                    layout.setVisibility(View.GONE);
                } else {
                    icon.setBackgroundResource(R.drawable.ic_action_sortowanie);

                    int sortType = preferences.getInt(PreferenceStore.sortingTypeKey, 1);
                    if (sortType == 0) {
                        message = ((MenuRow) rows.get(row)).altMessage;
                    } else if (sortType == 1) {
                        message = ((MenuRow) rows.get(row)).message;
                    }
                }
            }

            // The last MenuRow never gets text, a click listener or a place in the container. When
            // row 11 is the last row, only its divider appears.
            if (row != rows.size() - 1) {
                AppCompatTextView messageText = (AppCompatTextView) layout.findViewById(R.id.title);
                messageText.setText(title);

                messageText = (AppCompatTextView) layout.findViewById(R.id.message);
                messageText.setText(message);

                // Rows 4 and 5 get text and a click listener but are not added to the container,
                // so they do not appear.
                if (row != 4 && row != 5) {
                    rowHolder.container.addView(layout);
                }
                // The lambda captures the loop index, so each row routes its click to its own
                // MenuRow through onSettingsRowClick.
                layout.setOnClickListener(v -> onSettingsRowClick(row, subItem, layout, v));
            }
        }

        // The drawer scroll is posted to the UI thread and uses the static list view from
        // MelsavoBaseActivity.
        activity.runOnUiThread(() -> MelsavoBaseActivity.drawerListView.smoothScrollToPosition(3));
    }

    /**
     * Shows every fetched message. A message whose service-provider id is in the store's
     * provider-id list gets a light gray background but stays visible and clickable. A message
     * with a null provider id never matches. The full id list is scanned even after a match is
     * found.
     */
    private void addServerMessages(ViewGroup parent, RowHolder rowHolder, SettingItem subItem) {
        List ignoredIds = ServerMessageStore.getInstance(activity).getProviderIds();
        if (serverMessages != null) {
            for (final ServerMessage msg : serverMessages) {
                boolean ignored = false;
                Iterator iter = ignoredIds.iterator();
                while (iter.hasNext()) {
                    int id = ((Integer) iter.next()).intValue();
                    if (msg.getServiceProviderId() != null && id == msg.getServiceProviderId().intValue()) {
                        ignored = true;
                    }
                }

                View layout = LayoutInflater.from(activity).inflate(
                        R.layout.list_item_expanded_row, parent, false);

                if (ignored) {
                    LinearLayout itemContainer = (LinearLayout) layout.findViewById(R.id.item_container);
                    itemContainer.setBackgroundColor(Color.LTGRAY);
                }

                ImageView icon = (ImageView) layout.findViewById(R.id.row_image);
                icon.setBackgroundResource(R.drawable.ic_mail_outline_white_36dp);

                AppCompatTextView messageText = (AppCompatTextView) layout.findViewById(R.id.title);
                messageText.setText(msg.getTitle());

                messageText = (AppCompatTextView) layout.findViewById(R.id.message);
                messageText.setText(msg.getMessage());

                rowHolder.container.addView(layout);
                layout.setOnClickListener(v -> onMessageClick(subItem, rowHolder, msg, v));
            }
        }
    }

    /**
     * The type argument is the index checked when the dialog opens. It is the same index space as
     * the payment titles built in showPaymentChoices.
     */
    private void showPaymentTypeDialog(String[] items, int type, long ticketId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dp_msg_chosen_payment_type);
        builder.setSingleChoiceItems(items, type, createChoiceListener(builder, ticketId));
        builder.create();
        builder.show();
    }

    /**
     * Maps an internal code to a new fragment. Code 1 shares the default branch, so any code not
     * listed yields UpdateUserDataFragment. Code 0 yields null.
     */
    private MelsavoBaseFragment createFragment(int index) {
        switch (index) {
            case 0:
                return null;
            case 1:
            default:
                return new UpdateUserDataFragment();
            case 3:
                return new SelectLicensePlatesFragment();
            case 7:
                return new PaymentCardsManagerFragment();
            case 8:
                return new AdvancedPreferenceFragment();
            case 9:
                return new MelsavoSecurityFragment();
            case 101:
                return new ActiveParkingTicketFragment();
            case 131313:
                return new AddNewPaymentCardFragment();
            case 141414:
                return new AddNewPaymentBlikAliasFragment();
            case 1414141:
                return new PaymentBlikAliasesManagerFragment();
        }
    }

    /**
     * Serializes the ticket into the arguments under ACTIVE_PARKING_TICKET. The cast throws
     * ClassCastException if the object is not a ParkingTicket; addActiveTickets only calls this
     * from the ParkingTicket branch.
     */
    private void openParkingTicket(Object ticket, View v) {
        MelsavoBaseFragment f = createFragment(101);
        Bundle b = new Bundle();
        b.putSerializable("ACTIVE_PARKING_TICKET", (ParkingTicket) ticket);
        f.setArguments(b);
        navigator.openFragment(f, 4);
    }

    private void openLdTicket(LDTTicket ticket, View v) {
        LDTTicketSummaryFragment f = new LDTTicketSummaryFragment();
        Bundle b = new Bundle();
        b.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
        f.setArguments(b);
        navigator.openFragment(f, 4);
    }

    /**
     * Receives the loaded tariff from the lambda in openPublicTicket. It returns null where the
     * Kotlin-typed callback expects Unit.
     */
    private Unit onTariffLoaded(TransportTicket ticket, TransportTariff tariff) {
        openTransportTicketSummary(ticket, tariff);
        return null;
    }

    /**
     * Nothing opens until TransportTariffLoader calls back. The callback's arguments are cast to
     * TransportTicket and TransportTariff before openTransportTicketSummary decides which screen
     * to show.
     */
    private void openPublicTicket(TransportTicket ticket, View v) {
        TransportTariffLoader.requestTariff(activity, ticket,
                (loadedTicket, tariff) -> onTariffLoaded((TransportTicket) loadedTicket, (TransportTariff) tariff));
    }

    /**
     * Opens the same summary fragment with the same argument key as openLdTicket. It is reached
     * from single-ticket LDT containers.
     */
    private void openLdTicketFromHistory(LDTTicket ticket, View v) {
        LDTTicketSummaryFragment f = new LDTTicketSummaryFragment();
        Bundle b = new Bundle();
        b.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
        f.setArguments(b);
        navigator.openFragment(f, 4);
    }

    /**
     * Passes the whole container under TICKETS_GROUP, so the group screen receives every ticket,
     * not just the first one shown in the row.
     */
    private void openLdTicketGroup(LDTTicketContainer ticket, View v) {
        LDTHistoryTicketsGroupFragment f = new LDTHistoryTicketsGroupFragment();
        Bundle b = new Bundle();
        b.putSerializable("TICKETS_GROUP", ticket);
        f.setArguments(b);
        navigator.openFragment(f, 4);
    }

    private void openPublicTicketSummary(TransportTicket ticket, View v) {
        PublicTransportTicketSummaryFragment f = new PublicTransportTicketSummaryFragment();
        Bundle b = new Bundle();
        b.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
        f.setArguments(b);
        navigator.openFragment(f, 4);
    }

    private void openPublicTicketGroup(TicketContainer ticket, View v) {
        PublicTransportHistoryTicketsGroupFragment f = new PublicTransportHistoryTicketsGroupFragment();
        Bundle b = new Bundle();
        b.putSerializable("TICKETS_GROUP", ticket);
        f.setArguments(b);
        navigator.openFragment(f, 4);
    }

    private void openBririnexTicket(BririnexTicket ticket, View v) {
        BririnexTicketSummaryFragment f = new BririnexTicketSummaryFragment();
        Bundle b = new Bundle();
        b.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
        f.setArguments(b);
        navigator.openFragment(f, 4);
    }

    /**
     * Delegates to the MenuRow at the clicked index. In practice this is SettingsRowActions, which
     * switches on the same index.
     */
    private void onSettingsRowClick(int row, SettingItem subItem, View layout, View v) {
        ((MenuRow) rows.get(row)).onClick(subItem, layout, row);
    }

    /**
     * Collapses the messages group before leaving the app. It deselects the item, drops its child
     * rows and redraws, so getView hides the container when the user returns.
     */
    private void onMessageClick(SettingItem subItem, RowHolder rowHolder, ServerMessage message, View v) {
        subItem.setSelected(false);
        rowHolder.container.removeAllViews();
        notifyDataSetChanged();
        openUrl(message.getUrl());
    }

    /**
     * The which index follows the order of titles built in showPaymentChoices. 0 sets MELSAVO, 1
     * opens the card chooser, 3 fetches a BLIK alias, and any other index sets FLEET. The list
     * stays disabled until a callback or this method re-enables it.
     */
    private void onPaymentTypeChosen(long ticketId, DialogInterface dialog, int which) {
        final ListView listView = ((AlertDialog) dialog).getListView();
        // Disabling the list blocks a second choice while an asynchronous chooser or fetch is
        // running.
        listView.setEnabled(false);

        if (which == 1) { // CARD
            // The card chooser reports back through BlikAliasCallback, which re-enables the list
            // and dismisses the dialog in every outcome.
            PaymentCardDialogs.showPaymentCardChooser(activity, true, ticketId, new BlikAliasCallback(this, listView, dialog));
        } else if (which == 0) { // MELSAVO
            listView.setEnabled(true);
            dialog.dismiss();
            DefaultPaymentHelper.changePaymentType(activity, "MELSAVO", -1L, navigator);
        } else if (which == 3) { // BLIK
            // The alias fetch reports back through CardAliasCallback, which resets or finishes the
            // dialog the same way.
            BlikAliasLoader.fetchBlikAlias(activity, true, ticketId, new CardAliasCallback(this, listView, dialog));
        } else { // FLEET
            listView.setEnabled(true);
            dialog.dismiss();
            DefaultPaymentHelper.changePaymentType(activity, "FLEET", -1L, navigator);
        }
    }

    /**
     * Called when OK is pressed in the add-alias prompt. It opens code 141414,
     * AddNewPaymentBlikAliasFragment, with navigator index 10.
     */
    private void onAddBlikAlias(DialogInterface dialog, int which) {
        navigator.openFragment(createFragment(141414), 10);
    }

    /**
     * Called when OK is pressed in the add-card prompt. It opens code 131313,
     * AddNewPaymentCardFragment, with navigator index 12.
     */
    private void onAddCard(DialogInterface dialog, int which) {
        navigator.openFragment(createFragment(131313), 12);
    }

    /**
     * Fetches messages asynchronously when the adapter is built. A non-empty result is stored at
     * once and may then be replaced by the array that ServerMessageSync passes back. An empty
     * result sets the field to null. onEmpty and onFailure leave the field unchanged. No redraw is
     * requested here, so new messages show on the next getView, for example after refreshAdapter.
     */
    private void loadServerMessages() {
        FetchMessagesRequest request = new FetchMessagesRequest();
        RetryingRequestTask task = new RetryingRequestTask(activity, request);
        task.setSuspended(true);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object o) {
                ServerMessages messages = (ServerMessages) o;

                if (messages.getServerMessages().length > 0) {
                    serverMessages = messages.getServerMessages();
                    ServerMessageSync.processServerMessages(getActivity(), serverMessages, listener, arg -> {
                        updateServerMessages(arg);
                    });
                } else {
                    serverMessages = null;
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            private void updateServerMessages(ServerMessage[] arg) {
                serverMessages = arg;
            }
        });
        task.execute();
    }

    /**
     * Can be called from anywhere. It does nothing before an adapter exists and posts
     * notifyDataSetChanged to the UI thread. Any exception thrown while posting is caught and
     * dropped.
     */
    public static void refreshAdapter() {
        try {
            if (instance == null || activity == null)
                return;

            activity.runOnUiThread(() -> instance.notifyDataSetChanged());
        } catch (Exception e) {
        }
    }

    /**
     * Flips the parkingNotificationsKey preference and updates the row text to match. For example,
     * a stored 5 is treated as 0, so altMessage is shown and 1 is written. A stored 1 shows
     * message and writes 0.
     */
    private void toggleCardText(View layout, MenuRow item) {
        PreferenceStore preferences = new EncryptedPreferenceStore(activity);
        int userDecision = preferences.getInt(PreferenceStore.parkingNotificationsKey, 0);

        if (userDecision != 1 && userDecision != 0)
            userDecision = 0;

        if (userDecision == 0) {
            AppCompatTextView message = (AppCompatTextView) layout.findViewById(R.id.message);
            message.setText(item.altMessage);
            preferences.putInt(PreferenceStore.parkingNotificationsKey, 1);
        } else {
            AppCompatTextView message = (AppCompatTextView) layout.findViewById(R.id.message);
            message.setText(item.message);
            preferences.putInt(PreferenceStore.parkingNotificationsKey, 0);
        }
    }

    /**
     * Returns early when no payment types are available, leaving the progress dialog and busy
     * state as they were. Titles are copied in list order, so a dialog index equals a list index.
     * The fixed indices in onPaymentTypeChosen therefore depend on the order buildPaymentTypes
     * returns.
     */
    private void showPaymentChoices(ProgressDialog progressDialog, int type, long ticketId) {
        ArrayList<Payment> availablePayments = PaymentTypes.buildPaymentTypes(activity);
        if (availablePayments == null) return;
        String[] paymentItems = new String[availablePayments.size()];
        int i = 0;
        for (Payment item : availablePayments) {
            paymentItems[i] = item.getTitle();
            i++;
        }
        // Busy state is cleared and the progress dialog dismissed before the choice dialog opens.
        navigator.setBusy(false);
        progressDialog.dismiss();
        showPaymentTypeDialog(paymentItems, type, ticketId);
    }

    /**
     * Reads the array as consecutive triples of title, message and alternate message. Integer
     * division drops a trailing partial triple, so 35 entries give 11 rows and the last 2 strings
     * are ignored. Every triple adds a row in either branch, so the row count is always
     * items.length / 3.
     */
    private void loadMenuItems() {
        String[] items = activity.getResources().getStringArray(R.array.menu_sub_items);

        for (int i = 0; i < items.length / 3; i++) {
            String title = items[i * 3];
            String message = items[i * 3 + 1];
            String altMessage = items[i * 3 + 2];
            MenuRow item = new SettingsRowActions(this);
            item.title = title;
            item.message = message;
            item.altMessage = (altMessage.length() > 0) ? altMessage : "";
            if (Constants.firstRun && i != 7) {
                rows.add(item);
            } else {
                rows.add(item);
            }
        }
    }

    /**
     * This is an inner, non-static class, so each row holds a reference to its adapter.
     * loadMenuItems fills the three texts after construction.
     */
    public abstract class MenuRow {
        public String title;
        public String message;
        public String altMessage;

        public abstract void onClick(SettingItem subItem, View layout, int row);
    }


    /**
     * Run from settings row 4. It asks ParkingAreasLoader to update service providers, passing
     * null as the second argument.
     */
    private void startBlikFlow() {
        ParkingAreasLoader.updateServiceProviders(activity, null);
    }

    /**
     * Run from settings row 5. It asks TransportProvidersUpdater to update providers, passing null
     * as the second argument.
     */
    private void startCardFlow() {
        TransportProvidersUpdater.updateProviders(activity, null);
    }

    private void openUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (activity != null) {
            activity.startActivity(browse);
            if (Constants.showHints) {
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            } else {
                activity.overridePendingTransition(R.anim.slide_in_from_right_zero, R.anim.slide_out_to_left_zero);
            }
        }
    }

    /**
     * Cancels the row update tasks still queued. Call this when the adapter is no longer used.
     */
    public void release() {
        cancelPendingTasks();
    }

    /**
     * Binds the ticket id into the listener, so the chosen index reaches onPaymentTypeChosen
     * together with that id.
     */
    DialogInterface.OnClickListener createChoiceListener(AlertDialog.Builder builder, long ticketId) {
        return (dialog, which) -> {
            onPaymentTypeChosen(ticketId, dialog, which);
        };
    }

    /**
     * Reloads the ticket from TicketUtils when it is validated online or the tariff asks for a
     * refresh; otherwise the summary opens with the local copy. After a reload, a Boolean
     * notValidated of true opens the new-ticket screen with FROM_HISTORY set; null or false opens
     * the summary. On TicketHasBeenCanceledException the ticket is removed from the cache and the
     * history. Any other error opens nothing.
     */
    public void openTransportTicketSummary(final TransportTicket ticket, TransportTariff tariff) {
        if (ticket.isOnlineValidated() || tariff.requireRefresh()) {
            TicketUtils.loadTicket(activity, ticket, new TicketCallback() {
                @Override
                public void onSuccess(TransportTicket arg) {
                    if (arg.notValidated != null && arg.notValidated) {
                        PublicTransportNewTicketFragment f = new PublicTransportNewTicketFragment();
                        Bundle b = new Bundle();
                        b.putSerializable("SUMMARY_TICKET_FROM_HISTORY", arg);
                        b.putBoolean("FROM_HISTORY", true);
                        f.setArguments(b);
                        navigator.openFragment(f, 4);
                    } else {
                        PublicTransportTicketSummaryFragment f = new PublicTransportTicketSummaryFragment();
                        Bundle b = new Bundle();
                        b.putSerializable("SUMMARY_TICKET_FROM_HISTORY", arg);
                        f.setArguments(b);
                        navigator.openFragment(f, 4);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    if (ex instanceof TicketHasBeenCanceledException) {
                        TicketCaches.removeTicket(activity, ticket);
                        PublicTransportHistoryAccessor.getInstance(activity).removeTicket(activity, ticket);
                    }
                }
            });
        } else {
            PublicTransportTicketSummaryFragment f = new PublicTransportTicketSummaryFragment();
            Bundle b = new Bundle();
            b.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
            f.setArguments(b);
            navigator.openFragment(f, 4);
        }
    }

    /**
     * Asks whether to add an alias. OK opens the add-alias screen. Cancel resets the original
     * choice list so item 0 is checked and items 1 and 2 are not, using the ListView captured from
     * the dismissed dialog.
     */
    void showBlikAddAliasDialog(Context context, DialogInterface dialog) {
        final ListView listView = ((AlertDialog) dialog).getListView();
        AlertDialogs.showMessageResOkCancelDialog(context, R.string.dp_msg_user_settings_payment_blik_add_new_alias,
                (tempDialog, which) -> onAddBlikAlias(tempDialog, which),
                (tempDialog, which) -> {
                    listView.setItemChecked(0, true);
                    listView.setItemChecked(1, false);
                    listView.setItemChecked(2, false);
                });
    }

    /**
     * The card-prompt counterpart of showBlikAddAliasDialog. Cancel checks item 0 and clears item
     * 1 only.
     */
    void showCardAddDialog(Context context, DialogInterface dialog) {
        final ListView listView = ((AlertDialog) dialog).getListView();
        AlertDialogs.showMessageResOkCancelDialog(context, R.string.dp_msg_user_settings_payment_card_add_new_cardr,
                (tempDialog, which) -> onAddCard(tempDialog, which),
                (tempDialog, which) -> {
                    listView.setItemChecked(0, true);
                    listView.setItemChecked(1, false);
                });
    }

    /**
     * Removes each recorded task from its own handler's queue, so tasks that have not run yet
     * never run. It then empties the list, so a later call does nothing until new tasks are
     * posted.
     */
    public void cancelPendingTasks() {
        Iterator iter = pendingTasks.iterator();
        while (iter.hasNext()) {
            RowUpdateTask task = (RowUpdateTask) iter.next();
            task.getHandler().removeCallbacks(task);
        }

        pendingTasks.clear();
    }

    /**
     * When firstRun is clear, position 0 returns a bare untagged View, which hides the first
     * group. Every other position binds a SettingItem. A selected group rebuilds its children from
     * scratch on each call, so repeated getView calls do not duplicate rows. A label other than
     * active, settings or msg leaves the container visible but empty.
     */
    @Override
    public View getView(int position, View child, ViewGroup parent) {

        if (!Constants.firstRun) {
            if (position == 0) {
                return new View(activity);
            }
        }

        RowHolder rowHolder;

        // The tag check matters because the bare View returned for position 0 has no tag. If it is
        // recycled for another position, a full row is inflated instead of reading a missing
        // holder.
        if (child == null || child.getTag() == null) {
            rowHolder = new RowHolder();
            child = LayoutInflater.from(activity).inflate(layoutRes, parent, false);

            rowHolder.container = (LinearLayout) child.findViewById(R.id.expandable_container);
            rowHolder.itemContainer = (RelativeLayout) child.findViewById(R.id.item_continer);
            rowHolder.title = (AppCompatTextView) child.findViewById(R.id.item_title);
            rowHolder.icon = (ImageView) child.findViewById(R.id.item_icon);
            rowHolder.arrow = (ImageView) child.findViewById(R.id.iv_arrow);
            child.setTag(rowHolder);
        } else {
            rowHolder = (RowHolder) child.getTag();
        }
        // The position is stored on every call, so a reused row looks up the requested group.
        rowHolder.position = position;

        SettingItem subItem = ((SettingItem) groups.get(rowHolder.position));

        if (subItem.isEnabled()) {
            rowHolder.arrow.setVisibility(View.VISIBLE);
        } else {
            rowHolder.arrow.setVisibility(View.GONE);
        }

        if (subItem.isSelected()) {
            // Clearing first is what keeps repeated getView calls from stacking duplicate child
            // rows.
            rowHolder.container.removeAllViews();

            switch (subItem.getLabel()) {
                case "active":
                    addActiveTickets(parent, rowHolder, subItem);
                    break;
                case "settings":
                    addSettingsRows(parent, rowHolder, subItem, position);
                    break;
                case "msg":
                    addServerMessages(parent, rowHolder, subItem);
                    break;
            }

            rowHolder.container.setVisibility(View.VISIBLE);
        } else {
            rowHolder.container.setVisibility(View.GONE);
        }

        rowHolder.title.setText(subItem.getKey());
        // The item's order value is used as the icon's drawable resource id.
        rowHolder.icon.setBackgroundResource(subItem.getOrder());

        // The third group's background shows whether any active tickets exist: red when there are
        // some, gray when there are none. Its arrow visibility overrides the isEnabled setting
        // above. When the accessor is null, the row keeps the values set earlier in this call.
        if (rowHolder.position == 2) {
            ActiveTicketsAccessor activeTicketsAccessor = ActiveTicketsAccessor.getInstance(activity);
            if (activeTicketsAccessor != null) {
                if (activeTicketsAccessor.getActiveTickets(activity).size() > 0) {
                    rowHolder.itemContainer.setBackgroundResource(R.drawable.selector_layout_red);
                    rowHolder.arrow.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.itemContainer.setBackgroundResource(R.drawable.selector_layout_gray);
                    rowHolder.arrow.setVisibility(View.GONE);
                }
            }
        }

        // Stores the bound view on the item so code holding the SettingItem can reach its current
        // row view.
        subItem.setView(child);
        return child;
    }

    /**
     * Every row owns an instance, and the row index passed in selects the action. Row 0 toggles
     * the sort preference, row 2 toggles parking notifications, rows 4 and 5 start provider
     * updates, and row 6 starts the payment-type dialog. Rows 1, 3 and 7 to 10 open fragments
     * through createFragment codes with navigator index 2.
     */
    class SettingsRowActions extends ExpandableMenuAdapter.MenuRow {
        final ExpandableMenuAdapter adapter;

        SettingsRowActions(ExpandableMenuAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(SettingItem subItem, View layout, int row) {
            switch (row) {
                case 0:
                    adapter.toggleBlikAliasText(layout, this);
                    break;
                case 1:
                    adapter.navigator.openFragment(adapter.createFragment(1), 2);
                    break;
                case 2:
                    adapter.toggleCardText(layout, this);
                    break;
                case 3:
                    adapter.navigator.openFragment(adapter.createFragment(3), 2);
                    break;
                case 4:
                    adapter.startBlikFlow();
                    break;
                case 5:
                    adapter.startCardFlow();
                    break;
                case 6:
                    adapter.requestPayment();
                    break;
                case 7:
                    adapter.navigator.openFragment(adapter.createFragment(1414141), 2);
                    break;
                case 8:
                    adapter.navigator.openFragment(adapter.createFragment(7), 2);
                    break;
                case 9:
                    adapter.navigator.openFragment(adapter.createFragment(8), 2);
                    break;
                case 10:
                    adapter.navigator.openFragment(adapter.createFragment(9), 2);
                    break;
            }
        }
    }

    /**
     * Receives the result of the card chooser started for choice index 1. Every callback
     * re-enables the list and dismisses the dialog. onStart resets the checked item to 0. onFinish
     * offers to add a card. onError treats its argument as a decimal id, where a non-numeric value
     * makes Long.valueOf throw NumberFormatException, and sets the "CARD" type with that id.
     */
    class BlikAliasCallback implements StatusListener {
        final ListView listView;
        final DialogInterface dialog;
        final ExpandableMenuAdapter adapter;

        BlikAliasCallback(ExpandableMenuAdapter adapter, ListView listView, DialogInterface dialog) {
            this.adapter = adapter;
            this.listView = listView;
            this.dialog = dialog;
        }

        @Override
        public void onStart() {
            listView.setEnabled(true);
            listView.setItemChecked(0, true);
            listView.setItemChecked(1, false);
            listView.setItemChecked(2, false);
            dialog.dismiss();
        }

        @Override
        public void onFinish() {
            listView.setEnabled(true);
            dialog.dismiss();
            adapter.showCardAddDialog(getActivity(), dialog);
        }

        @Override
        public void onError(String arg) {
            listView.setEnabled(true);
            dialog.dismiss();
            DefaultPaymentHelper.changePaymentType(getActivity(), "CARD", Long.valueOf(arg), adapter.navigator);
        }
    }

    /**
     * Receives the result of the alias fetch started for choice index 3. It resets and dismisses
     * the dialog like BlikAliasCallback. onFinish offers to add an alias instead of a card.
     * onError parses its argument as a decimal id and sets the "BLIK" type with that id.
     */
    class CardAliasCallback implements StatusCallback {
        final ListView listView;
        final DialogInterface dialog;
        final ExpandableMenuAdapter adapter;

        CardAliasCallback(ExpandableMenuAdapter adapter, ListView listView, DialogInterface dialog) {
            this.adapter = adapter;
            this.listView = listView;
            this.dialog = dialog;
        }

        @Override
        public void onStart() {
            listView.setEnabled(true);
            listView.setItemChecked(0, true);
            listView.setItemChecked(1, false);
            listView.setItemChecked(2, false);
            dialog.dismiss();
        }

        @Override
        public void onFinish() {
            listView.setEnabled(true);
            dialog.dismiss();
            adapter.showBlikAddAliasDialog(getActivity(), dialog);
        }

        @Override
        public void onError(String arg) {
            listView.setEnabled(true);
            dialog.dismiss();
            DefaultPaymentHelper.changePaymentType(getActivity(), "BLIK", Long.valueOf(arg), adapter.navigator);
        }
    }
}
