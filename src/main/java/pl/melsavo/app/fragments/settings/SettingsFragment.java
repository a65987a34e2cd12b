/*
 * Shows the settings screen as a list of rows, built from a string array read in triples and
 * filtered by flags in Constants. Tapping a row dispatches on the row's stored id to a sort
 * toggle, a fragment switch through createFragment and openFragment, the language dialog, or the
 * default-payment flow. The payment flow runs startPaymentFlow, then DefaultPaymentHelper's timer
 * callbacks, then showPaymentChooser and the single-choice dialog, then onPaymentSelected and a
 * per-type handler, and mostly ends in completePayment, which calls
 * DefaultPaymentHelper.changePaymentType. The host activity must implement
 * ExpandableMenuAdapter.Navigator: onAttach checks this and onCreateView casts to it. A
 * WITH_ACTION argument of "PAYMENT_OPTION" starts the payment flow from onResume, at most once per
 * instance.
 */
package pl.melsavo.app.fragments.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.actions.DefaultPaymentHelper;
import app.actions.LanguageChanger;

import app.callback.StatusCallback;
import app.callback.StatusListener;
import app.callback.TimerListener;

import app.dialogs.AlertDialogs;
import app.dialogs.BlikAliasLoader;
import app.dialogs.PaymentCardDialogs;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import app.support.LocaleUtils;
import app.support.PaymentTypes;

import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.widget.PaymentChooserWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import adapters.SettingsAdapter;

import menu.ExpandableMenuAdapter;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.parking.ActiveParkingTicketFragment;
import pl.melsavo.app.fragments.parking.SelectLicensePlatesFragment;
import pl.melsavo.app.model.pojo.Payment;
import pl.melsavo.app.model.pojo.Settings;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekAccountDTO;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.utils.MobiltekUtils;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.listview.OverScrollListView;
import pl.melsavo.app.view.payu.PayUCardActivity;

public class SettingsFragment extends MelsavoBaseFragment {

    private final SettingsFragment thisFragment = this;
    /**
     * Rows shown in the list. loadSubMenuItems fills it only when it is empty, so the rows outlive
     * a recreated view for as long as this instance lives. Click positions index this list, which
     * skips hidden rows.
     */
    private final List<Settings> mSettingsList = new ArrayList<>();
    private MelsavoSubBar mSubBar;
    private OverScrollListView settingsListView;
    private PaymentChooserWidget paymentChooserWidget;
    /**
     * Set once any WITH_ACTION string has been seen, so later onResume calls don't start the
     * payment flow again.
     */
    private boolean argumentsRead;
    /**
     * The host activity, cast in onCreateView and null before then; it is passed to
     * changePaymentType, and its busy state is cleared in the timer callbacks.
     */
    private ExpandableMenuAdapter.Navigator subMenuItemInterface;

    /**
     * Wraps onPaymentSelected so the dialog click carries the payment list and the id captured
     * when the dialog was built.
     */
    @NonNull
    private DialogInterface.OnClickListener createPaymentClickListener(final AlertDialog.Builder dialogBuilder, final long p_paymentId, final ArrayList paymentTypes) {
        return (dialog, which) -> onPaymentSelected(paymentTypes, p_paymentId, dialog, which);
    }

    /**
     * mSubBar and mToolbar are set in setupActionBar; the null checks cover a resume before that
     * has run.
     */
    private void setupToolbar2() {
        if (mSubBar != null) {
            mSubBar.setVisibility(View.VISIBLE);
            mSubBar.setFragmentTitle(getString(R.string.menu_settings));
            mSubBar.setFragmentTitleVisibility(View.VISIBLE);
        }
        getActivity().findViewById(R.id.app_bar_logo).setVisibility(View.VISIBLE);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            mToolbar.setNavigationOnClickListener(this::onNavigationClicked);
            setupBackArrow(mToolbar);
        }
    }

    /**
     * Called on every onResume. A bundle built by openFragment stores an int under WITH_ACTION,
     * which Bundle.getString reads as null, so such arguments are ignored here.
     */
    private void handleArguments(Bundle arguments) {
        if (!argumentsRead) {
            if (arguments != null) {
                if (arguments.getString("WITH_ACTION") != null) {
                    // Wchodzimy do wyboru metody platności
                    if ("PAYMENT_OPTION".equals(arguments.getString("WITH_ACTION"))) {
                        // Load default payment type
                        startPaymentFlow();
                    }
                    argumentsRead = true;
                }
            }
        }
    }

    /**
     * Hidden rows shift positions, so the switch uses the row's id rather than its position.
     * Example: on first run the sorting row (id 0) is not added, so position 0 holds id 1 and
     * opens createFragment(1), an UpdateUserDataFragment, with option 2 (replace).
     */
    private void onSubMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        Settings settingsItem = mSettingsList.get(position);

        switch ((int) settingsItem.getId()) {
            case 0:
                // Zmieniamy sortowanie
                toggleSubtitle(view, settingsItem);
                break;

            case 1:
                openFragment(createFragment(1), 2);
                break;

            case 2:
                openFragment(createFragment(3), 2);
                break;

            case 3:
                startPaymentFlow();
                break;

            case 4:
                // On first run the card row starts PayUCardActivity directly; otherwise it opens
                // the card manager from createFragment(7).
                if (Constants.firstRun) {
                    Intent intent = new Intent(getContext(), PayUCardActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    openFragment(createFragment(7), 2);
                }
                break;

            case 5:
                openFragment(createFragment(1414141), 2);
                break;
            case 6:
                openFragment(createFragment(1515151), 2);
                break;
            case 7:
                openFragment(createFragment(8), 2);
                break;
            case 8:
                openFragment(createFragment(9), 2);
                break;
            case 9:
                showLanguageDialog();
                break;
            default:
        }
    }

    /**
     * which is the index in pref_languageOption, in the same order showLanguageDialog uses: 1 pl,
     * 2 de, 3 uk, and 0 or any other index en-EN.
     */
    private void onLanguageSelected(DialogInterface dialog, int which) {
        dialog.dismiss();
        String langTag;
        switch (which) {
            case 1:
                langTag = "pl-PL";
                break;
            case 2:
                langTag = "de-DE";
                break;
            case 3:
                langTag = "uk-UA";
                break;
            default:
                langTag = "en-EN";
        }
        LanguageChangeCallback languageChangeCallback = new LanguageChangeCallback(this, langTag);
        // The full tag is stored before the change request; LanguageChangeCallback later applies
        // only its base part and restarts the app.
        LocaleUtils.setLanguageTag(langTag);
        LanguageChanger.changeLanguage(getActivity(), langTag, languageChangeCallback);
    }

    /**
     * The list is disabled first so that a second tap can't start another handler while one is
     * running; completePayment and the Blik, card and Mobiltek paths enable it again.
     */
    private void onPaymentSelected(ArrayList paymentTypes, long p_paymentId, DialogInterface dialog, int which) {
        ((AlertDialog) dialog).getListView().setEnabled(false);
        // which matches a position in paymentTypes, because showPaymentChooser built the dialog
        // titles from the same list in the same order.
        Payment paymentItem = (Payment) paymentTypes.get(which);

        // Compares the name mapped for this payment id with the current default; if they are
        // equal, there is nothing to change.
        if (Objects.equals(Constants.paymentMethods.get(paymentItem.getId()), Constants.defaultPaymentMethod)) {
            // Wybrana metoda płatności jest już domyślna
            dialog.dismiss();
            return;
        }

        // Ids: 1 MELSAVO, 6 Mobiltek account check, 2 BLIK alias chooser, 3 card chooser, 7 PayU
        // card screen. Any other id sets "FLEET" with id -1.
        switch (paymentItem.getId()) {
            case 1:
                selectMelsavoPayment(dialog);
                break;
            case 6:
                selectMobiltekPayment(dialog);
                break;
            case 2:
                startBlikPayment(p_paymentId, paymentTypes, dialog);
                break;
            case 3:
                startCardPayment(p_paymentId, paymentTypes, dialog);
                break;
            case 7:
                selectCardPayment(dialog);
                break;
            default:
                completePayment(-1, dialog, "FLEET"); break;

        }
    }

    private void onNavigationClicked(View v) {
        dismissAndNotify();
    }

    /**
     * Acts only when an account arrived with error code 0. ACTIVE status sets MOBILTEK as the
     * default with id -1 and no navigator; any other status shows the status dialog. A null result
     * or any error shows nothing.
     */
    private void onMobiltekAccountResult(MobiltekAccountDTO dto, int errorCode) {
        if (dto != null && errorCode == 0) {
            if (dto.getStatus().equals(MobiltekUtils.MOBILTEK_STATUS.ACTIVE.name())) {
                DefaultPaymentHelper.changePaymentType(getActivity(), "MOBILTEK", -1, null);
            } else {
                MobiltekUtils.showStatusDialog(getActivity(), thisFragment, dto);
            }
        }
    }

    /**
     * Closes both the chooser and the confirm dialog first. Option 10 is 8|2, so the add-alias
     * fragment gets WITH_ACTION=8 and replaces this one.
     */
    private void onBlikAliasAddConfirmed(DialogInterface dialog, DialogInterface dialog1, int which) {
        dialog.dismiss();
        dialog1.dismiss();
        openFragment(createFragment(141414), 10);
    }

    /**
     * Option 10 (bits 8 and 2) gives AddNewPaymentCardFragment a WITH_ACTION=8 argument and
     * replaces this fragment with it.
     */
    private void onCardAddConfirmed(DialogInterface dialog, int which) {
        openFragment(createFragment(131313), 10);
    }

    /**
     * Reacts to the three outcomes of the alias lookup for p_paymentId. onStart resets the
     * chooser's check to position 0 and closes it. onFinish closes it and offers to add a new
     * alias. onError reads the string as an alias id and saves BLIK with that id.
     */
    private void startBlikPayment(long p_paymentId, ArrayList paymentTypes, DialogInterface dialog) {

        BlikAliasLoader.fetchBlikAlias(getActivity(), true, p_paymentId, new StatusCallback() {
            @Override
            public void onStart() {
                ((AlertDialog) dialog).getListView().setEnabled(true);
                final int payLen = paymentTypes.size();
                for (int i = 0; i < payLen; i += 1) {
                    ((AlertDialog) dialog).getListView().setItemChecked(i, i == 0);
                }
                dialog.dismiss();
            }

            @Override
            public void onFinish() {
                ((AlertDialog) dialog).getListView().setEnabled(true);
                dialog.dismiss();
                showBlikAliasDialog(getActivity(), dialog, paymentTypes);
            }

            @Override
            public void onError(String result) {
                // The result must be a decimal long, for example "12" gives 12; any other text
                // throws NumberFormatException.
                final long parsedResult = Long.valueOf(result);
                completePayment(parsedResult, dialog, "BLIK");
            }
        });
    }

    /**
     * Same three-outcome pattern as startBlikPayment, using the card chooser; the error path saves
     * CARD with the parsed id.
     */
    private void startCardPayment(long p_paymentId, ArrayList paymentTypes, DialogInterface dialog) {
        PaymentCardDialogs.showPaymentCardChooser(getActivity(), true, p_paymentId, new StatusListener() {
            @Override
            public void onStart() {
                ((AlertDialog) dialog).getListView().setEnabled(true);
                final int payLen = paymentTypes.size();
                for (int i = 0; i < payLen; i += 1) {
                    ((AlertDialog) dialog).getListView().setItemChecked(i, i == 0);
                }
                dialog.dismiss();
            }

            @Override
            public void onFinish() {
                ((AlertDialog) dialog).getListView().setEnabled(true);
                dialog.dismiss();
                showCardDialog(getActivity(), dialog, paymentTypes);
            }

            @Override
            public void onError(String errorMessageCode) {
                // errorMessageCode must be a decimal long, as in the Blik path.
                final long parsedResult = Long.valueOf(errorMessageCode);
                completePayment(parsedResult, dialog, "CARD");
            }
        });
    }

    private void selectMelsavoPayment(DialogInterface dialog) {
        completePayment(-1, dialog,"MELSAVO");
    }

    /**
     * The chooser is closed before the account request, so the status dialog or the change happens
     * later, in onMobiltekAccountResult.
     */
    private void selectMobiltekPayment(DialogInterface dialog) {
        ((AlertDialog) dialog).getListView().setEnabled(true);
        dialog.dismiss();
        MobiltekUtils.fetchAccount(getActivity(), (dto, errorCode) -> onMobiltekAccountResult(dto, errorCode));
    }

        /**
         * Starts the PayU card screen without changing the default here; requireContext() throws
         * if the fragment is no longer attached.
         */
        private void selectCardPayment(DialogInterface dialog) {
            Intent intent = new Intent(getContext(), PayUCardActivity.class);
            requireContext().startActivity(intent);
            dialog.dismiss();
    }


    /**
     * OK leads to the add-alias screen. Cancel closes the chooser, moves its check back to
     * position 0 and closes the confirm dialog.
     */
    private void showBlikAliasDialog(Context context, DialogInterface dialog, ArrayList paymentTypes) {
        AlertDialogs.showMessageResOkCancelDialog(context, R.string.dp_msg_user_settings_payment_blik_add_new_alias,
                (dialog1, which) -> {
                    onBlikAliasAddConfirmed(dialog, dialog1, which);
                },
                (dialog1, which) -> {
                    dialog.dismiss();
                    final int payLen = paymentTypes.size();
                    for (int i = 0; i < payLen; i += 1) {
                        ((AlertDialog) dialog).getListView().setItemChecked(i, i == 0);
                    }
                    dialog1.dismiss();
                });
    }

    /**
     * OK opens the add-card screen; Cancel only moves the chooser's check back to position 0.
     */
    private void showCardDialog(Context context, DialogInterface dialog, ArrayList paymentTypes) {
        AlertDialogs.showMessageResOkCancelDialog(context, R.string.dp_msg_user_settings_payment_card_add_new_cardr,
                (dialog1, which) -> {
                    onCardAddConfirmed(dialog1, which);
                },
                (dialog1, which) -> {
                    final int payLen = paymentTypes.size();
                    for (int i = 0; i < payLen; i += 1) {
                        ((AlertDialog) dialog).getListView().setItemChecked(i, i == 0);
                    }
                });
    }

    /**
     * processId becomes the index of the pre-checked entry in the dialog, and p_paymentId is
     * passed on to the Blik and card lookups. Example: onStart outside first run passes 4, so the
     * fifth title starts checked.
     */
    private void showPaymentChooser(long p_paymentId, ProgressDialog progressDialog, int processId) {
        final ArrayList paymentTypes = PaymentTypes.buildPaymentTypes(getActivity());
        final String[] items = new String[paymentTypes.size()];
        int i = 0;
        for (final Iterator it = paymentTypes.iterator(); it.hasNext(); i += 1) {
            items[i] = ((Payment) it.next()).getTitle();
        }
        progressDialog.dismiss();
        showPaymentTypeDialog(paymentTypes, items, processId, p_paymentId);
    }

    /**
     * row i takes entries 3i, 3i+1 and 3i+2 of menu_sub_items as its title and two subtitles, and
     * i becomes the row's id. Example: a 30-entry array gives rows with ids 0 to 9; entries left
     * over after the last full triple are ignored.
     */
    private void loadSubMenuItems() {
        final PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
        String[] subMenuItems = getActivity().getResources().getStringArray(R.array.menu_sub_items);
        for (int i = 0; i < subMenuItems.length / 3; i += 1) {
            int j = i * 3;
            String title = subMenuItems[j];
            String subTitle1 = subMenuItems[j + 1];
            String subTitle2 = subMenuItems[j + 2];
            boolean addElement = true;
            String subtitle = "";
            int icon = R.drawable.ic_action_credit_card;
            switch (i) {
                case 0:
                    if (Constants.firstRun) {
                        addElement = false;
                    } else {
                        // The sort preference defaults to 1. A value of 0 shows subTitle2, 1 shows
                        // subTitle1, and any other value leaves the subtitle empty.
                        final int sortingPref = preferenceStore.getInt(PreferenceStore.sortingTypeKey, 1);
                        if (sortingPref == 0) {
                            subtitle = subTitle2;
                        } else if (sortingPref == 1) {
                            subtitle = subTitle1;
                        }
                        icon = R.drawable.ic_action_sortowanie;
                    }
                    break;
                case 1:
                    icon = R.drawable.ic_action_user;
                    break;
                case 2:
                    icon = R.drawable.ic_action_rejestracja;
                    break;
                case 3:
                    // The payments row appears only when Constants.enabled is true.
                    if(Constants.enabled == false){
                        addElement = false;
                        break;
                    }
                    icon = R.drawable.ic_action_platnosci;
                    break;
                case 4:
                    // The card row appears on first run or when Constants.enabled is true.
                    if (!(Constants.firstRun || Constants.enabled)) addElement = false;
                    icon=R.drawable.ic_action_credit_card;
                    break;
                case 5:
                    // Row 5 needs disabledFeature to be true, and row 6 needs verbose to be true.
                    if (!Constants.disabledFeature) {
                        addElement = false;
                    }
                    break;
                case 6:
                    if (!Constants.verbose) {
                        addElement = false;
                    }
                    break;
                case 7:
                    icon = R.drawable.ic_action_advanced;
                    break;
                case 8:
                    icon = R.drawable.ic_security_white_24dp;
                    break;
                case 9:
                    icon = R.drawable.ic_language_white_24dp;
                    break;
                // Ids past 9 get icon 0.
                default:
                    icon = 0;
                    break;
            }
            // A row whose title is empty in the array is never added, whatever the flags say.
            if (!title.isEmpty() && addElement) {
                Settings setting = new Settings(i, title, subtitle, subTitle1, subTitle2, icon);
                if (Constants.firstRun && i != 6) {
                    mSettingsList.add(setting);
                } else {
                    mSettingsList.add(setting);
                }
            }
        }
    }

    /**
     * Switches the stored sort type between 0 and 1 and updates only the tapped row's message
     * view. Any stored value other than 0 counts as 1. Example: a stored 1 shows subTitle2 and
     * stores 0.
     */
    private void toggleSubtitle(View view, Settings settingsItem) {
        final PreferenceStore preferenceStorage = new EncryptedPreferenceStore(getActivity());
        int val = preferenceStorage.getInt(PreferenceStore.sortingTypeKey, 1);
        if (val == 0) {
            ((AppCompatTextView) view.findViewById(R.id.message)).setText(settingsItem.getSubTitle1());
            preferenceStorage.putInt(PreferenceStore.sortingTypeKey, 1);
        } else {
            ((AppCompatTextView) view.findViewById(R.id.message)).setText(settingsItem.getSubTitle2());
            preferenceStorage.putInt(PreferenceStore.sortingTypeKey, 0);
        }
    }

    /**
     * Pre-checks the current language with the same index order as onLanguageSelected. Any
     * language other than en, de or uk, pl included, checks index 1.
     */
    private void showLanguageDialog() {
        int languageCheckedItem;
        String language = LocaleUtils.getLanguage();
        switch (language) {
            case "en":
                languageCheckedItem = 0;
                break;
            case "de":
                languageCheckedItem = 2;
                break;
            case "uk":
                languageCheckedItem = 3;
                break;
            default:
                languageCheckedItem = 1;
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.dp_msg_chosen_language);
        dialogBuilder.setSingleChoiceItems(R.array.pref_languageOption, languageCheckedItem, createLanguageListener());
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Every callback of the TimerListener ends in showPaymentChooser; they differ in the
     * pre-checked index and the id passed on. The indexes are: onStart 4 (1 on first run), onStop
     * 3, onTick and onSkip 1 (2 on first run), onPause 2, onResume 0. onTick and onSkip pass their
     * time value as p_paymentId and clear the navigator's busy flag first. onPause and onResume
     * set MainApplicationFragment.firstLaunch.
     */
    private void startPaymentFlow() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.msg_user_settings_payment_wait);
        DefaultPaymentHelper.loadDefaultPaymentWithDialogs(getActivity(), new TimerListener() {
            @Override
            public void onStart() {
                int processId = 4;
                if (Constants.firstRun) {
                    processId = 1;
                }
                showPaymentChooser(-1, progressDialog, processId);
            }

            @Override
            public void onStop() {
                showPaymentChooser(-1, progressDialog, 3);
            }

            @Override
            public void onTick(long remainingTime) {
                subMenuItemInterface.setBusy(false);
                int processId = 1;
                if (Constants.firstRun) {
                    processId = 2;
                }
                showPaymentChooser(remainingTime, progressDialog, processId);
            }

            @Override
            public void onSkip(long elapsedTime) {
                subMenuItemInterface.setBusy(false);
                int processId = 1;
                if (Constants.firstRun) {
                    processId = 2;
                }
                showPaymentChooser(elapsedTime, progressDialog, processId);
            }

            @Override
            public void onPause() {
                MainApplicationFragment.firstLaunch = true;
                showPaymentChooser(-1, progressDialog, 2);
            }

            @Override
            public void onResume() {
                MainApplicationFragment.firstLaunch = true;
                showPaymentChooser(-1, progressDialog, 0);
            }
        });
    }

    /**
     * p_code is the checked index given to setSingleChoiceItems, and every click goes through
     * createPaymentClickListener.
     */
    private void showPaymentTypeDialog(ArrayList paymentTypes, String[] items, int p_code, long p_paymentId) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.dp_msg_chosen_payment_type);
        dialogBuilder.setSingleChoiceItems(items, p_code, createPaymentClickListener(dialogBuilder, p_paymentId, paymentTypes));
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * An empty list clears the adapter and sets no click listener. Otherwise taps reach
     * onSubMenuItemClick with the tapped position.
     */
    private void showSettingsList(List<Settings> settingsList) {
        if (settingsList.isEmpty()) {
            settingsListView.setAdapter(null);
        } else {
            final SettingsAdapter adapter = new SettingsAdapter(getActivity(), R.layout.setting_list_item, settingsList, true);
            settingsListView.setAdapter(adapter);
            settingsListView.setOnItemClickListener((parent, view, position, id) -> {
                onSubMenuItemClick(parent, view, position, id);
            });
        }
    }

    private DialogInterface.OnClickListener createLanguageListener() {
        return (dialog, which) -> onLanguageSelected(dialog, which);
    }

    /**
     * The shared end of a payment choice: it enables the list again after onPaymentSelected
     * disabled it, closes the dialog and stores the type. The id is -1 for MELSAVO and FLEET and
     * the parsed id for BLIK and CARD.
     */
    private void completePayment(long parsedResult, DialogInterface dialog, String paymentType) {
        ((AlertDialog) dialog).getListView().setEnabled(true);
        dialog.dismiss();
        DefaultPaymentHelper.changePaymentType(getActivity(), paymentType, parsedResult, subMenuItemInterface);
    }

    /**
     * Only stores the bars; setupToolbar2 sets them up on each resume.
     */
    @Override
    protected void setupActionBar(ActionBar supportActionBar, Toolbar toolbar, MelsavoSubBar subtitleBar) {
        mSubBar = subtitleBar;
        mToolbar = toolbar;
    }

    public void openMobiltekManager() {
        PaymentMobiltekManagerFragment fragment = new PaymentMobiltekManagerFragment();
        openFragment(fragment, 2);
    }

    /**
     * option is a bit mask. Bit 8 sets a fresh arguments bundle with WITH_ACTION=8; bit 2 replaces
     * the current fragment; otherwise bit 4 adds one. If 2 and 4 are both set, 2 wins. Example: 10
     * (8|2) tags the fragment and replaces; 8 alone tags it but neither replaces nor adds.
     */
    public void openFragment(MelsavoBaseFragment fragment, int option) {
        if ((8 & option) == 8) {
            final Bundle bundle = new Bundle();
            bundle.putInt("WITH_ACTION", 8);
            fragment.setArguments(bundle);
        }
        if ((2 & option) == 2) {
            getCallback().replaceFragment(fragment);
        } else if ((4 & option) == 4) {
            getCallback().addFragment(fragment);
        }
    }

    /**
     * Checked here because onCreateView casts getActivity() to Navigator and would otherwise fail
     * later with a ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof ExpandableMenuAdapter.Navigator)) {
            throw new RuntimeException("MelsavoDrawerAdapter.SubMenuItemInterface not implemented");
        }
    }

    /**
     * The progress shown here is hidden at the end of onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgress();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
        settingsListView = mRootView.findViewById(R.id.settings_list);
        paymentChooserWidget = mRootView.findViewById(R.id.selected_payment_textView);
        subMenuItemInterface = (ExpandableMenuAdapter.Navigator) getActivity();
        // Rows are loaded only when the list is empty, so a recreated view reuses the rows built
        // earlier.
        if (mSettingsList.isEmpty()) {
            loadSubMenuItems();
        }
        showSettingsList(mSettingsList);
        hideProgress();
        return mRootView;
    }

    /**
     * Hides the favorite and parking groups and the search and refresh actions while this fragment
     * supplies the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
    }


    /**
     * Toolbar setup and argument handling run on every resume; argumentsRead keeps the payment
     * flow from starting twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupToolbar2();
        handleArguments(getArguments());
    }

    /**
     * Maps the ids used by the click handlers to new fragments. 0 returns null, and 1 or any
     * unknown id gives UpdateUserDataFragment. Example: row id 2 calls createFragment(3), which
     * gives a SelectLicensePlatesFragment.
     */
    public MelsavoBaseFragment createFragment(int p_id) {
        switch (p_id) {
            case 0:
                return null;
            case 101:
                return new ActiveParkingTicketFragment();
            case 3:
                return new SelectLicensePlatesFragment();
            case 131313:
                return new AddNewPaymentCardFragment();
            case 7:
                return new PaymentCardsManagerFragment();
            case 1515151:
                return new PaymentMobiltekManagerFragment();
            case 8:
                return new AdvancedPreferenceFragment();
            case 1414141:
                return new PaymentBlikAliasesManagerFragment();
            case 141414:
                return new AddNewPaymentBlikAliasFragment();
            case 9:
                return new MelsavoSecurityFragment();
            case 1:
            default:
                return new UpdateUserDataFragment();
        }
    }

}
