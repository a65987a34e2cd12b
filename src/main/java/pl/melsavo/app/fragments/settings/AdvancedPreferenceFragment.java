/*
 * Hosts the advanced settings screen: it inflates the layout, fills the checkboxes and radio
 * groups from an EncryptedPreferenceStore, and writes each change straight back to that store. Two
 * destructive actions go through a yes/no dialog: clearing ticket history and a factory reset.
 * Each confirmation dismisses the dialog, shows a progress dialog and does the work on a new
 * background thread. Clearing history returns to the UI thread to report completion. The factory
 * reset also starts a DataSyncManager request with an AccountClearAppDataRequest.
 * Constants.showHints is a global that this screen keeps in step with the stored animations flag.
 */
package pl.melsavo.app.fragments.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.accessors.BririnexHistoryAccessor;
import pl.melsavo.app.accessors.LDTHistoryAccessor;
import pl.melsavo.app.accessors.ParkingHistoryAccessor;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.utils.SingleEntryList;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.galtaza.operation.model.OK;

import app.actions.ActiveTickets;
import app.callback.ResultCallback;
import app.dialogs.AlertDialogs;
import app.maintenance.AppDataCleaner;
import app.persistence.TicketCaches;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import sync.DataSyncManager;
import dialogs.DialogUtils;
import request.AccountClearAppDataRequest;

public class AdvancedPreferenceFragment extends MelsavoBaseFragment {

    private AppCompatCheckBox mRememberBankLoginCheckBox;
    private AppCompatCheckBox mBankMobileVersionCheckBox;
    private LinearLayout mRecoverTicketsContainer;
    private LinearLayout mClearTheHistoryContainer;
    private LinearLayout mResetDataContianer;
    private RadioGroup mAnimationGroup;
    private RadioGroup mActiveTicketsCountGroup;

    /**
     * Evaluated once, when the fragment instance is constructed, so a later change to
     * Constants.firstRun does not affect an already created fragment.
     */
    private final boolean p24SettingContainerVisible = !Constants.firstRun;

    /**
     * Shared "no" handler for both confirmation dialogs; it does nothing itself.
     */
    DialogInterface.OnClickListener cancelButton = (dialog, which) -> {};
    private void showFactoryResetDialog(View view) {
        AlertDialogs.showTitleMessageYesNoDialog(getActivity(), R.string.button_attention, R.string.msg_factory_reset_warning, factoryResetButton, cancelButton);
    }

    /**
     * Only the enable button stores true; any other checked id, including the disable button,
     * stores false. Constants.showHints is set to the same value so the running app follows the
     * choice without rereading preferences.
     */
    private void onAnimationChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.fap_animation_enable) {
            new EncryptedPreferenceStore(getActivity()).putBoolean(PreferenceStore.animationsEnabledKey, true);
            Constants.showHints = true;
        } else {
            new EncryptedPreferenceStore(getActivity()).putBoolean(PreferenceStore.animationsEnabledKey, false);
            Constants.showHints = false;
        }
    }

    /**
     * Maps the three radio ids to the counts 3, 6 and 9; an unknown id writes nothing and leaves
     * the stored count unchanged.
     */
    private void onActiveTicketsCountChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.active_tickets_count_3) {
            new EncryptedPreferenceStore(getActivity()).putInt(PreferenceStore.activeTicketDisplayCountKey, 3);
        } else if (checkedId == R.id.active_tickets_count_6) {
            new EncryptedPreferenceStore(getActivity()).putInt(PreferenceStore.activeTicketDisplayCountKey, 6);
        } else if (checkedId == R.id.active_tickets_count_9) {
            new EncryptedPreferenceStore(getActivity()).putInt(PreferenceStore.activeTicketDisplayCountKey, 9);
        }
    }

    DialogInterface.OnClickListener deleteTicketsHistoryButton = (dialog, which) -> {
        startClearTicketsHistory(dialog, which);
    };

    /**
     * Called from the confirmation dialog on the UI thread. ProgressDialog.show with true, true
     * makes the dialog indeterminate and cancelable, so the user can close it while the background
     * thread keeps running.
     */
    private void startClearTicketsHistory(DialogInterface dialog, int which) {

        dialog.dismiss();
        final ProgressDialog progressDialog =
                ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.msg_clear_all_history_in_progress), true, true);

        // The deletion runs off the UI thread because clearTicketHistories walks and removes
        // stored tickets one by one.
        new Thread(() -> runClearTicketsHistory(progressDialog)).start();

    }

    DialogInterface.OnClickListener factoryResetButton = (dialog, which) -> {
        onFactoryResetConfirmed(dialog, which);
    };

    /**
     * Runs on the background thread. It reads getActivity once and works on that reference,
     * returning without any reset if the fragment is already detached. Ticket history goes first,
     * then active tickets and the security PIN, and general app data last. The progress dialog is
     * passed only to AppDataCleaner; this method never dismisses it.
     */
    private void runFactoryReset(ProgressDialog progressDialog) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // clear ticket history
        clearTicketHistories(activity);
        // clear active tickets
        ActiveTicketsAccessor activeTicketsAccessor = ActiveTicketsAccessor.getInstance(activity);
        // The accessor can be null, so active tickets held by it are cleared only when one exists;
        // ActiveTickets below is cleared regardless.
        if (activeTicketsAccessor != null) {
            activeTicketsAccessor.clearActiveTickets(activity);
        }
        // reset security pin
        MelsavoSecurityFragment.clearPinSettings(activity);
        ActiveTickets.clearActiveTickets(activity);
        // clear general app data
        AppDataCleaner.clearAppData(activity, progressDialog);

    }

    private void onFactoryResetConfirmed(DialogInterface dialog, int which){
        dialog.dismiss();
        final ProgressDialog progressDialog =
        ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.msg_factory_reset), true, true);

        // The reset thread is started and syncData is called right after, without waiting for the
        // thread to finish.
        new Thread(() -> runFactoryReset(progressDialog)).start();

        syncData();
    }

    /**
     * Runs on the UI thread via runOnUiThread. If the fragment has been detached by then, neither
     * the dismissal nor the completion message happens.
     */
    private void onClearHistoryDone(ProgressDialog progressDialog){

        if (getActivity() == null) {
            return;
        }
        progressDialog.dismiss();
        DialogUtils.showMessage(getActivity(), R.string.msg_clear_all_tickets_history_done);
    }

    /**
     * Background half of clearing history; like runFactoryReset it captures the activity once and
     * skips all work when it is null.
     */
    private void runClearTicketsHistory(ProgressDialog progressDialog){

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        clearTicketHistories(activity);

        activity.runOnUiThread(() -> onClearHistoryDone(progressDialog));

    }



    /**
     * requireActivity throws if the fragment is not attached, unlike the getActivity checks used
     * elsewhere. Both callbacks are empty, so the result of the request is not acted on here.
     */
    private void syncData(){
        DataSyncManager.execute(OK.class, requireActivity(), new AccountClearAppDataRequest(), R.string.faud_updatign_data, true, new ResultCallback() {
            @Override public void onSuccess(Object data) {

            }

            @Override public void onFailure(Exception ex) {}
        });
    }

    /**
     * Clears each ticket family in turn: its cache in TicketCaches first, then its stored history
     * through the matching accessor. Each accessor is fetched with getInstance and skipped when
     * null.
     */
    private void clearTicketHistories(Context context){

        // LDT tickets.
        TicketCaches.clearLdtTickets(context);
        LDTHistoryAccessor ldtHistoryAccessor = LDTHistoryAccessor.getInstance(context);
        if (ldtHistoryAccessor != null) {
            // Every stored LDT ticket is removed, and then every container.
            List<LDTTicket> ldtTickets = ldtHistoryAccessor.getTickets(context);
            for (LDTTicket ticket : ldtTickets) {
                ldtHistoryAccessor.removeTicket(context, ticket);
            }
            List<LDTTicketContainer> ldtTicketContainers = ldtHistoryAccessor.getContainers(context);
            for (LDTTicketContainer container : ldtTicketContainers) {
                ldtHistoryAccessor.removeContainer(context, container);
            }
        }

        // PT tickets.
        TicketCaches.clearPublicTransportTickets(context);
        // For public transport only removeStaleEntries is called; nothing here removes entries one
        // by one.
        PublicTransportHistoryAccessor publicTransportAccessor = PublicTransportHistoryAccessor.getInstance(context);
        if (publicTransportAccessor != null) {
            publicTransportAccessor.removeStaleEntries(context);
        }

        // Active ticket IDs.
        ActiveTicketsAccessor activeAccessor = ActiveTicketsAccessor.getInstance(context);
        // activeAccessor is kept in a local because the parking step below also uses it to protect
        // the active parking ticket.
        if (activeAccessor != null) {
            activeAccessor.clearOtherActiveTickets(context);
        }

        // Parking tickets.
        TicketCaches.clearParkingTickets(context);
        ParkingHistoryAccessor parkingHistoryAccessor = ParkingHistoryAccessor.getInstance(context);
        if (parkingHistoryAccessor != null) {
            if (activeAccessor != null) {
                activeAccessor.getActiveParkingTicketId();
            }

            // Worked case: with an active parking id of 42 and stored ids -1, 42 and 7, only
            // ticket 7 is removed. When activeAccessor is null, every ticket except id -1 is
            // removed.
            SingleEntryList<ParkingTicket> list = parkingHistoryAccessor.getTickets(context);
            for (ParkingTicket ticket : list) {
                // Tickets whose id is -1 and the active parking ticket are left in place. Every
                // other parking ticket is removed.
                if (ticket.getId() != -1 && (activeAccessor == null || ticket.getId() != activeAccessor.getActiveParkingTicketId())) {
                    parkingHistoryAccessor.remove(context, ticket);
                }
            }
        }

        // Bririnex tickets.
        TicketCaches.clearBririnexTickets(context);
        BririnexHistoryAccessor bririnexHistoryAccessor = BririnexHistoryAccessor.getInstance(context);
        if (bririnexHistoryAccessor != null) {
            if (activeAccessor != null) {
                activeAccessor.getActiveParkingTicketId();
            }

            // Unlike parking, no active ticket is protected here; every Bririnex ticket whose id
            // is not -1 is removed.
            SingleEntryList<BririnexTicket> list = bririnexHistoryAccessor.getTickets(context);
            for (BririnexTicket ticket : list) {
                if (ticket.getId() != -1) {
                    bririnexHistoryAccessor.remove(context, ticket);
                }
            }
        }
    }

    /**
     * Sets up a back arrow whose click goes through onNavigationClick to the host callback.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar,  MelsavoSubBar subbar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.pref_menuItem_advancedPreferences_subtitle);

        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        setupBackArrow(toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are looked up by id and cast; each id must exist in fragment_advanced_preference
        // or the later calls on these fields fail.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_advanced_preference, container, false);

        mRememberBankLoginCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.remember_bank_login);
        mBankMobileVersionCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.melsavo_version_of_application);
        mRecoverTicketsContainer = (LinearLayout) rootView.findViewById(R.id.recover_tickets_container);
        mClearTheHistoryContainer = (LinearLayout) rootView.findViewById(R.id.clear_the_history_container);
        mResetDataContianer = (LinearLayout) rootView.findViewById(R.id.reset_all_the_user_data);
        mAnimationGroup = (RadioGroup) rootView.findViewById(R.id.fap_animations_group);
        mActiveTicketsCountGroup = (RadioGroup) rootView.findViewById(R.id.active_tickets_count_group);

        // Restoring must come before binding. Otherwise the check and setChecked calls in
        // restorePreferences would fire the listeners and write the same values back to the store.
        restorePreferences();
        bindListeners();

        View p24SettingContainer = rootView.findViewById(R.id.p24_settings_container);
        // The section is shown only when Constants.firstRun was false when this fragment was
        // constructed.
        p24SettingContainer.setVisibility(p24SettingContainerVisible ? View.VISIBLE : View.GONE);

        // Needed so onPrepareOptionsMenu is called to hide the host menu items that do not apply
        // here.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the favorite and parking groups and the search and refresh items; the shared menu
        // must contain these ids.
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
    }

    /**
     * Defaults when nothing is stored: remember bank login off, bank mobile layout on, animations
     * off, ticket count 3. Constants.showHints is also set here, so opening the screen resyncs the
     * global with storage.
     */
    private void restorePreferences() {
        PreferenceStore preferences = new EncryptedPreferenceStore(getActivity());
        boolean saveBankData = preferences.getBoolean(PreferenceStore.saveBankDataKey, false);
        boolean bankMobileVersion = preferences.getBoolean(PreferenceStore.bankMobileLayoutKey, true);

        mRememberBankLoginCheckBox.setChecked(saveBankData);
        mBankMobileVersionCheckBox.setChecked(bankMobileVersion);

        boolean animationsEnabled = preferences.getBoolean(PreferenceStore.animationsEnabledKey, false);
        if (animationsEnabled) {
            mAnimationGroup.check(R.id.fap_animation_enable);
        } else {
            mAnimationGroup.check(R.id.fap_animation_disable);
        }
        Constants.showHints = animationsEnabled;

        // A stored count other than 3, 6 or 9 leaves the group with no button checked.
        int activeTicketsCount = preferences.getInt(PreferenceStore.activeTicketDisplayCountKey, 3);
        if (activeTicketsCount == 3) {
            mActiveTicketsCountGroup.check(R.id.active_tickets_count_3);
        } else if (activeTicketsCount == 6) {
            mActiveTicketsCountGroup.check(R.id.active_tickets_count_6);
        } else if (activeTicketsCount == 9){
            mActiveTicketsCountGroup.check(R.id.active_tickets_count_9);
        }
    }

    private void bindListeners() {
        mRememberBankLoginCheckBox.setOnCheckedChangeListener(this::onRememberBankLoginChanged);
        mBankMobileVersionCheckBox.setOnCheckedChangeListener(this::onBankMobileVersionChanged);
        // The recover-tickets row gets a click listener with an empty body.
        mRecoverTicketsContainer.setOnClickListener(v -> {

        });

        mClearTheHistoryContainer.setOnClickListener(this::onClearHistoryClicked);
        mResetDataContianer.setOnClickListener(this::showFactoryResetDialog);
        mAnimationGroup.setOnCheckedChangeListener(this::onAnimationChanged);
        mActiveTicketsCountGroup.setOnCheckedChangeListener(this::onActiveTicketsCountChanged);
    }

    /**
     * Delegates back navigation to the host through getCallback with an empty string argument.
     */
    private void onNavigationClick(View view) {
        getCallback().goBack("");
    }

    /**
     * Each toggle writes straight through to the encrypted store; there is no separate save step.
     */
    private void onRememberBankLoginChanged(CompoundButton buttonView, boolean isChecked) {
        new EncryptedPreferenceStore(getActivity()).putBoolean(PreferenceStore.saveBankDataKey, isChecked);
    }

    private void onBankMobileVersionChanged(CompoundButton buttonView, boolean isChecked) {
        new EncryptedPreferenceStore(getActivity()).putBoolean(PreferenceStore.bankMobileLayoutKey, isChecked);
    }

    /**
     * Confirming this dialog triggers deleteTicketsHistoryButton, which leads to
     * startClearTicketsHistory.
     */
    private void onClearHistoryClicked(View view) {
        AlertDialogs.showTitleMessageYesNoDialog(getActivity(), R.string.button_attention, R.string.msg_clear_all_history, deleteTicketsHistoryButton, cancelButton);
    }

    /**
     * Public no-argument constructor, which the Android framework uses when it recreates a
     * fragment.
     */
    public AdvancedPreferenceFragment() {
    }


}
