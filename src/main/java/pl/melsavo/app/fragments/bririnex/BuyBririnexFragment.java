/*
 * Shows a purchase form for one ticket type, keeps the total price current as the user edits it,
 * and runs the order through BririnexTicketManager. onCreateView binds the views, reads the ticket
 * type from the arguments and fills the form, and edits to the three number fields recompute the
 * price through the TextWatcher callbacks. The buy button and the buy menu item both call
 * startPurchase, which disables both controls. onPurchaseConfirmed validates the fields and places
 * the order, with newBririnexTicketAssistant receiving the results: an order response starts
 * fetching the ticket, a ready ticket opens the summary, and an error re-enables buying. A Handler
 * swaps the first, non-cancellable progress dialog for a cancellable one after 10 seconds, and
 * dialogCancelAction tears the purchase down when the user confirms a cancel.
 */
package pl.melsavo.app.fragments.bririnex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import ca.BririnexTicketManager;

import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus;
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus;
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService;

import app.actions.SecurePaymentAuth;
import app.callback.TaskCallback;
import app.support.MoneyFormat;
import sync.ElapsedTimeCalculator;

import java.util.concurrent.TimeUnit;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.BlikException;
import pl.melsavo.app.exceptions.ParkingBeginException;
import pl.melsavo.app.exceptions.TariffOutdatedException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.bririnex.Bririnex;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.task.DialogTask;
import pl.melsavo.app.task.ServerInfoUpdateTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

import y8.BririnexTicketListener;

public class BuyBririnexFragment extends MelsavoBaseFragment implements TextWatcher
{
    /**
     * Assigned in onCreateOptionsMenu. It is used without a null check in startPurchase, onError
     * and dialogCancelAction, so those paths need the options menu to exist already.
     */
    private MenuItem mMenuItemByuTicket = null;

    // UI
    private EditText mBririnexPerson;
    private TextView mBririnexPersonLabel;
    private RelativeLayout mBririnexHalfPersonBox;
    private EditText mBririnexHalfPerson;
    private TextView mBririnexHalfPersonLabel;
    private TextView mBririnexPrice;
    private TextView mTicketServicePayment;
    private EditText mBririnexDay;
    private Button mTicketBuyButton;
    private RelativeLayout mTicketServicePaymentRelativeLayout;
    private TextView mBririnexAdditionalInfo;

    /**
     * Stops onPurchaseConfirmed from placing a second order while one is running. startPurchase
     * clears it, and so do the failure branches inside onPurchaseConfirmed.
     */
    private boolean isBuyTicket = false;
    private Bririnex mBririnex;
    /**
     * Zero means no start time has been taken yet. The first call to getElapsedTime stores the
     * time, and later calls measure from that stored value.
     */
    private long startFetchResponseByOrderTime = 0;

    /**
     * Guard so that a nested updatePrice call returns at once while a pass is parsing the fields.
     */
    private boolean noUpdatePrice = false;

    /**
     * Set by createTicket from the order response, and cleared when a cancel is confirmed.
     */
    private String ticketOrderNumber;
    private BririnexTicket mBririnexTicketActive;
    private MelsavoSubBar mSubBar;
    //for cancel operation to server
    private DialogTask mobileOperationCancelled;
    /**
     * Holds the delayed runnableCancelMobileOperation. The callback is removed on ticket ready, on
     * error, on cancel, on invalid input and in onDestroyView, so a finished purchase never
     * reopens a dialog.
     */
    private Handler handlerCancelMobileOperation = new Handler();
    private Runnable runnableCancelMobileOperation = () -> onCancelTimeout();
    private AlertDialog mCancelDialog;
    /**
     * Handed to the manager together with each order and fetch. onTask stores the running
     * DialogTask so that onStart can cancel it, and onCancelConfirmed calls onStart directly.
     */
    private TaskCallback dialogCancelAction = new TaskCallback() {
        @Override
        public void onStart()
        {
            ticketOrderNumber = null;
            if(mobileOperationCancelled !=null) {
                // A cancelled task also makes showProgressDialog return early, so a late timeout
                // or onKeepWaiting cannot reopen the wait dialog.
                mobileOperationCancelled.cancel(true);
            }
            if(mProgressDialog!=null) {
                mProgressDialog.dismiss();
            }
            if(mCancelDialog!=null) {
                mCancelDialog.dismiss();
            }

            // Without this, the pending timeout would still fire and show a cancellable progress
            // dialog after the purchase was abandoned.
            if (handlerCancelMobileOperation != null) {
                handlerCancelMobileOperation.removeCallbacks(runnableCancelMobileOperation);
            }

            // Both buy controls come back so the user can start a new purchase.
            mMenuItemByuTicket.setEnabled(true);
            mTicketBuyButton.setEnabled(true);

        }
        @Override
        public void onTask(DialogTask operation) {
            mobileOperationCancelled = operation;
        }
    };

    public BuyBririnexFragment()
    {
    }

    /**
     * Receives every outcome of orderTicket and fetchTicketByOrder. Each terminal callback removes
     * the pending timeout and dismisses both dialogs before acting.
     */
    BririnexTicketListener newBririnexTicketAssistant = new BririnexTicketListener() {
        @Override
        public void onTicketReady(BririnexTicket ticket)
        {
            //cancel dialog & set state
            if (handlerCancelMobileOperation != null) {
                handlerCancelMobileOperation.removeCallbacks(runnableCancelMobileOperation);
            }
            if(mCancelDialog!=null) {
                mCancelDialog.dismiss();
            }
            if(mProgressDialog!=null) {
                mProgressDialog.dismiss();
            }
            // Stored so that showTicketSummary can pass it to the summary fragment.
            mBririnexTicketActive = ticket;
            // show ticket
            showTicketSummary();
        }

        @Override
        public void onOrderResponse(BuyTicketOrderResponse buyTicketOrderResponse)
        {
            // The order is placed, but the ticket still has to be fetched by its order number.
            createTicket(buyTicketOrderResponse);
        }

        @Override
        public void onError(final Exception excepcion)
        {
            if (handlerCancelMobileOperation != null) {
                handlerCancelMobileOperation.removeCallbacks(runnableCancelMobileOperation);
            }
            if(mCancelDialog!=null) {
                mCancelDialog.dismiss();
            }
            if(mProgressDialog!=null) {
                mProgressDialog.dismiss();
            }

            mMenuItemByuTicket.setEnabled(true);
            mTicketBuyButton.setEnabled(true);

            // For these two exceptions the server information is refreshed. A BlikException and
            // any other exception only get the UI reset done above.
            if (excepcion instanceof TariffOutdatedException || excepcion instanceof ParkingBeginException)
            {
                new ServerInfoUpdateTask(getActivity()).execute();
            }
            else if (excepcion instanceof BlikException)
            {
                // blik payment error nothing to do
            }
        }
    };

    /**
     * Computes the total in cents as person × day × price plus halfPerson × day × halfPrice and
     * shows it formatted. For example, person 2, day 3, price 450, halfPerson 1 and halfPrice 225
     * give 2700 + 675 = 3375.
     */
    private void updatePrice()
    {
        // flag for recursive call
        if (noUpdatePrice)
        {
            return;
        }
        noUpdatePrice = true;

        int person = 1;
        int day = 1;
        int halfPerson = 0;

        try
        {
            // The fields are parsed in the order day, person, halfPerson, so an empty field keeps
            // the defaults for itself and for every field after it. For example, day "2", person
            // empty and halfPerson "3" leave person 1 and halfPerson 0, which prices 1 × 2 ×
            // price.
            day = (Integer.parseInt(mBririnexDay.getText().toString()));

            // A day count over the limit turns red and returns before any price is set, so the
            // total shown from the last valid input stays on screen.
            if(day > mBririnex.getMaxDays())
            {
                mBririnexDay.setTextColor(Color.RED);
                noUpdatePrice = false;
                return;
            }
            else if(day < 1)
            {
                // Zero or a negative number is priced as one day. The field keeps its text and its
                // current color.
                day = 1;
            }
            else
            {
                mBririnexDay.setTextColor(Color.BLACK);
            }
            person = (Integer.parseInt(mBririnexPerson.getText().toString()));
            halfPerson = (Integer.parseInt(mBririnexHalfPerson.getText().toString()));
        }
        catch (NumberFormatException e)
        {
            // input field is empty
        }
        // Cleared on the normal path and in the over-limit branch, so the next edit is priced
        // again.
        noUpdatePrice = false;

        // price calculation
        Long personPrice = Long.valueOf(person * day * mBririnex.getPrice());
        // a missing half price counts as zero
        long halfPrice = mBririnex.getHalfPrice() == null ? 0L : mBririnex.getHalfPrice();
        // When the half price is missing, halfPrice is 0, so any half-price count adds nothing to
        // the total.
        Long halfPersonPrice = Long.valueOf(halfPerson * day * halfPrice);

        mBririnexPrice.setText(MoneyFormat.formatCents(personPrice + halfPersonPrice));
    }

    /**
     * Called from onOrderResponse. When getElapsedTime returns a negative value, the failure is
     * routed through the listener's onError, which restores the buy controls.
     */
    private void createTicket(BuyTicketOrderResponse response) {

        //task to fetch ticket by order
        long timeout = getElapsedTime();
        if (timeout < 0) {
            //timeout do not create
            newBririnexTicketAssistant.onError(new UnknownException(getString(R.string.unknown_parking_ticket_excepcion)));
            return;
        }

        //start task to fetch ticket after order response
        ticketOrderNumber = response.getOrderNumber();
        // The fetch reports back through the same listener. onTicketReady ends the flow, and the
        // cancel callback can stop the fetch.
        BririnexTicketManager.fetchTicketByOrder(
                getActivity(),
                response,
                newBririnexTicketAssistant,
                dialogCancelAction,
                timeout);

    }

    /**
     * Leaves mBririnex null when there are no arguments or the key is absent. bindBririnex
     * dereferences it straight after this call.
     */
    private void loadBririnexArgument()
    {
        Bundle args = getArguments();

        if (null == args)
        {
            return;
        }

        //BRIRINEX
        if (args.containsKey("BRIRINEX"))
        {
            mBririnex = (Bririnex) args.getSerializable("BRIRINEX");
        }
    }


    /**
     * Stores the current time on the first call only and returns the value ElapsedTimeCalculator
     * reports for that stored start. createTicket uses the result as the fetch timeout.
     */
    private long getElapsedTime()
    {
        if (startFetchResponseByOrderTime == 0)
        {
            startFetchResponseByOrderTime = ElapsedTimeCalculator.now();
        }
        return ElapsedTimeCalculator.elapsedSince(startFetchResponseByOrderTime);
    }

    /**
     * Runs from bindBririnex and onResume. It shows the sub-bar with the ticket name, wires the
     * back arrow to the navigator, and hides the favourite, parking and buy menu groups when the
     * menu exists.
     */
    private void updateToolbar()
    {
        if (null != mSubBar)
        {

            mSubBar.setVisibility(View.VISIBLE);
            if (mBririnex != null)
            {
                mSubBar.setFragmentTitle(mBririnex.getName());
            }
            mSubBar.setFragmentTitleVisibility(View.VISIBLE);
        }
        //show logo
        getActivity().findViewById(R.id.app_bar_logo).setVisibility(View.VISIBLE);
        //back arrow
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            mToolbar.setNavigationOnClickListener(view -> onBackClick(view));
            setupBackArrow(mToolbar);
        }

        if (null != mMenu)
        {
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, false);
        }
    }

    /**
     * The "No" answer to the cancel question. Pressing the negative button already dismissed the
     * progress dialog, so a cancellable one with timeout 0 is shown again and nothing new is
     * scheduled.
     */
    private void onKeepWaiting(DialogInterface dialog, int arg1)
    {
        if (mProgressDialog != null && !isHidden() && !mProgressDialog.isShowing())
        {
            showProgressDialog(true, 0);
        }
        dialog.dismiss();
    }

    /**
     * The question dialog cannot be dismissed by tapping outside it, so the user must answer Yes
     * or No. It is kept in mCancelDialog so that the listener callbacks can close it if a result
     * arrives first.
     */
    private void showCancelConfirm(DialogInterface dialog, int arg1)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(R.string.button_no, (dialog1, arg11) -> onKeepWaiting(dialog1, arg11));
        builder.setPositiveButton(R.string.button_yes, (dialog1, arg11) -> onCancelConfirmed(dialog1, arg11));
        builder.setMessage(getString(R.string.msg_buying_ticket_cancel));
        builder.setCancelable(false);
        mCancelDialog = builder.create();
        mCancelDialog.show();
    }

    private void onCancelConfirmed(DialogInterface dialog, int arg1)
    {
        // Same teardown that the cancel callback performs: clear the order, cancel the task, close
        // the dialogs and re-enable buying.
        dialogCancelAction.onStart();
    }

    /**
     * Fired by the handler 10 seconds after the order starts.
     */
    private void onCancelTimeout()
    {
        //show modal dialog
        showProgressDialog(true, 0);
    }


    /**
     * Replaces this fragment with the summary screen and passes the active ticket in the
     * arguments.
     */
    private void showTicketSummary()
    {
        BririnexTicketSummaryFragment fragment = new BririnexTicketSummaryFragment();
        Bundle args = new Bundle();
        // active ticket
        args.putSerializable("ACTIVE_BRIRINEX_TICKET", mBririnexTicketActive);
        fragment.setArguments(args);

        getNavigator().replaceFragment(fragment);
        hideProgress();
    }


    /**
     * Any existing progress dialog is dismissed and a new one is built, so only one is ever held
     * in mProgressDialog.
     */
    private void showProgressDialog(boolean showCancel, long timeout)
    {

        if (mobileOperationCancelled != null && mobileOperationCancelled.isCancelled())
        {
            return;
        }
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getString(R.string.please_wait));
        mProgressDialog.setMessage(getString(R.string.ldt_fetchOrderTicketMessage));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        if (showCancel)
        {
            // Only this variant can be dismissed, and its Cancel button asks for confirmation
            // before anything is torn down.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(true);
            mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), (dialog, which) -> {
                // show confirm dialog
                showCancelConfirm(dialog, which);
            });
        }
        mProgressDialog.show();
        // onPurchaseConfirmed passes no cancel button and 10 seconds. If no result arrives by then,
        // onCancelTimeout replaces the dialog with a cancellable one. That one is posted with
        // timeout 0, so it does not schedule again.
        if (timeout > 0)
        {
            //show modal cancel dialog after timeout
            handlerCancelMobileOperation.postDelayed(runnableCancelMobileOperation, timeout);
        }
    }

    /**
     * Clearing isBuyTicket lets the next onPurchaseConfirmed place an order. The controls stay
     * disabled until a result arrives, the user cancels or the input is rejected.
     */
    @Override
    protected void startPurchase()
    {
        if (mProgressDialog != null && !mProgressDialog.isShowing())
        {
            mProgressDialog.show();
        }
        isBuyTicket = false;
        mTicketBuyButton.setEnabled(false);
        mMenuItemByuTicket.setEnabled(false);
        super.startPurchase();
    }

    /**
     * Only stores the bars. updateToolbar configures them later.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar)
    {
        mSubBar = subBar;
        mToolbar = toolbar;

    }

    /**
     * Shared by the person, half-person and day fields, so an edit to any of them recomputes the
     * total.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        updatePrice();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Fills the form from mBririnex. A fee above zero shows the fee row using the German or Polish
     * string, a null or zero half price hides the half-price box, and a day limit of 1 or less
     * locks the day field at "1" on a grey background.
     */
    protected void bindBririnex()
    {
        // Returns if the fragment is not attached. mBririnex must already be loaded, because
        // loadBririnexArgument leaves it null when the argument is missing.
        if (getContext() == null)
        {
            return;
        }
        if (mBririnex.getFee() > 0L)
        {
            // show ticket service payment layout
            int fee_info = Constants.IS_GERMAN_VERSION ? R.string.bririnex_tax_info_de : R.string.bririnex_tax_info_pl;
            mTicketServicePaymentRelativeLayout.setVisibility(View.VISIBLE);
            mTicketServicePayment.setText(getString(fee_info, MoneyFormat.formatCents(mBririnex.getFee())));

        }
        if (mBririnex.getHalfPrice() == null || mBririnex.getHalfPrice() == 0)
        {
            // if there is only one price hide box
            mBririnexHalfPersonBox.setVisibility(View.GONE);
        }
        if(mBririnex.getMaxDays() > 1)
        {
            mBririnexDay.setEnabled(true);
            mBririnexDay.setBackgroundColor(Color.WHITE);
        }
        else
        {
            mBririnexDay.setEnabled(false);
            mBririnexDay.setBackgroundColor(Color.LTGRAY);
            mBririnexDay.setText("1");
        }
        // An additional info text that is null or empty hides the info view.
        if(mBririnex.getAdditionalInfoText() != null && ! mBririnex.getAdditionalInfoText().isEmpty())
        {
            mBririnexAdditionalInfo.setText(mBririnex.getAdditionalInfoText());
            mBririnexAdditionalInfo.setVisibility(View.VISIBLE);
        }
        else
        {
            mBririnexAdditionalInfo.setVisibility(View.GONE);
        }
        mBririnexPersonLabel.setText(getString(R.string.bririnex_price_per_ticket,
            MoneyFormat.formatCents(mBririnex.getPrice())));
        mBririnexHalfPersonLabel.setText(getString(R.string.bririnex_price_per_ticket,
            MoneyFormat.formatCents(mBririnex.getHalfPrice())));
        // The watcher is already attached, so this setText also triggers updatePrice. The explicit
        // call below prices the form once more after the toolbar update.
        mBririnexDay.setText("1");
        hideProgress();
        updateToolbar();
        updatePrice();
    }

    /**
     * Reached after startPurchase. It opens the non-cancellable wait dialog with a 10-second
     * timeout before validating, so every failure path below has to undo that dialog and its
     * timer.
     */
    @Override
    protected void onPurchaseConfirmed()
    {
        if (isBuyTicket)
        {
            return;
        }

        isBuyTicket = true;


        // A new order starts without the previous, possibly cancelled, task.
        mobileOperationCancelled = null;
        showProgressDialog(false, TimeUnit.SECONDS.toMillis(10));
        try
        {
            // An empty field throws NumberFormatException, which clears the in-progress flag,
            // closes the dialog and re-enables buying.
            int person = (Integer.valueOf(mBririnexPerson.getText().toString()));
            int halfPerson = (Integer.valueOf(mBririnexHalfPerson.getText().toString()));
            int day = (Integer.valueOf(mBririnexDay.getText().toString()));

            // Same limit check as in updatePrice. Here it also rolls back the progress dialog, the
            // timer and the disabled controls.
            if(day > mBririnex.getMaxDays())
            {
                mBririnexDay.setTextColor(Color.RED);
                isBuyTicket = false;
                handlerCancelMobileOperation.removeCallbacks(runnableCancelMobileOperation);
                mProgressDialog.dismiss();
                mMenuItemByuTicket.setEnabled(true);
                mTicketBuyButton.setEnabled(true);
                return;
            }
            else
            {
                mBririnexDay.setTextColor(Color.BLACK);
            }

            // Cleared before each new order is placed.
            SecurePaymentAuth.paymentStarted = false;
            // The results arrive on newBririnexTicketAssistant. dialogCancelAction receives the
            // running task so that it can be cancelled.
            BririnexTicketManager.orderTicket(getActivity(), mBririnex.getId(), person, halfPerson, day, newBririnexTicketAssistant, dialogCancelAction);
        }
        catch (NumberFormatException e)
        {
            isBuyTicket = false;
            handlerCancelMobileOperation.removeCallbacks(runnableCancelMobileOperation);
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }
            mMenuItemByuTicket.setEnabled(true);
            mTicketBuyButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 501, any web payment status other than SUCCESS is reported to the
        // manager's CVV validator as CANCEL_PAYMENT.
        if(requestCode == 501)
        {
            // Payment has been finished. Check Status.
            if (WebPaymentService.extractPaymentResult(data).getWebPaymentStatus() != WebPaymentStatus.SUCCESS)
            {
                // Payment has been cancelled.
                BririnexTicketManager.getCvvValidator().onValidationCompleted(CvvPaymentStatus.CANCEL_PAYMENT);
            }
        }
    }

    /**
     * Stores the buy item, relabels it for this ticket type and routes its clicks to
     * startPurchase. The other callbacks depend on this field being set here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_buy_ticket, false);
        mMenuItemByuTicket = menu.findItem(R.id.buy_ticket);
        mMenuItemByuTicket.setEnabled(true);
        mMenuItemByuTicket.setTitle(R.string.bririnex_start_ticket);
        menu.findItem(R.id.buy_ticket).setOnMenuItemClickListener(item -> onBuyMenuClick(item));
    }

    /**
     * Attaches the watchers before bindBririnex runs, so the initial setText calls already price
     * the form. showProgress is undone by the hideProgress call in bindBririnex.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        showProgress();

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_bririnex_buy, container, false);

        mBririnexPerson = (EditText) mRootView.findViewById(R.id.bririnex_person);
        mBririnexPerson.addTextChangedListener(this);
        mBririnexPersonLabel = (TextView) mRootView.findViewById(R.id.bririnex_person_label);

        mBririnexHalfPersonBox = (RelativeLayout) mRootView.findViewById(R.id.bririnex_halfperson_box);
        mBririnexHalfPerson = (EditText) mRootView.findViewById(R.id.bririnex_halfperson);
        mBririnexHalfPerson.addTextChangedListener(this);
        mBririnexHalfPersonLabel = (TextView) mRootView.findViewById(R.id.bririnex_halfperson_label);

        mBririnexDay = (EditText) mRootView.findViewById(R.id.bririnex_day);
        mBririnexDay.addTextChangedListener(this);

        mBririnexPrice = (TextView) mRootView.findViewById(R.id.tickets_price);
        mTicketServicePaymentRelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.bririnex_ticket_payment_service);
        mTicketServicePayment = (TextView) mRootView.findViewById(R.id.ticket_payment_service_price);
        mTicketBuyButton = (Button) mRootView.findViewById(R.id.buy_ticket_button);
        mTicketBuyButton.setOnClickListener(view -> onBuyButtonClick(view));

        mBririnexAdditionalInfo = (TextView) mRootView.findViewById(R.id.bririnex_additional_info);

        // The argument must be loaded before bindBririnex reads mBririnex.
        loadBririnexArgument();

        bindBririnex();

        return mRootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateToolbar();
    }

    /**
     * Removes the pending timeout, which would otherwise try to show a dialog after the view is
     * gone.
     */
    @Override
    public void onDestroyView()
    {
        handlerCancelMobileOperation.removeCallbacks(runnableCancelMobileOperation);
        super.onDestroyView();
    }

    private void onBackClick(View v)
    {
        getNavigator().goBack();
    }

    /**
     * Returns true to mark the menu click as handled.
     */
    private boolean onBuyMenuClick(MenuItem item)
    {
        startPurchase();
        return true;
    }

    private void onBuyButtonClick(View view)
    {
        startPurchase();
    }
}
