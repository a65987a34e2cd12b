/*
 * Collects user data and a six-character BLIK code on a screen whose amount is fixed at 1.00, then
 * connects a BLIK alias in three stages. isDataValid checks the fields and stores the amount, and
 * submitData copies the fields and calls startBlikPayment, which opens a payment session and keeps
 * its id in paymentSessionId. checkPaymentStatus then polls that session until it finishes, fails
 * or runs out of attempts. After a finished status, pollBlikAliases polls the alias list and makes
 * the first alias the default BLIK payment. The two static counters are reset at the start of each
 * payment and limit both polling loops.
 */
package pl.melsavo.app.fragments.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import validation.AmountValidator;
import validation.EmailValidator;
import validation.MaxLengthValidator;
import validation.MinLengthValidator;
import validation.NonEmptyValidator;

import app.actions.BlikAliasLoader;
import app.actions.DefaultPaymentHelper;
import app.callback.ListCallback;
import app.payment.requests.CheckPaymentTransactionStatusRequest;
import app.payment.requests.NewPaymentSessionRequest;

import dialogs.DialogUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;
import pl.melsavo.app.model.pojo.BlikAlias;
import pl.melsavo.app.model.pojo.payment.PaymentTransaction;
import pl.melsavo.app.model.pojo.payment.PaymentTransactionStatus;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.SingleRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

public class AddNewPaymentBlikAliasFragment extends AbstractUserDataWithRequestFragment {


    /**
     * Id of the session opened by startBlikPayment. checkPaymentStatus sends it with each status
     * request, and it is set back to null when polling ends by success, error, timeout or an
     * alias-list failure.
     */
    private String paymentSessionId;
    // attempt counters for polling the alias list and the transaction status
    private static int listPollCount;
    /**
     * Both counters are static, so they are shared by every instance of the fragment;
     * startBlikPayment sets both to zero before each new session.
     */
    private static int statusPollCount;
    /**
     * Filled by isDataValid from the fixed amount field. If validation throws, it keeps its
     * previous value, and startBlikPayment refuses anything under 100.
     */
    Integer requestAmount = 0;

    static int getStatusPollCount() {
        return statusPollCount;
    }

    static void setStatusPollCount(int statusPollCount) {
        AddNewPaymentBlikAliasFragment.statusPollCount = statusPollCount;
    }

    static int getListPollCount() {
        return listPollCount;
    }

    static void setListPollCount(int listPollCount) {
        AddNewPaymentBlikAliasFragment.listPollCount = listPollCount;
    }

    static void setPaymentSessionId(AddNewPaymentBlikAliasFragment fragment, String id) {
        fragment.paymentSessionId = id;
    }

    /**
     * Hands the delay straight to pollBlikAliases, which passes it on to BlikAliasLoader with the
     * load request.
     */
    static void scheduleBlikAliasPoll(AddNewPaymentBlikAliasFragment fragment, long delay) {
        fragment.pollBlikAliases(delay);
    }

    /**
     * Sends one status request at once; the 10-second spacing between checks comes from the
     * Handler in checkPaymentStatus.
     */
    static void scheduleStatusPoll(AddNewPaymentBlikAliasFragment fragment) {
        fragment.checkPaymentStatus();
    }

    // Loads the BLIK aliases after the given delay; retries every 10 seconds until one appears or 12 attempts pass
    private void pollBlikAliases(long delay) {
        BlikAliasLoader.loadBlikAliases(getActivity(), new ListCallback() {
            @Override
            public void onList(List result) {
                // The count rises before the empty check, so the first load is attempt 1 and the
                // 12th empty result ends polling. That is one load after the 5-second delay from
                // the status check, plus up to 11 reloads 10 seconds apart.
                setListPollCount(getListPollCount() + 1);
                if (result.isEmpty()) {
                    if (getListPollCount() < 12) {
                        scheduleBlikAliasPoll(AddNewPaymentBlikAliasFragment.this, TimeUnit.SECONDS.toMillis(10));
                        return;
                    } else {
                        // Gives up without changing the default payment and without showing an
                        // error dialog.
                        setPaymentSessionId(AddNewPaymentBlikAliasFragment.this, null);
                        mProgressDialog.dismiss();
                        dismissAndNotify();
                        return;
                    }
                }

                // Only the first alias in the result is used, and its id becomes the default BLIK
                // payment type.
                DefaultPaymentHelper.changePaymentType(getActivity(), "BLIK", ((BlikAlias) result.get(0)).getId(), null);
                PaymentBlikAliasesManagerFragment.refreshPending = true;
                setPaymentSessionId(AddNewPaymentBlikAliasFragment.this, null);
                mProgressDialog.dismiss();
                dismissAndNotify();
            }

            @Override
            public void onError(Exception e) {
                // A load error ends alias polling at once, with no retry and no error dialog.
                setPaymentSessionId(AddNewPaymentBlikAliasFragment.this, null);
                mProgressDialog.dismiss();
                dismissAndNotify();
            }
        }, delay);
    }

    // Checks the transaction status; while it is pending, checks again every 10 seconds up to 12 times
    private void checkPaymentStatus() {
        // Reads the current paymentSessionId, so this must run only after startBlikPayment has
        // stored a session.
        CheckPaymentTransactionStatusRequest request = new CheckPaymentTransactionStatusRequest(paymentSessionId);
        SingleRequestTask singleRequestTask = new SingleRequestTask(getActivity(), request);
        singleRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                PaymentTransactionStatus transactionStatus = (PaymentTransactionStatus) result;
                // A FINISHED status replaces the progress dialog with a new message and switches
                // to alias polling after 5 seconds. No further status check is scheduled on this
                // path.
                if ("FINISHED".equals(transactionStatus.getStatus())) {
                    mProgressDialog.dismiss();
                    // The field is reassigned, so the alias-polling callbacks dismiss this second
                    // dialog rather than the first.
                    mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.msg_blik_connecting_finish), true, false);
                    scheduleBlikAliasPoll(AddNewPaymentBlikAliasFragment.this, TimeUnit.SECONDS.toMillis(5));
                    return;
                }

                // ERROR and NOT_FOUND end the flow with a payment error dialog; any other status
                // counts as still pending.
                if ("ERROR".equals(transactionStatus.getStatus()) || "NOT_FOUND".equals(transactionStatus.getStatus())) {
                    setPaymentSessionId(AddNewPaymentBlikAliasFragment.this, null);
                    mProgressDialog.dismiss();
                    DialogUtils.showErrorDialog(getActivity(), getString(R.string.PAYMENT_EXCEPTION));
                    dismissAndNotify();
                    return;
                }

                // Pending answers are counted from 0, so the test 12 < count schedules 12 rechecks
                // and the 13th pending answer gives up. At most 13 status requests run, about 10
                // seconds apart.
                setStatusPollCount(getStatusPollCount() + 1);
                if (12 < getStatusPollCount()) {
                    setPaymentSessionId(AddNewPaymentBlikAliasFragment.this, null);
                    mProgressDialog.dismiss();
                    dismissAndNotify();
                } else {
                    // The Handler binds to the looper of the thread running onSuccess, so the
                    // recheck is posted back to that thread after 10 seconds.
                    new Handler().postDelayed(() -> {
                        schedulePoll();
                    }, TimeUnit.SECONDS.toMillis(10));
                }
            }

            private void schedulePoll() {
                scheduleStatusPoll(AddNewPaymentBlikAliasFragment.this);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
                // The error dialog appears only when an exception is given. The progress dialog is
                // dismissed either way, and the session id is kept.
                if (e != null) {
                    DialogUtils.showErrorDialog(getActivity(), e.getMessage());
                }
                mProgressDialog.dismiss();
                getCallback().showMessage("");
            }
        });
        singleRequestTask.execute();
    }

    private void startBlikPayment(final String email, final Integer amount) {
        // The counters are reset before the input checks, so even an attempt that returns early
        // clears the previous counts.
        setStatusPollCount(0);
        setListPollCount(0);

        // The BLIK code is read here rather than in submitData, and it is stored in the inherited
        // requestBlikCode field.
        requestBlikCode =  mBlik.getText().toString();

        // Returns silently on null input or an amount under 100. The amount field is fixed at
        // 1.00, so the validated amount must reach 100 for a session to open.
        if (amount == null || email == null || amount < 100) {
            return;
        }

        NewPaymentSessionRequest request = new NewPaymentSessionRequest(requestBlikCode, email, amount, true);
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.msg_blik_connecting);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                PaymentTransaction transaction = (PaymentTransaction) result;
                // On success the session id is stored first, because scheduleStatusPoll reads it
                // right after the dialog is shown.
                setPaymentSessionId(AddNewPaymentBlikAliasFragment.this, transaction.getSessionId());
                // mProgressDialog is created here, before any poll callback dismisses it, so every
                // later callback relies on this assignment.
                mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.msg_blik_connecting), true, false);
                scheduleStatusPoll(AddNewPaymentBlikAliasFragment.this);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(Exception e) {
                // A failed session request leaves the screen without an error dialog.
                dismissAndNotify();
            }
        });
        task.execute();
    }

    @Override
    public void dismissAndNotify() {
        getCallback().showMessage("");
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        super.setupActionBar(actionBar, toolbar, subBar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.anpbaf_title);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        setupBackArrow(toolbar);
    }

    private void onBackClicked(View view) {
        dismissAndNotify();
    }

    /**
     * Called from onCreate. OK only closes the dialog, while the negative button leaves the screen
     * through onDeclineClicked.
     */
    void showFirstPayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.npbaf_attention_2);
        builder.setMessage(getResources().getString(R.string.npbaf_firstpay_info));
        builder.setPositiveButton("OK", (dialog, which) -> {
        });
        builder.setNegativeButton(R.string.npbaf_agree_not, this::onDeclineClicked);
        builder.show();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.anpbaf_title);
    }

    @Override
    protected MenuItem.OnMenuItemClickListener getMenuItemClickListener() {
        return item -> AddNewPaymentBlikAliasFragment.this.onMenuItemClicked(item);
    }

    @Override
    protected String getMenuItemTitle() {
        return getString(R.string.button_continue);
    }

    @Override
    protected void initSubViews() {
        // The amount is set to 1.00 and editing is disabled, so the amount validator always sees
        // that text.
        mAmountText.setVisibility(View.VISIBLE);
        mBlikLayout.setVisibility(View.VISIBLE);

        mBlik.setVisibility(View.VISIBLE);

        mAmountText.setText("1.00");
        mAmountText.setEnabled(false);
        mUpdateUserdataContainer.setVisibility(View.GONE);

        // On a first run the id number field is hidden, although submitData still reads its text.
        if(Constants.firstRun) mIdNumber.setVisibility(View.GONE);
    }



    /**
     * Returns false whether or not the data was valid; submitData runs only when isDataValid
     * passes.
     */
    private boolean onMenuItemClicked(MenuItem item) {
        if (isDataValid()) {
            submitData();
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFirstPayDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu may not exist yet. When it does, the unrelated groups and the search and
        // refresh actions are hidden.
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, false);
            mMenu.setGroupVisible(R.id.group_add_payment_card, false);
            mMenu.findItem(R.id.action_search).setVisible(false);
            mMenu.findItem(R.id.action_refresh).setVisible(false);
        }
    }

    private void onDeclineClicked(DialogInterface dialogInterface, int i) {
        dismissAndNotify();
    }


    @Override
    protected void submitData() {
        // Copies the form fields into the inherited request fields and starts the payment with the
        // amount stored by isDataValid. If isDataValid has not run, requestAmount stays 0 and
        // startBlikPayment returns early.
        requestFirstName = mName.getText().toString();
        requestLastName = mSurName.getText().toString();
        requestStreet = mAddress.getText().toString();
        requestCity = mCity.getText().toString();
        requestPostalCode = mPostalCode.getText().toString();
        requestIdNumber = mIdNumber.getText().toString();
        requestEmail = mEmail.getText().toString();
        startBlikPayment(requestEmail, requestAmount);
    }


    @Override
    protected boolean isDataValid() {
        // Every check runs even after an earlier failure, so each invalid field shows its own
        // error at once; ret stays false after any failure.
        boolean ret = true;

        AmountValidator amountValidator = new AmountValidator();
        try {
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

        // BLIK code must be exactly 6 characters
        MinLengthValidator blikCodeMinLengthValidator = new MinLengthValidator(6);
        MaxLengthValidator blikCodeMaxLengthValidator = new MaxLengthValidator(6);

        try {
            // The three checks share one try block, so the BLIK field shows only the message of
            // the first rule that fails.
            nonEmptyValidator.validate(getActivity(), mBlik.getText().toString());
            blikCodeMinLengthValidator.validate(getActivity(), mBlik.getText().toString());
            blikCodeMaxLengthValidator.validate(getActivity(), mBlik.getText().toString());
        } catch (ValidationException ex) {
            mBlik.setError(ex.getMessage());
            ret = false;
        }

        return ret;
    }
}
