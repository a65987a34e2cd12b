/*
 * Runs the screen where a user turns on billing of payments through the phone operator: it checks
 * the current account, walks the user through phone number entry, a PIN and consent step, and then
 * waits for activation, or shows the active account with options to make it the default payment or
 * switch it off. onCreateView inflates the layout and bindViews wires the buttons, then
 * loadAccountStatus picks the first screen. Every step records its screen in currentDisplay and
 * calls updateDisplay, which shows the one matching ScrollView. Network results come back through
 * MobiltekUtils callbacks. View changes are posted to phoneText so they run on the view's thread.
 * After a PIN is accepted, startPolling and onPollResult re-check the account every 5 seconds
 * until it is active or the attempts run out.
 */
package pl.melsavo.app.fragments.settings;

import validation.PhoneNumberValidator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.actions.DefaultPaymentHelper;

import app.support.ImageHelper;

import request.GetAccountDataRequest;

import app.callback.SuccessCompleteCallback;
import app.callback.TimerListener;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.model.pojo.AccountData;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekAccountDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekRegisterResponseDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekStatuteResponseDTO;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.SingleRequestTask;
import pl.melsavo.app.utils.MobiltekUtils;
import pl.melsavo.app.view.MelsavoSubBar;

import app.dialogs.AlertDialogs;

public class PaymentMobiltekManagerFragment extends MelsavoBaseFragment {

    /**
     * One constant per ScrollView; updateDisplay maps each constant to exactly one of them, and
     * WAITING_CONFIG is the screen shown while the account is being polled after a PIN.
     */
    public enum DISPLAY_TYPE {
        NOT_CONFIGURED,
        ENTER_PIN,
        HAPPY_END,
        ERROR, ACTIVE, WAITING_CONFIG;
    }

    /**
     * Screen chosen by the latest step; it stays null until the account status arrives, and while
     * it is null updateDisplay shows no screen.
     */
    private DISPLAY_TYPE currentDisplay;
    private ScrollView notConfiguredScroll;
    private ScrollView enterPinScroll;
    private ScrollView positiveFinishedScroll;
    private ScrollView negativeFinishedScroll;
    private ScrollView activeScroll;
    private ScrollView waitingScroll;

    private EditText phoneText;
    private Button nextStep1Button;
    private AppCompatCheckBox confirmCheckBox;
    private TextView mobiltekAgreeLink;

    private Button nextStep2Button;
    private EditText inputPin;

    private ImageView mobiltekProviderLogo;
    private ImageView mobiltekAllLogos;
    private ImageView mobiltekProviderLogoActive;
    private TextView mobiltekActiveTextView;
    private TextView mobiltekActiveAgreeTextView;
    private TextView mobiltekActiveSmallInfoTextView;

    private Button makeAsDefaultPaymentMethodButton;

    private Button disagreeButton;

    /**
     * Statute id from the last statute loaded in onStatuteLoaded; it is passed to activateAccount
     * with the PIN and cleared whenever a new phone number is submitted.
     */
    private Long currentStatueId;

    /**
     * Used before showing a screen so that at most one ScrollView is visible at a time.
     */
    private void hideAllScrolls() {
        notConfiguredScroll.setVisibility(View.GONE);
        enterPinScroll.setVisibility(View.GONE);
        positiveFinishedScroll.setVisibility(View.GONE);
        negativeFinishedScroll.setVisibility(View.GONE);
        activeScroll.setVisibility(View.GONE);
        waitingScroll.setVisibility(View.GONE);
    }

    /**
     * Looks up every view the fragment uses and routes each button to its handler. It then hides
     * all screens and starts the status check, so nothing is visible until the account fetch
     * answers.
     */
    private void bindViews(ViewGroup rootView) {
        notConfiguredScroll = rootView.findViewById(R.id.mobiltek_not_configured_scroll);
        enterPinScroll = rootView.findViewById(R.id.mobiltek_configure_sms_scroll);
        positiveFinishedScroll = rootView.findViewById(R.id.mobiltek_configure_positive_scroll);
        negativeFinishedScroll = rootView.findViewById(R.id.mobiltek_configure_negative_scroll);
        activeScroll = rootView.findViewById(R.id.mobiltek_configure_active_scroll);
        waitingScroll = rootView.findViewById(R.id.mobiltek_configure_waiting_scroll);

        phoneText = rootView.findViewById(R.id.mobiltek_input_number);
        nextStep1Button = rootView.findViewById(R.id.mobiltek_new_next_button);
        confirmCheckBox = rootView.findViewById(R.id.mobiltek_accept);
        nextStep2Button = rootView.findViewById(R.id.mobiltek_new_next_button_sms);
        inputPin = rootView.findViewById(R.id.mobiltek_input_pin);
        makeAsDefaultPaymentMethodButton = rootView.findViewById(R.id.mobiltek_active_set_default_button);
        disagreeButton = rootView.findViewById(R.id.mobiltek_active_disable_button);

        mobiltekProviderLogo = rootView.findViewById(R.id.mobiltek_provider_logo);
        mobiltekAllLogos = rootView.findViewById(R.id.mobiltek_all_logos);
        mobiltekProviderLogoActive = rootView.findViewById(R.id.mobiltek_provider_logo_active);

        mobiltekAgreeLink = rootView.findViewById(R.id.mobiltek_agree_link);

        mobiltekActiveTextView = rootView.findViewById(R.id.mobiltek_active_message_textview);
        mobiltekActiveAgreeTextView = rootView.findViewById(R.id.mobiltek_active_agree_textview);
        mobiltekActiveSmallInfoTextView = rootView.findViewById(R.id.mobiltek_active_small_info);

        nextStep1Button.setOnClickListener(it -> {
            onNextStep1Clicked(it);
        });

        nextStep2Button.setOnClickListener(it -> {
            onNextStep2Clicked(it);
        });

        makeAsDefaultPaymentMethodButton.setOnClickListener(it -> {
            onSetDefaultClicked(it);
        });

        // The finish button on the success screen does not close the fragment; it asks whether to
        // make this method the default payment.
        View finishButton = rootView.findViewById(R.id.mobiltek_new_next_button_finish);
        finishButton.setOnClickListener(it -> {
            onActivateClicked(it);
        });


        // The finish button on the failure screen only closes the fragment.
        View finishButtonN = rootView.findViewById(R.id.mobiltek_new_next_button_finish_n);
        finishButtonN.setOnClickListener(it -> {
            onFinishClicked(it);
        });

        disagreeButton.setOnClickListener(it -> {
            onDisagreeClicked(it);
        });

        hideAllScrolls();
        loadAccountStatus();
    }

    /**
     * Fetches the account and chooses the screen. If the fetch fails (null account or a non-zero
     * code), all screens stay hidden.
     */
    private void loadAccountStatus() {
        MobiltekUtils.fetchAccount(getActivity(), (account, responseCode) -> {
            if (account != null && responseCode == 0) {
                // Only an account whose status equals the ACTIVE name counts as configured; any
                // other status goes to the setup flow.
                if (account.getStatus().equals(MobiltekUtils.MOBILTEK_STATUS.ACTIVE.name())) {
                    currentDisplay = DISPLAY_TYPE.ACTIVE;
                    // The active screen is shown only after the statute loads. If the statute
                    // request fails, currentDisplay is ACTIVE but updateDisplay is never called,
                    // so no screen appears.
                    MobiltekUtils.requestStatute(getContext(), (statute, resp) -> {
                        if (statute == null || resp != 0) {
                            return;
                        }
                        phoneText.post(() -> {
                            mobiltekProviderLogoActive.setImageBitmap(ImageHelper.decodeBitmap(statute.getOperatorLogo()));
                            mobiltekActiveTextView.setText(statute.getServiceDescription());
                            // Every "+48" in the stored number is removed, so "+48600700800" is
                            // shown as "600700800".
                            String txt = "Opłaty będą doliczane do Twojego rachunku w " + statute.getOperatorName() + " dla numeru: " + MobiltekUtils.mobileNumber.replaceAll("\\+48", "");
                            mobiltekActiveSmallInfoTextView.setText(txt);
                            mobiltekActiveAgreeTextView.setText("Regulamin " + statute.getPaymentHeader());
                            mobiltekActiveAgreeTextView.setOnClickListener(tt -> {
                                openStatute(statute, tt);
                            });
                            updateDisplay();
                        });
                    });
                    // The set-default button starts hidden. Every timer event except onPause shows
                    // it, and onPause hides it again.
                    makeAsDefaultPaymentMethodButton.setVisibility(View.INVISIBLE);
                    DefaultPaymentHelper.loadDefaultPaymentWithDialogs(getContext(), new TimerListener() {
                        @Override
                        public void onStart() {
                            makeAsDefaultPaymentMethodButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onStop() {
                            makeAsDefaultPaymentMethodButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onTick(long l) {
                            makeAsDefaultPaymentMethodButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSkip(long l) {
                            makeAsDefaultPaymentMethodButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPause() {
                            makeAsDefaultPaymentMethodButton.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onResume() {
                            makeAsDefaultPaymentMethodButton.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // Setup path: load the combined operator logo image and prefill the phone
                    // field from the user's account data.
                    currentDisplay = DISPLAY_TYPE.NOT_CONFIGURED;
                    MobiltekUtils.fetchResource(getContext(), "ALL_OPERATORS_LOGO", (res) -> {
                        if (res != null && res.getImage() != null) {
                            Bitmap image = ImageHelper.decodeBitmap(res.getImage());
                            phoneText.post(() -> {
                                mobiltekAllLogos.setImageBitmap(image);
                            });
                        }
                    });

                    GetAccountDataRequest request = new GetAccountDataRequest();
                    SingleRequestTask getPhoneTask = new SingleRequestTask(getActivity(), request);
                    getPhoneTask.setListener(new AbstractAsyncTask.TaskListener() {
                        // Removes "+48" and splits a 9-digit result into groups of three, so
                        // "+48600700800" becomes "600 700 800". Other lengths are shown without
                        // spaces.
                        private void showPhoneNumber(AccountData accountData) {
                            String txt = accountData.getMobile().replaceAll("\\+48", "");
                            if (txt.length() == 9) {
                                txt = txt.substring(0, 3).concat(" ").concat(txt.substring(3, 6)).concat(" ").concat(txt.substring(6, 9));
                            }
                            phoneText.setText(txt);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            AccountData accountData = (AccountData) result;
                            // A null or empty mobile number leaves the field as it was, but the
                            // setup screen is still shown.
                            if (accountData.getMobile() != null && !accountData.getMobile().isEmpty()) {
                                phoneText.post(() -> {
                                    showPhoneNumber(accountData);
                                });
                            }
                            updateDisplay();
                        }

                        // On failure or an empty result updateDisplay is not called, so the setup
                        // screen stays hidden.
                        @Override
                        public void onFailure(Exception error) {
                        }

                        @Override
                        public void onEmpty() {
                        }
                    });
                    getPhoneTask.execute();
                }
            }
        });
    }

    /**
     * Navigation handler set in setupActionBar; it only passes an empty message to the host
     * callback.
     */
    private void onBackClicked(View it) {
        getCallback().showMessage("");
    }

    /**
     * Switches the default payment type with fixed arguments, then reloads the status so the
     * screen shows the account again.
     */
    private void onDefaultPaymentConfirmed(Context context, DialogInterface dialogInterface, int i) {
        DefaultPaymentHelper.changePaymentType(context, "MOBILTEK", 0L, null);
        loadAccountStatus();
    }

    /**
     * The cancel button only closes the dialog, so nothing changes unless the user confirms.
     */
    private void showDefaultPaymentDialog(Context context) {
        AlertDialogs.showMessageResOkCancelDialog(context, R.string.mobiltek_ask_default_payment, (dialogInterface, i) -> onDefaultPaymentConfirmed(context, dialogInterface, i), (d, w) -> {
            //nothing
        });
    }

    private void onActivateClicked(View it) {
        showDefaultPaymentDialog(getContext());
    }

    private void onSetDefaultClicked(View it) {
        showDefaultPaymentDialog(getContext());
    }

    private void onFinishClicked(View it) {
        dismissAndNotify();
    }

    /**
     * Opens the statute in a browser, but only when its URL is non-empty and starts with "http".
     * Otherwise the tap does nothing.
     */
    private void openStatute(MobiltekStatuteResponseDTO statute, View view) {
        if (statute != null && statute.getUrl() != null && !statute.getUrl().isEmpty() && statute.getUrl().startsWith("http")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(statute.getUrl()));
            getActivity().startActivity(browserIntent);
        }
    }

    /**
     * Same checks and browser launch as openStatute; this one is attached to the agreement link on
     * the PIN screen.
     */
    private void openStatuteLink(MobiltekStatuteResponseDTO statute, View view) {
        if (statute != null && statute.getUrl() != null && !statute.getUrl().isEmpty() && statute.getUrl().startsWith("http")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(statute.getUrl()));
            getActivity().startActivity(browserIntent);
        }
    }

    /**
     * Code 0 refreshes the default payment (its callbacks ignore the result), sets
     * MainApplicationFragment.firstLaunch and closes the fragment. Any other code keeps the user
     * here and shows an error dialog.
     */
    private void onDeactivateResult(int respCode) {
        if (respCode == 0) {
            DefaultPaymentHelper.fetchDefaultPayment(getContext(), new SuccessCompleteCallback() {
                @Override
                public void onSuccess(Object getResult) {
                }

                @Override
                public void onComplete() {
                }
            });
            MainApplicationFragment.firstLaunch = true;
            dismissAndNotify();
        } else {
            AlertDialogs.showTitleMessageResOkDialog(getContext(), R.string.button_attention, R.string.mobiltek_cannot_deactivate);
        }
    }

    /**
     * Closes the confirmation dialog first, then runs MobiltekUtils.checkStatus and passes its
     * result code to onDeactivateResult.
     */
    private void onDeactivateConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        MobiltekUtils.checkStatus(getContext(), (rc) -> {
            onDeactivateResult(rc);
        });
    }

    /**
     * The yes button goes to onDeactivateConfirmed. The no button only closes the dialog.
     */
    private void onDisagreeClicked(View it) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(R.string.mobiltek_disagree_dialog_title);
        dialogBuilder.setMessage(R.string.mobiltek_disagree_dialog_content);
        dialogBuilder.setPositiveButton(R.string.button_yes, this::onDeactivateConfirmed);
        dialogBuilder.setNegativeButton(R.string.button_no, (d, w) -> {
            d.dismiss();
        });
        dialogBuilder.create().show();
    }

    /**
     * Moves to the PIN screen only when the code is 0 and the statute has a description. Otherwise
     * the setup screen stays as it was and currentStatueId stays null.
     */
    private void onStatuteLoaded(MobiltekStatuteResponseDTO statute, int responseCode) {
        if (responseCode == 0 && statute.getDescription() != null) {
            confirmCheckBox.setText(statute.getDescription());
            mobiltekAgreeLink.setOnClickListener((it) -> {
                openStatuteLink(statute, it);
            });
            confirmCheckBox.setText(statute.getDescription());
            mobiltekProviderLogo.setImageBitmap(ImageHelper.decodeBitmap(statute.getOperatorLogo()));
            currentDisplay = DISPLAY_TYPE.ENTER_PIN;
            // Kept so that onNextStep2Clicked sends the PIN against this same statute.
            currentStatueId = statute.getStatuteId();
            updateDisplay();
        }
    }

    /**
     * If registration leaves the account already active, the status reload shows the active
     * screen. In every other case the statute for the operator named in the registration response
     * is loaded to continue to the PIN step.
     */
    private void onRegisterAccountResult(MobiltekRegisterResponseDTO response, MobiltekAccountDTO account, int responseCode) {
        if (responseCode == 0 && account.getStatus().equals(MobiltekUtils.MOBILTEK_STATUS.ACTIVE.name())) {
            loadAccountStatus();
        } else {
            MobiltekUtils.fetchStatute(getContext(), response.getOperatorId(), (statute, statusCode) -> {
                onStatuteLoaded(statute, statusCode);
            });
        }
    }

    /**
     * Code 3006 is handled the same as 0. Any other code ends the flow silently, with no dialog.
     */
    private void onRegisterResponse(MobiltekRegisterResponseDTO response, int responseCode) {
        if ((responseCode == 0) || (responseCode == 3006)) {
            MobiltekUtils.fetchAccount(getActivity(), (account, status) -> {
                onRegisterAccountResult(response, account, status);
            });
        }
    }

    /**
     * Turns the typed number into the form sent to the server: spaces are removed, and 9 digits
     * get the prefix, so "600 700 800" becomes "+48600700800". Other lengths are validated
     * unchanged.
     */
    private void onNextStep1Clicked(View it) {
        // Cleared so that a statute loaded for an earlier number cannot be used with this one.
        currentStatueId = null;
        String txt = phoneText.getText().toString().trim().replaceAll(" ", "");
        if (txt.length() == 9) {
            txt = "+48".concat(txt);
        }
        PhoneNumberValidator phoneValidator = new PhoneNumberValidator();
        try {
            phoneValidator.validate(getContext(), txt);
        } catch (ValidationException e) {
            AlertDialogs.showOkTextDialog(getContext(), e.getMessage());
            return;
        }
        MobiltekUtils.registerAccount(getContext(), txt, (r, c) -> {
            onRegisterResponse(r, c);
        });
    }

    // Number of account status checks made while waiting for the activation
    private static int pollAttempts = 0;

    /**
     * Polling starts only when activation answers with code 0. Otherwise the PIN screen stays,
     * with no message.
     */
    private void onPinSent(int responseCode) {
        if (responseCode == 0) {
            pollAttempts = 0;
            startPolling();
        }
    }

    /**
     * Checks run in order, and the first failure shows a dialog and stops: the PIN must parse as
     * an int, be 4 to 8 characters long, and the consent box must be ticked. For example, "12a4"
     * fails the parse check and "123" fails the length check.
     */
    private void onNextStep2Clicked(View it) {
        hideKeyboard();
        try {
            Integer.parseInt(inputPin.getText().toString());
        } catch (NumberFormatException e) {
            AlertDialogs.showCancelableResDialog(getContext(), false, R.string.button_attention, R.string.mobiltek_enter_pin_message, (dialog, which) -> {
            });
            return;
        }
        // Up to 8 digits always fit in an int, so any input that reaches this check parsed without
        // overflow.
        if (inputPin.getText().length() < 4 || inputPin.getText().length() > 8) {
            AlertDialogs.showCancelableResDialog(getContext(), false, R.string.button_attention, R.string.mobiltek_enter_pin_message, (dialog, which) -> {
            });
            return;
        }
        if (!confirmCheckBox.isChecked()) {
            AlertDialogs.showCancelableResDialog(getContext(), false, R.string.button_attention, R.string.mobiltek_check_agree, (dialog, which) -> {
            });
            return;
        }
        MobiltekUtils.activateAccount(getContext(), inputPin.getText().toString(), currentStatueId, (r) -> {
            onPinSent(r);
        });
    }

    /**
     * Navigation handler set in onResume; it closes the fragment instead of sending the empty
     * message.
     */
    private void onResumeFinishClicked(View view) {
        dismissAndNotify();
    }

    /**
     * An active account shows the success screen, and the cached statute is cleared. Otherwise the
     * account is fetched again after a delay. Trace: the fetches run at counts 0 through 12, so 13
     * checks happen, 12 of them after a 5-second wait. After the check at count 12 (12 > 11), the
     * error screen is shown and the cache is cleared as well.
     */
    private void onPollResult(MobiltekAccountDTO account, int responseCode) {
        if (account != null && responseCode == 0 && account.getStatus().equals(MobiltekUtils.MOBILTEK_STATUS.ACTIVE.name())) {
            currentDisplay = DISPLAY_TYPE.HAPPY_END;
            updateDisplay();
            MobiltekUtils.clearCachedStatute();
            return;
        }
        if (pollAttempts > 11) {
            currentDisplay = DISPLAY_TYPE.ERROR;
            updateDisplay();
            MobiltekUtils.clearCachedStatute();
            return;
        }
        // Wait before checking the account status again
        phoneText.postDelayed(() -> {
            pollAttempts++;
            startPolling();
        }, 5000);
    }

    /**
     * Shows only the screen named by currentDisplay. A null or unmatched value leaves every screen
     * hidden.
     */
    private void updateDisplay() {
        hideAllScrolls();
        if (currentDisplay == DISPLAY_TYPE.NOT_CONFIGURED) {
            notConfiguredScroll.setVisibility(View.VISIBLE);
        } else if (currentDisplay == DISPLAY_TYPE.ENTER_PIN) {
            enterPinScroll.setVisibility(View.VISIBLE);
        } else if (currentDisplay == DISPLAY_TYPE.HAPPY_END) {
            positiveFinishedScroll.setVisibility(View.VISIBLE);
        } else if (currentDisplay == DISPLAY_TYPE.ERROR) {
            negativeFinishedScroll.setVisibility(View.VISIBLE);
        } else if (currentDisplay == DISPLAY_TYPE.ACTIVE) {
            activeScroll.setVisibility(View.VISIBLE);
        } else if (currentDisplay == DISPLAY_TYPE.WAITING_CONFIG) {
            waitingScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Synchronized on the fragment instance. It switches to the waiting screen before each fetch,
     * so the user sees that screen for the whole polling round.
     */
    private synchronized void startPolling() {
        currentDisplay = DISPLAY_TYPE.WAITING_CONFIG;
        updateDisplay();
        MobiltekUtils.fetchAccount(getActivity(), (a, r) -> {
            onPollResult(a, r);
        });
    }

    @Override
    public void dismissAndNotify() {
        super.dismissAndNotify();
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar actionBarToolbar, MelsavoSubBar subBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.mobiltek_title);
        actionBarToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        actionBarToolbar.setNavigationOnClickListener(this::onBackClicked);
        this.setupBackArrow(actionBarToolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, and the views are bound
        // straight away, which also starts the status request.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_mobiltek_manager, container, false);
        bindViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When mToolbar exists, its back arrow is set to close the fragment through
     * onResumeFinishClicked, and its title and arrow are set again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(this::onResumeFinishClicked);
            mToolbar.setTitle(getString(R.string.mobiltek_title));
            setupBackArrow(mToolbar);
        }
    }
}
