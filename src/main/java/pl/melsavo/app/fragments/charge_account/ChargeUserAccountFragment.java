/*
 * Lets the user top up their account: it validates an amount and an email, shows the payment
 * providers as selectable options, and starts the payment flow that matches the choice. onStart
 * loads the providers and fills one of two lists. Normally that is a row of image buttons keyed by
 * payment id. When Constants.firstRun is set, it is a list of PayU methods plus a PayPal row,
 * keyed by a method string. The continue menu item runs isDataValid and then submitData, which may
 * first send the email to the server and then calls startSelectedPayment on the UI thread. BLIK
 * polls its session status every ten seconds, while the default transfer hands off to
 * TransferActivity and finishes in onActivityResult.
 */
package pl.melsavo.app.fragments.charge_account;

import validation.AmountValidator;
import validation.EmailValidator;
import validation.MaxLengthValidator;
import validation.MinLengthValidator;
import validation.NonEmptyValidator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.actions.BlikAliasLoader;
import app.actions.PayUMethodsLoader;

import app.support.LocaleUtils;
import app.support.PaymentOptions;

import request.UpdateAccountDataRequest;

import dialogs.DialogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.ValidationException;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.settings.AbstractUserDataWithRequestFragment;
import pl.melsavo.app.fragments.settings.PayPalFragment;
import pl.melsavo.app.fragments.settings.PayUPaymentFragment;
import pl.melsavo.app.fragments.settings.SofortPaymentFragment;
import pl.melsavo.app.model.pojo.PayUPaymentMethod;
import pl.melsavo.app.model.pojo.Payment;
import pl.melsavo.app.model.pojo.PaymentProvidersContainer;
import pl.melsavo.app.model.pojo.payment.PaymentTransaction;
import pl.melsavo.app.model.pojo.payment.PaymentTransactionStatus;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.SingleRequestTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.welrilin.p24lib.transfer.TransferActivity;
import pl.welrilin.p24lib.transfer.TransferResult;
import pl.welrilin.p24lib.transfer.direct.TransactionParams;

import app.callback.ListCallback;
import app.callback.PaymentMethodsCallback;
import app.callback.StringActionCallback;
import app.callback.PaymentProvidersCallback;

import app.payment.requests.CheckPaymentTransactionStatusRequest;
import app.payment.requests.NewPaymentSessionRequest;

import app.dialogs.AlertDialogs;
import app.dialogs.PaymentDialogs;

import transfer.DirectTransferParams;

public class ChargeUserAccountFragment extends AbstractUserDataWithRequestFragment
{
    /**
     * Static and shared by all instances; startPrzelewy24Transaction passes it to the transaction
     * builder through N(...).
     */
    private static String p24OkUrl = "https://app.example/portal/p24_ok.jsp";
    /**
     * The same code starts TransferActivity and identifies its result in onActivityResult, so both
     * places must keep using this field.
     */
    public static int transferRequestCode = 25;
    /**
     * Filled by isDataValid only when amount validation succeeds, so a failed validation keeps the
     * previous value. It is boxed, so the null guards in the start methods apply to it.
     */
    private Integer requestAmount = 0;
    /**
     * Selection in firstRun mode. It holds either paypalMehodString or a PayU method's getValue().
     * Any other value, including the initial empty string, sends startSelectedPayment to the PayU
     * fragment with that value as PAYMENT_OPTION.
     */
    private String selectedPaymentOptionDE = "";
    private String paypalMehodString = "PAY_PAL";
    /**
     * Session id of the BLIK transaction being polled. Every way polling ends, whether finished,
     * failed, error or timeout, sets it back to null.
     */
    private String paymentSessionId;
    /**
     * Set when a firstRun provider list contains PayU (id 3). The end of onStart then leaves the
     * visibility of the lists to the loadDePaymentMethods callbacks, which run after the methods
     * arrive.
     */
    private boolean payUAvailable = false;
    /**
     * -1 means nothing has been chosen yet, and onStart then treats the first provider as
     * selected. Otherwise it holds a payment id from 0 to 4, set by addImageOption or
     * selectPaymentOption.
     */
    private int selectedOption = -1;

    /**
     * Static, so it outlives this fragment instance within the process. Once a BLIK attempt fails,
     * errors or times out it stays true, and updateBlikVisibility stops hiding the code field even
     * when aliases exist.
     */
    private static boolean blikBypassed;
    /**
     * Trace: a new session resets blikAttempts to 0 and checks at once. Each pending result adds
     * one, and polling stops when the count reaches 13. That means at most 13 pending checks with
     * 12 ten-second waits between them, about two minutes.
     */
    private static int maxBlikAttempts = 12;
    private static int blikAttempts = 0;

    /**
     * One listener is shared by every image option. selectPaymentOption tells the options apart by
     * their view id, which addImageOption sets to the payment id.
     */
    private View.OnClickListener paymentListener = v -> selectPaymentOption(v);

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        super.setupActionBar(actionBar, toolbar, subBar);
        subBar.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        setupBackArrow(toolbar);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.charge_title);
    }

    @Override
    protected MenuItem.OnMenuItemClickListener getMenuItemClickListener() {
        return menuItem -> handleMenuItem(menuItem);
    }

    @Override
    protected String getMenuItemTitle() {
        return getString(R.string.button_continue);
    }

    @Override
    protected void initSubViews() {
        // The amount field is shown and the update container is hidden. In firstRun mode the id
        // number input is hidden here as well.
        mAmountText.setVisibility(View.VISIBLE);
        mUpdateUserdataContainer.setVisibility(View.GONE);
        if (Constants.firstRun) {
            mIdNumber.setVisibility(View.GONE);
            mIdNumberLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        super.onActivityResult(requestCode, responseCode, data);
        // Results with another request code, or that are not RESULT_OK, are left to super alone.
        if (requestCode == transferRequestCode && responseCode == Activity.RESULT_OK) {
            // The transfer result is read back from the returned intent. Only when its e() returns
            // true does the fragment set firstLaunch and close through dismissAndNotify.
            TransferResult result = (TransferResult) pl.welrilin.p24lib.c.a_2.U(data);
            if (result.e()) {
                MainApplicationFragment.firstLaunch = true;
                dismissAndNotify();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStart runs each time the fragment starts again. Without clearing both containers,
        // every return to this screen would add a second set of options.
        paymentOptions.removeAllViews();
        paymentOptionsDE.removeAllViews();

        PaymentDialogs.loadPaymentProviders(getActivity(), new PaymentProvidersCallback() {
            @Override
            public void onProviders(final PaymentProvidersContainer pc, final PayUPaymentMethod[] paymentMethods) {
                // Providers arrive asynchronously, and the fragment may be detached by then.
                // Building views without an activity would fail, so the callback gives up.
                if (getActivity() == null)
                    return;
                ArrayList<Payment> paymentList = new PaymentOptions(getActivity()).setProvidersContainer(pc).buildPayments(Constants.testMode);
                boolean selected = false;
                int iter = 0;
                for (Payment p : paymentList) {
                    iter++;
                    // Example with ids [0, 2, 4] and selectedOption -1: only the first item (id 0)
                    // is selected. addImageOption then sets selectedOption to 0, and the later
                    // items match neither test. If selectedOption was 2 from an earlier visit,
                    // only BLIK is selected.
                    selected = ((iter == 1 && selectedOption == -1) || (selectedOption == p.getId()));
                    if (p.getId() == 0) {
                        addImageOption(paymentOptions, p, R.drawable.przelewy_payment, selected, paymentList.size(), R.string.TTS_WELRILIN);
                    } else if (1 == p.getId()) {
                        addImageOption(paymentOptions, p, R.drawable.klarna_payment, selected, paymentList.size(), R.string.TTS_SOFORT);
                    } else if (2 == p.getId()) {
                        if (selected) {
                            // A preselected BLIK option never goes through selectPaymentOption, so
                            // its code field has to be shown here.
                            mBlikLayout.setVisibility(View.VISIBLE);
                            mBlik.setVisibility(View.VISIBLE);
                        }
                        addImageOption(paymentOptions, p, R.drawable.blik_payment, selected, paymentList.size(), R.string.blik_title);
                    } else if (3 == p.getId()) {
                        // In firstRun mode PayU gets no image button. Its individual methods are
                        // fetched instead and added to paymentOptionsDE as separate rows.
                        if (Constants.firstRun) {
                            loadDePaymentMethods();
                            payUAvailable = true;
                        } else {
                            addImageOption(paymentOptions, p, R.drawable.payu_payment, selected, paymentList.size(), R.string.TTS_PAYU);
                        }
                    }
                    // Payment ids are 0 Welrilin, 1 Sofort, 2 BLIK, 3 PayU and 4 PayPal. The
                    // same numbers are used as view ids and in the switch statements below.
                    if (4 == p.getId()) {
                        // In firstRun mode the selected flag is ignored for PayPal, because
                        // addPayPalOptionDE always marks its row as active and chosen.
                        if (Constants.firstRun)
                            addPayPalOptionDE(paymentOptionsDE, p, R.drawable.paypal_payment, R.string.TTS_PAYPAL);
                        else
                            addImageOption(paymentOptions, p, R.drawable.paypal_payment, selected, paymentList.size(), R.string.TTS_PAYPAL);
                    }
                }

                // When firstRun is set and PayU is available, neither branch runs.
                // loadDePaymentMethods switches the lists itself in onMethods or onError.
                if (!Constants.firstRun) {
                    paymentOptions.setVisibility(View.VISIBLE);
                    paymentOptionsDE.setVisibility(View.GONE);
                } else if (!payUAvailable){
                    paymentOptions.setVisibility(View.GONE);
                    paymentOptionsDEInfo.setVisibility(View.VISIBLE);
                    paymentOptionsDETitle.setVisibility(View.VISIBLE);
                    paymentOptionsDE.setVisibility(View.VISIBLE);
                } 
            }
        }, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The form keeps only the amount, email and BLIK inputs here, so the inherited name,
        // address and id fields are hidden.
        mIdNumber.setVisibility(View.GONE);
        mIdNumberLayout.setVisibility(View.GONE);

        mPostalCode.setVisibility(View.GONE);
        mPostalCodeLayout.setVisibility(View.GONE);

        mCity.setVisibility(View.GONE);
        mCityLayout.setVisibility(View.GONE);

        mAddress.setVisibility(View.GONE);
        mAddressLayout.setVisibility(View.GONE);

        mSurNameLayout.setVisibility(View.GONE);
        mNameLayout.setVisibility(View.GONE);
    }

    private void loadDePaymentMethods()
    {
        // Each method becomes an inflated row with a logo and the fixed label "kostenfrei". The
        // row is built with attachToRoot false and added once it is set up.
        PayUMethodsLoader.fetchPayUPaymentMethods(getActivity(), new PaymentMethodsCallback()
        {
            @Override
            public void onMethods(PayUPaymentMethod[] paymentMethods) 
            {
                // the method logos below are downloaded on background threads
                for (PayUPaymentMethod payUPaymentMethod: paymentMethods)
                {
                    LinearLayout mLayout = (LinearLayout) mInflater.inflate(R.layout.item_payment_methods_de, paymentOptionsDE, false);
                    ImageView mImage = mLayout.findViewById(R.id.payment_method_logo);
                    TextView  mText = mLayout.findViewById(R.id.payment_method_desc);
                    mText.setText("kostenfrei");

                    // The download runs off the UI thread, and the bitmap is posted back to the
                    // view. If the connection fails or the data cannot be decoded, loadedImage is
                    // null and the logo stays empty.
                    new Thread(() ->
                    {
                        Bitmap mPaymentMethodImage = null;
                        try
                        {
                            URL imageUrl = new URL(payUPaymentMethod.getImageUrl());
                            try (InputStream imageStream = imageUrl.openConnection().getInputStream())
                            {
                                mPaymentMethodImage = BitmapFactory.decodeStream(imageStream);
                            }
                        } catch (IOException e ) 
                        {
                            e.printStackTrace();
                        }

                        // mPaymentMethodImage is reassigned, so the lambda needs this final copy
                        // to capture it.
                        final Bitmap loadedImage = mPaymentMethodImage;
                        mImage.post(() -> mImage.setImageBitmap(loadedImage));
                    }).start();

                    // 30 dp is converted to pixels for the current screen density.
                    mImage.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mImage.getResources().getDisplayMetrics()));
                    
                    // A click stores the method value and resets every row's logo to inactive. It
                    // then highlights the clicked logo only if there is more than one row, so a
                    // single option stays plain.
                    mImage.setOnClickListener(mview ->
                    {
                        selectedPaymentOptionDE = payUPaymentMethod.getValue();

                        int count = paymentOptionsDE.getChildCount();
                        for (int i=0; i < count; i++) 
                        {
                            paymentOptionsDE.getChildAt(i).findViewById(R.id.payment_method_logo).setBackgroundResource(R.drawable.button_inactive);
                        }
                        if (paymentOptionsDE.getChildCount() > 1)
                            mview.setBackgroundResource(R.drawable.button_active);
                    });

                    mImage.setBackgroundResource(R.drawable.button_inactive);

                    paymentOptionsDE.addView(mLayout); 
                }

                // Once all rows exist, the email and BLIK fields are refreshed, the standard row
                // is hidden, and selectPayPalOptionDE runs. If a PayPal row is present, the first
                // row is clicked, which sets selectedPaymentOptionDE to the value of the first
                // PayU method.
                updateBlikVisibility();
                paymentOptions.setVisibility(View.GONE);
                paymentOptionsDEInfo.setVisibility(View.VISIBLE);
                paymentOptionsDETitle.setVisibility(View.VISIBLE);
                selectPayPalOptionDE();
                paymentOptionsDE.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onError(Exception e)
            {
                // On a fetch error, the DE list is shown with whatever rows it already has, for
                // example only the PayPal row.
                paymentOptions.setVisibility(View.GONE);
                paymentOptionsDEInfo.setVisibility(View.VISIBLE);
                paymentOptionsDETitle.setVisibility(View.VISIBLE);
                paymentOptionsDE.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void submitData()
    {
        // Every input is copied into the request fields, including hidden ones. The BLIK code is
        // read here, before startBlikPayment validates it.
        requestBlikCode = mBlik.getText().toString();
        requestFirstName = mName.getText().toString();
        requestLastName = mSurName.getText().toString();
        requestStreet = mAddress.getText().toString();
        requestCity = mCity.getText().toString();
        requestPostalCode = mPostalCode.getText().toString();
        requestIdNumber = mIdNumber.getText().toString();
        requestEmail = mEmail.getText().toString();

        // The email field is visible only when updateBlikVisibility found no email. In that case
        // the email is sent to the server first, and the payment starts only after an empty or
        // successful result, never after a failure.
        if (mEmailLayout.getVisibility() == View.VISIBLE) {
            UpdateAccountDataRequest updateRequest = new UpdateAccountDataRequest(requestEmail);

            RetryingRequestTask updateTask = new RetryingRequestTask(getActivity(), updateRequest);
            updateTask.setMessageRes(R.string.faud_updatign_data);
            updateTask.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onEmpty() {
                    startPaymentOnUiThread();
                }

                @Override
                public void onSuccess(Object o) {
                    startPaymentOnUiThread();
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
            updateTask.execute();
        } else {
            startPaymentOnUiThread();
        }
        
    }

    private void startPaymentOnUiThread()
    {
        // Task callbacks may run off the main thread, but opening fragments and touching views has
        // to happen on it. This relies on getActivity() still being non-null.
        getActivity().runOnUiThread(() -> startSelectedPayment());
    }
    
    private void startSelectedPayment()
    {
        if (!Constants.firstRun)
        {
            // selectedOption 0 and the initial -1 both reach the default branch, Welrilin.
            switch (selectedOption)
            {
                case 1:
                    SofortPaymentFragment sofortPaymentFragment = new SofortPaymentFragment();
                    Bundle argsSofort = new Bundle();
                    argsSofort.putString("USER_EMAIL", requestEmail);
                    argsSofort.putString("AMOUNT", String.valueOf(requestAmount));
                    sofortPaymentFragment.setArguments(argsSofort);
                    getCallback().onFragmentOpened(sofortPaymentFragment);
                    break;
                case 2:
                    startBlikPayment(requestEmail, requestAmount, requestBlikCode);
                    break;
                case 3:
                    // PayUMethodsCallback passes the fetched methods and the current amount to
                    // startPayUFlow, which opens a chooser. A failed fetch opens no chooser.
                    PayUMethodsLoader.fetchPayUPaymentMethods(getActivity(), new PayUMethodsCallback(this));
                    break;
                case 4:
                    PayPalFragment paypalFragment = new PayPalFragment();
                    Bundle argsPayPal = new Bundle();
                    argsPayPal.putString("AMOUNT", String.valueOf(requestAmount));
                    paypalFragment.setArguments(argsPayPal);
                    getCallback().onFragmentOpened(paypalFragment);
                    break;
                default:
                    startPrzelewy24Payment(requestEmail, requestAmount);
                    break;
            }
        } 
        else 
        {
            // In firstRun mode the choice is a string. An exact match with paypalMehodString opens
            // PayPal, and every other value, including empty, goes to PayU as the payment option.
            if (selectedPaymentOptionDE.equals(paypalMehodString))
            {
                PayPalFragment paypalFragment = new PayPalFragment();
                Bundle argsPayPal = new Bundle();
                argsPayPal.putString("AMOUNT", String.valueOf(requestAmount));
                paypalFragment.setArguments(argsPayPal);
                getCallback().onFragmentOpened(paypalFragment);
            } 
            else
            {
                PayUPaymentFragment payUPaymentFragment = new PayUPaymentFragment();
                Bundle argsPayU = new Bundle();
                argsPayU.putString("AMOUNT", String.valueOf(requestAmount));
                argsPayU.putString("PAYMENT_OPTION", selectedPaymentOptionDE);
                payUPaymentFragment.setArguments(argsPayU);
                getCallback().onFragmentOpened(payUPaymentFragment);
            }
        }
    }

    private void startPayUFlow(final PayUPaymentMethod[] paymentMethods, final Integer amount)
    {
        // The reference string that the chooser returns becomes PAYMENT_OPTION for the PayU
        // fragment, together with the amount captured when the fetch was started.
        PaymentDialogs.showPaymentMethodChooser(getActivity(), paymentMethods,false,new StringActionCallback()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onFinish(String reference)
            {
                PayUPaymentFragment payUPaymentFragment = new PayUPaymentFragment();
                Bundle argsPayU = new Bundle();
                argsPayU.putString("AMOUNT", String.valueOf(amount));
                argsPayU.putString("PAYMENT_OPTION", reference);
                payUPaymentFragment.setArguments(argsPayU);
                getCallback().onFragmentOpened(payUPaymentFragment);
            }
        });
    }

    private void selectPaymentOption(View v)
    {
        // Every option is first reset: backgrounds go inactive, the BLIK field is hidden and its
        // error cleared. The case for id 2 then shows the field again, so only BLIK leaves it
        // visible.
        int count = paymentOptions.getChildCount();
        for (int i=0; i < count; i++) {
            paymentOptions.getChildAt(i).setBackgroundResource(R.drawable.button_inactive);
        }

        mBlik.setVisibility(View.GONE);
        mBlikLayout.setVisibility(View.GONE);
        mBlik.setError(null);

        // Highlighting follows the same rule as addImageOption: with a single option nothing is
        // marked active.
        if (paymentOptions.getChildCount() > 1)
            v.setBackgroundResource(R.drawable.button_active);
        // The view id is the payment id that addImageOption assigned. An unknown id leaves
        // selectedOption unchanged.
        switch (v.getId()) {
            case 0:
                selectedOption = 0;
                break;
            case 1:
                selectedOption = 1;
                break;
            case 2:
                mBlikLayout.setVisibility(View.VISIBLE);
                mBlik.setVisibility(View.VISIBLE);
                selectedOption = 2;
                break;
            case 3:
                selectedOption = 3;
                break;
            case 4:
                selectedOption = 4;
                break;
            default:
                break;
        }
    }

    private void selectPaymentOptionDE(View v)
    {
        // Only the PayPal DE row uses this listener, so the choice it records is always PayPal.
        selectedPaymentOptionDE = paypalMehodString;

        int count = paymentOptionsDE.getChildCount();
        for (int i=0; i < count; i++) {
            paymentOptionsDE.getChildAt(i).findViewById(R.id.payment_method_logo).setBackgroundResource(R.drawable.button_inactive);
        }
        if (paymentOptionsDE.getChildCount() > 1) {
            v.setBackgroundResource(R.drawable.button_active);
        }
    }

    private boolean handleMenuItem(MenuItem menuItem) {
        // Submission happens only after both validators pass. Returning false reports the menu
        // click as not consumed.
        if (isDataValid()) {
            submitData();
        }
        return false;
    }

    @Override
    protected boolean isDataValid() {
        // Both checks always run, so a bad amount and a bad email are flagged in the same pass
        // instead of one after another.
        boolean isValid = true;
        AmountValidator amountValidator = new AmountValidator();
        try {
            requestAmount = amountValidator.validateAmount(getActivity(), mAmountText);
        } catch (ValidationException e) {
            isValid = false;
            mAmountText.setError(e.getMessage());
        }
        EmailValidator emailValidator = new EmailValidator();
        try {
            emailValidator.validate(getActivity(), mEmail.getText().toString());
        } catch (ValidationException e) {
            isValid = false;
            mEmail.setError(e.getMessage());
        }
        return isValid;
    }

    private void startPrzelewy24Payment(final String email, final Integer amount) {
        startPrzelewy24Transaction(email, amount);
    }

    private void startPrzelewy24Transaction(final String email, final Integer amount) {
        // A null input or an amount below 100 returns without any message or request.
        if(amount == null || email == null || amount < 100) return;
        NewPaymentSessionRequest request = new NewPaymentSessionRequest(amount, email,false);
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.msg_przelewy_connecting);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onSuccess(Object o) {
                // The server's transaction supplies the merchant id, crc and session id for the
                // builder. A merchant id that is not numeric makes Integer.parseInt throw inside
                // this callback.
                PaymentTransaction paymentTransaction = (PaymentTransaction) o;

                String countryId = emptyIfNull(requestCountry);
                String city = mCity.getText().toString();
                String addres = mPostalCode.getText().toString();
                String name = mSurName.getText().toString();
                DirectTransferParams p24Params = DirectTransferParams.create(
                        new TransactionParams.Builder().J(Integer.parseInt(paymentTransaction.getMerchantId())).F(paymentTransaction.getCrc()).M(30).L(paymentTransaction.getSessionId()).B(amount).G("PLN").I(LocaleUtils.getLanguage()).H(email).E(countryId).D(3).N(p24OkUrl).C()
                );
                // The transfer activity reports back through onActivityResult under
                // transferRequestCode.
                Intent intent = TransferActivity.d0(getContext(), p24Params);
                startActivityForResult(intent, transferRequestCode);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
        task.execute();
    }

    private void startBlikPayment(final String email, final Integer amount, final String blikCode)  {
        // Same guard as the transfer: a null input or an amount below 100 ends silently.
        if(amount == null || email == null || amount < 100) return;
        // The code is checked only while the BLIK field is shown. Min and max length 6 require
        // exactly six characters, so "12345" fails with an error on the field. When aliases have
        // hidden the field, the code is sent unchecked and may be empty.
        if (mBlikLayout.getVisibility() != View.GONE) {
            NonEmptyValidator nonEmptyValidator = new NonEmptyValidator();
            MinLengthValidator minLengthValidator = new MinLengthValidator(6);
            MaxLengthValidator maxLengthValidator = new MaxLengthValidator(6);
            try {
                nonEmptyValidator.validate(getActivity(), mBlik.getText().toString());
                minLengthValidator.validate(getActivity(), mBlik.getText().toString());
                maxLengthValidator.validate(getActivity(), mBlik.getText().toString());
            } catch (ValidationException e) {
                mBlik.setError(e.getMessage());
                return;
            }
        }

        NewPaymentSessionRequest newPaymentSessionRequest = new NewPaymentSessionRequest(blikCode, email, amount);
        RetryingRequestTask retryingRequestTask = new RetryingRequestTask(getActivity(), newPaymentSessionRequest);
        retryingRequestTask.setMessageRes(R.string.msg_user_settings_payment_wait);
        retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onSuccess(Object o) {
                PaymentTransaction paymentTransaction = (PaymentTransaction) o;
                // The session id is stored for the status requests. A progress dialog that cannot
                // be cancelled covers the polling. The attempt count is reset so each new session
                // gets the full limit, and the first check runs at once.
                paymentSessionId = paymentTransaction.getSessionId();
                mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.msg_blik_connecting), true, false);
                blikAttempts = 0;
                runBlikStatusCheck();
            }

            @Override
            public void onFailure(Exception e) {
                // Setting blikBypassed means later calls to updateBlikVisibility keep the code
                // field visible even if aliases exist.
                mBlikLayout.setVisibility(View.VISIBLE);
                blikBypassed = true;
            }
        });
        retryingRequestTask.execute();
    }

    private void runBlikStatusCheck()
    {
        CheckPaymentTransactionStatusRequest request = new CheckPaymentTransactionStatusRequest(paymentSessionId);
        // Each check is a single request. Retries come only from handleStatus scheduling a new
        // runBlikStatusCheck.
        SingleRequestTask task = new SingleRequestTask(getActivity(), request);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onSuccess(Object o) {
                PaymentTransactionStatus status = (PaymentTransactionStatus) o;

                // Once the activity is gone, this result is dropped and no further check is
                // scheduled.
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(() -> handleStatus(status));
            }

            @Override
            public void onFailure(Exception exception) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> handleError(exception));
            }

            private void handleError(Exception exception)
            {
                // A failed status request ends polling: the session is cleared, the dialog
                // dismissed, the code field shown and a wrong-codeword message displayed.
                if (exception != null)
                {
                    DialogUtils.showErrorDialog(getActivity(), exception.getMessage());
                }

                paymentSessionId = null;
                mProgressDialog.dismiss();
                mBlikLayout.setVisibility(View.VISIBLE);
                AlertDialogs.showMessageResOkDialog(getContext(), R.string.msg_wrong_codeword);
            }

            private void retryBlikStatus()
            {
                runBlikStatusCheck();
            }

            private void handleStatus(PaymentTransactionStatus status)
            {
                // FINISHED ends in success and ERROR or NOT_FOUND in failure. Any other status
                // counts as still pending and goes on to the attempt counter.
                if ("FINISHED".equals(status.getStatus())) 
                {
                    paymentSessionId = null;
                    mProgressDialog.dismiss();
                    MainApplicationFragment.firstLaunch = true;
                    mBlik.setText("");
                    dismissAndNotify();
                    return;
                }
                else if ("ERROR".equals(status.getStatus()) || "NOT_FOUND".equals(status.getStatus())) 
                {
                    paymentSessionId = null;
                    blikBypassed = true;
                    mProgressDialog.dismiss();
                    DialogUtils.showErrorDialog(getActivity(), getString(R.string.PAYMENT_EXCEPTION));
                    mBlikLayout.setVisibility(View.VISIBLE);
                    // An empty code field gets the general BLIK error message, and a typed code
                    // gets the message variant that mentions the code.
                    if(mBlik.getText().toString().isEmpty()) 
                    {
                        AlertDialogs.showMessageResOkDialog(getContext(), R.string.msg_blik_error);
                    } else 
                    {
                        AlertDialogs.showMessageResOkDialog(getContext(), R.string.msg_blik_error_with_code);
                    }
                    mBlik.setText("");
                    return;
                }

                // still pending: poll again every 10 seconds until the attempt limit is exceeded
                blikAttempts++;
                // Example: after the 12th pending result blikAttempts is 12, which is not above
                // 12, so the check repeats. After the 13th it is 13, so polling ends as a failure
                // with the same messages as an error status.
                if (maxBlikAttempts < blikAttempts)
                {
                    paymentSessionId = null;
                    blikBypassed = true;
                    mProgressDialog.dismiss();
                    mBlikLayout.setVisibility(View.VISIBLE);
                    if(mBlik.getText().toString().isEmpty()) 
                    {
                        AlertDialogs.showMessageResOkDialog(getContext(), R.string.msg_blik_error);
                    } else
                    {
                        AlertDialogs.showMessageResOkDialog(getContext(), R.string.msg_blik_error_with_code);
                    }
                    mBlik.setText("");
                }
                else
                {
                    // handleStatus runs through runOnUiThread, so this Handler is bound to the
                    // main looper and the retry runs there ten seconds later.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> retryBlikStatus(), TimeUnit.SECONDS.toMillis(10));
                }
            }
        });
        task.execute();
    }

    private void updateBlikVisibility()
    {
        // A known email hides its field, which also makes submitData skip the email update
        // request.
        if (mEmail != null && mEmail.getText().toString().length() > 0)
        {
            mEmailLayout.setVisibility(View.GONE);
        }
        BlikAliasLoader.loadBlikAliases(getContext(), new ListCallback()
        {
            @Override
            public void onList(List ilist)
            {
                // When the user has BLIK aliases and no earlier failure set blikBypassed, the code
                // field is hidden. startBlikPayment then skips code validation.
                if (ilist.size() > 0 && !blikBypassed)
                    mBlikLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e)
            {

            }

        }, 0L);
    }

    /**
     * Builds one image button. The payment id serves as both tag and view id, and weight 1 shares
     * the row width equally. A selected option is highlighted only when options is above 1, but it
     * always sets selectedOption.
     */
    private void addImageOption(LinearLayout parent, Payment p, int resource, boolean isSelected, int options, int description)
    {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resource);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(paymentListener);
        imageView.setBackgroundResource(R.drawable.button_inactive);
        imageView.setTag(p.getId());
        imageView.setId(p.getId());
        imageView.setContentDescription(getString(description));
        if (isSelected) {
            if (options > 1)
                imageView.setBackgroundResource(R.drawable.button_active);
            selectedOption = p.getId();
        }
        parent.addView(imageView);

        // This runs once for every added option, so each option triggers its own BLIK alias load.
        updateBlikVisibility();
    }

    private void addPayPalOptionDE(LinearLayout parent, Payment p, int resource, int description) 
    {
        LinearLayout mLayout = (LinearLayout) mInflater.inflate(R.layout.item_payment_methods_de, paymentOptionsDE, false);
        ImageView mImage = mLayout.findViewById(R.id.payment_method_logo);
        TextView  mText = mLayout.findViewById(R.id.payment_method_desc);
        mText.setText("kostenfrei");
        mImage.setImageResource(resource);
        mImage.setContentDescription(getString(description));
        // 22 dp is converted to pixels, a smaller minimum height than the 30 dp used for PayU
        // logos.
        mImage.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, mImage.getResources().getDisplayMetrics()));

        mImage.setOnClickListener(v -> selectPaymentOptionDE(v));
        // The PayPal DE entry starts highlighted and selected. The "PAYPAL" tag is what
        // selectPayPalOptionDE searches for.
        mImage.setBackgroundResource(R.drawable.button_active);
        selectedPaymentOptionDE = paypalMehodString;
        // The tag is set on the row layout, not on the logo, because selectPayPalOptionDE compares
        // the tags of direct children of paymentOptionsDE.
        mLayout.setTag("PAYPAL");

        parent.addView(mLayout);

        updateBlikVisibility();
    }

    private class PayUMethodsCallback implements PaymentMethodsCallback
    { 
        /**
         * Holds the fragment explicitly, next to the implicit outer reference.
         * startSelectedPayment passes this, so both point to the same instance.
         */
        private final ChargeUserAccountFragment fragment;

        private PayUMethodsCallback(ChargeUserAccountFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onMethods(PayUPaymentMethod[] paymentMethods)
        {
            // The amount is read when the methods arrive, not when the fetch started.
            ChargeUserAccountFragment.this.startPayUFlow(paymentMethods, fragment.requestAmount);
        }

        @Override
        public void onError(Exception e)
        {

        }
    }

    // moves the PayPal entry to the end of the list and selects the first entry
    private void selectPayPalOptionDE() 
    {
        // Outside firstRun mode the DE list is not used, so nothing is moved or clicked.
        if (Constants.firstRun) {
            View mLayoutPayPal = null;
            for (int i = 0; i< paymentOptionsDE.getChildCount(); i++) {
                View child = paymentOptionsDE.getChildAt(i);
                if (child.getTag() != null && child.getTag().equals("PAYPAL")) {
                    mLayoutPayPal = child;
                    break;
                }
            }

            // Without a PayPal row nothing is clicked, and selectedPaymentOptionDE keeps its
            // current value.
            if (mLayoutPayPal == null)
                return;

            // Removing and adding the same view moves it to the last position without rebuilding
            // it.
            paymentOptionsDE.removeView(mLayoutPayPal);
            paymentOptionsDE.addView(mLayoutPayPal);

            // If PayPal is the only row, it is now also the first row, and its own listener runs,
            // selecting PayPal.
            LinearLayout mChild = (LinearLayout) paymentOptionsDE.getChildAt(0);
            mChild.getChildAt(0).callOnClick();
        }
    }
}
