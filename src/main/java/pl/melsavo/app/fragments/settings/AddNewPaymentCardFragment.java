/*
 * Collects user data on a screen whose amount is fixed at 1.00, opens a payment session and hands
 * it to an external transfer activity so a payment card is registered. isDataValid checks the
 * fields and stores the amount, and submitData copies them and calls launchTransfer, which builds
 * the transfer parameters from the session response and starts the activity for a result.
 * onActivityResult waits 7 seconds on a worker thread, then continues on the UI thread. If the
 * WITH_ACTION argument is 8, it loads the cards and makes a sole card the default. Otherwise it
 * offers a chooser of all cards and leaves the screen.
 */
package pl.melsavo.app.fragments.settings;

import validation.AmountValidator;
import validation.EmailValidator;
import validation.NonEmptyValidator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.actions.DefaultPaymentHelper;
import app.actions.PaymentCardTasks;
import app.callback.ListLoadCallback;
import app.payment.requests.NewPaymentSessionRequest;
import app.support.LocaleUtils;

import java.util.List;
import java.util.Objects;

import transfer.DirectTransferParams;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.model.pojo.PaymentCard;
import pl.melsavo.app.model.pojo.PaymentCardContainer;
import pl.melsavo.app.model.pojo.payment.PaymentTransaction;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.welrilin.p24lib.transfer.TransferActivity;
import pl.welrilin.p24lib.transfer.TransferResult;
import pl.welrilin.p24lib.transfer.direct.TransactionParams;

/**
 * Adds a payment card through a fixed 1.00 Welrilin transfer. After the transfer, it either sets
 * the new card as default or lets the user choose a card.
 */
public class AddNewPaymentCardFragment extends AbstractUserDataWithRequestFragment {

    /**
     * A fixed return address, passed into the transfer parameters through getReturnUrl.
     */
    private static String returnUrl = "https://shop.example/portal/p24_ok.jsp";
    /**
     * Set by isDataValid from the fixed amount field; launchTransfer refuses values under 100.
     */
    Integer requestAmount = 0;
    /**
     * Request code given to startActivityForResult and matched in onActivityResult to recognise
     * the transfer result.
     */
    public static int transferRequestCode = 3223;
    /**
     * Set in onCreate when WITH_ACTION is 8. After the transfer it selects the card-load path
     * instead of the chooser path.
     */
    boolean mSetNewPaymentCardAsActiveAndCurrent = false;

    @Override
    public void dismissAndNotify() {
        getCallback().showMessage("");
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        super.setupActionBar(actionBar, toolbar, subBar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.anpcf_title);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        setupBackArrow(toolbar);
    }

    private void onBackClicked(View view) {
        dismissAndNotify();
    }

    /**
     * Called from onCreate after the arguments are read. OK only closes it, and the negative
     * button leaves the screen.
     */
    void showFirstPayInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.npca_attention_2);
        builder.setMessage(getResources().getString(R.string.ncca_firstpay_info));
        builder.setPositiveButton("OK", (dialog, which) -> {
        });
        builder.setNegativeButton(R.string.npca_agree_not, this::onDeclineClicked);
        builder.show();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.anpcf_title);
    }

    @Override
    protected MenuItem.OnMenuItemClickListener getMenuItemClickListener() {
        return item -> AddNewPaymentCardFragment.this.onMenuItemClicked(item);
    }

    @Override
    protected String getMenuItemTitle() {
        return getString(R.string.button_continue);
    }

    @Override
    protected void initSubViews() {
        // The amount is fixed at 1.00 and cannot be edited. Unlike the BLIK screen, no code field
        // is shown or validated here.
        mAmountText.setVisibility(View.VISIBLE);
        mAmountText.setText("1.00");
        mAmountText.setEnabled(false);
        mUpdateUserdataContainer.setVisibility(View.GONE);

        if (Constants.firstRun) mIdNumber.setVisibility(View.GONE);
    }


    /**
     * Returns false in every case; submitData runs only when all checks pass.
     */
    private boolean onMenuItemClicked(MenuItem item) {
        if (isDataValid()) {
            submitData();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with the transfer request code and RESULT_OK is handled; other codes and
        // cancelled results are ignored.
        if (requestCode == transferRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                TransferResult transferResult = (TransferResult) pl.welrilin.p24lib.c.a_2.U(data);
                if (transferResult.e()) {
                    // The progress dialog is cancelable and is passed to the worker thread, which
                    // later dismisses it through onTransferFinished.
                    ProgressDialog progressDialog = ProgressDialog.show(getContext(),
                            getContext().getString(R.string.please_wait),
                            getContext().getString(R.string.msg_update_server_info),
                            true, true);
                    // The wait runs on a new thread so the 7-second sleep does not block the UI
                    // thread.
                    new Thread(() ->
                            waitForServerUpdate(progressDialog)).start();
                } else {
                    transferResult.d();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, so the card-load path is chosen only when WITH_ACTION is
        // present and equals 8.
        final Bundle args = getArguments();
        if (Objects.nonNull(args)
                && args.containsKey("WITH_ACTION")
                && args.getInt("WITH_ACTION") == 8) {
            mSetNewPaymentCardAsActiveAndCurrent = true;
        }
        showFirstPayInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, false);
            mMenu.setGroupVisible(R.id.group_add_payment_card, false);
            mMenu.findItem(R.id.action_search).setVisible(false);
            mMenu.findItem(R.id.action_refresh).setVisible(false);
        }
    }

    /**
     * Runs on the UI thread after the wait. The card-load path finishes in AddPaymentCardCallback.
     * The chooser path leaves the screen right away, and the chooser dialog appears later when the
     * card list arrives.
     */
    private void onTransferFinished(ProgressDialog progressDialog) {
        progressDialog.dismiss();
        if (mSetNewPaymentCardAsActiveAndCurrent) {
            PaymentCardTasks.loadPaymentCards(getActivity(), new AddPaymentCardCallback(this));
        } else {
            showPaymentCardChooser();
            MainApplicationFragment.firstLaunch = true;
            dismissAndNotify();
        }
    }

    private void onDeclineClicked(DialogInterface dialogInterface, int i) {
        dismissAndNotify();
    }


    @Override
    protected void submitData() {
        // Copies the form fields into the inherited request fields and starts the transfer with
        // the amount stored by isDataValid, so it must run after a successful isDataValid.
        requestFirstName = mName.getText().toString();
        requestLastName = mSurName.getText().toString();
        requestStreet = mAddress.getText().toString();
        requestCity = mCity.getText().toString();
        requestPostalCode = mPostalCode.getText().toString();
        requestIdNumber = mIdNumber.getText().toString();
        requestEmail = mEmail.getText().toString();
        startTransfer(requestEmail, requestAmount);
    }


    @Override
    protected boolean isDataValid() {
        // Every check runs, so all invalid fields show their errors together; ret stays false
        // after any failure.
        boolean ret = true;

        AmountValidator amountValidator = new AmountValidator();
        try {
            // Stores the parsed amount for submitData; on failure requestAmount keeps its previous
            // value.
            requestAmount = amountValidator.validateAmount(getActivity(), mAmountText);
        } catch (ValidationException ex) {
            mAmountText.setError(ex.getMessage());
            ret = false;
        }

        EmailValidator emailValidator = new EmailValidator();
        try {
            emailValidator.validate(getActivity(), mEmail.getText().toString());
        } catch (ValidationException ex) {
            mEmail.setError(ex.getMessage());
            ret = false;
        }

        NonEmptyValidator nonEmptyValidator = new NonEmptyValidator();
        try {
            nonEmptyValidator.validate(getActivity(), mName.getText().toString());
        } catch (ValidationException ex) {
            mName.setError(ex.getMessage());
            ret = false;
        }

        try {
            nonEmptyValidator.validate(getActivity(), mSurName.getText().toString());
        } catch (ValidationException ex) {
            mSurName.setError(ex.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * A static nested listener that holds the fragment explicitly. It handles the card list loaded
     * after a transfer on the card-load path.
     */
    private static class AddPaymentCardCallback implements AbstractAsyncTask.TaskListener {
        final AddNewPaymentCardFragment fragment;

        AddPaymentCardCallback(final AddNewPaymentCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(Object result) {
            PaymentCardContainer paymentCardContainer = (PaymentCardContainer) result;
            // a single card becomes the default payment method
            if (paymentCardContainer.getPaymentCards().length == 1) {
                DefaultPaymentHelper.changePaymentType(fragment.getActivity(), "CARD", paymentCardContainer.getPaymentCards()[0].getId(), null);
            }
            // Runs whether or not a default was set. With two or more cards nothing changes here,
            // but the flag is still set and the screen is left.
            MainApplicationFragment.firstLaunch = true;
            fragment.dismissAndNotify();
        }

        @Override
        public void onEmpty() {
        }

        /**
         * An empty or failed load leaves the screen open with no message.
         */
        @Override
        public void onFailure(Exception e) {
        }
    }

    private void showPaymentCardChooser() {

        // Activity and context are captured when the load starts, and both the list callback and
        // the item listener use them.
        final Activity activity = getActivity();
        final Context context = getContext();

        PaymentCardTasks.loadPaymentCardList(getContext(), new ListLoadCallback() {

            @Override
            public void onList(List result) {
                final List paymentCardsList = result;
                // With no cards, no dialog is shown.
                if (paymentCardsList.size() == 0) {
                    return;
                }
                String[] pcList = new String[paymentCardsList.size()];
                for (int i = 0; i < paymentCardsList.size(); i++) {
                    // Each entry is the card number as text. List positions match choice
                    // positions, so the chosen item index maps straight back to paymentCardsList.
                    pcList[i] = "" + ((PaymentCard) paymentCardsList.get(i)).getNumber();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dp_msg_choose_payment_card);
                // No item is preselected. Picking one closes the dialog and makes that card the
                // default, and cancel changes nothing.
                builder.setSingleChoiceItems(pcList, -1, (dialog, item) -> {
                    dialog.dismiss();
                    DefaultPaymentHelper.changePaymentType(activity, "CARD", ((PaymentCard) paymentCardsList.get(item)).getId(), null);
                });
                builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> dialog.dismiss());
                builder.setCancelable(true);
                builder.create();
                builder.show();

            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }


    // gives the server time to register the new card before continuing
    private void waitForServerUpdate(ProgressDialog progressDialog) {

        try {
            // An interruption is swallowed, so an interrupted wait goes on to the UI step early.
            Thread.sleep(7000);
        } catch (InterruptedException e) {
        }

        // Dialog and fragment work must run on the UI thread, because this method runs on a worker
        // thread. A fragment that was left during the wait has nothing more to do.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> onTransferFinished(progressDialog));
        }

    }

    private void startTransfer(String email, Integer amount) {
        // Only forwards to launchTransfer.
        launchTransfer(email, amount);
    }

    static String getReturnUrl() {
        return returnUrl;
    }

    private void launchTransfer(final String email, final Integer amount) {

        // Returns silently on null input or an amount under 100, so neither a session nor a
        // transfer starts.
        if (amount == null || email == null || amount < 100) {
            return;
        }
        // Unlike the BLIK request, this request carries no code, only the amount and the email.
        NewPaymentSessionRequest request = new NewPaymentSessionRequest(amount, email, true);
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.msg_przelewy_connecting);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                PaymentTransaction transaction = (PaymentTransaction) result;
                String country = emptyIfNull(requestCountry);
                mCity.getText().toString();
                mPostalCode.getText().toString();
                mSurName.getText().toString();
                // Values come from the session response, the validated amount and email, the
                // country and getReturnUrl. The currency is EUR on a first run and PLN otherwise.
                // getMerchantId is parsed with Integer.parseInt, which throws on non-numeric text.
                TransactionParams transactionParams = new TransactionParams.Builder()
                        .J(Integer.parseInt(transaction.getMerchantId()))
                        .F(transaction.getCrc())
                        .M(30)
                        .L(transaction.getSessionId())
                        .B(amount)
                        .G(Constants.firstRun ? "EUR" : "PLN")
                        .I(LocaleUtils.getLanguage())
                        .H(email)
                        .E(country)
                        .N(getReturnUrl())
                        .K(145)
                        .D(1)
                        .C();
                final DirectTransferParams transferRequestFactory = DirectTransferParams.create(transactionParams);
                Intent intent = TransferActivity.d0(getContext().getApplicationContext(), transferRequestFactory);
                // The outcome returns to onActivityResult under transferRequestCode.
                startActivityForResult(intent, transferRequestCode);

            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        task.execute();
    }

}
