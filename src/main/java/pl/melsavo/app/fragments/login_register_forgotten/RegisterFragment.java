/*
 * Runs a one-page account sign-up screen. It inflates a form into a view flipper and fetches a
 * captcha image from the server as soon as the view is created. It checks the typed fields with a
 * chain of validators and sends a registration request through an asynchronous task. The static
 * flag Constants.firstRun picks one of two flows: one shows and validates a mobile number, sends a
 * step-two request and stores the new user locally from the returned token; the other sends a
 * by-mail request and shows an activation dialog. The captcha object fetched by loadCaptcha is
 * shared state that createAccount later reads, and every outcome leaves the fragment through the
 * host callback set in onAttach.
 */
package pl.melsavo.app.fragments.login_register_forgotten;

import validation.EmailValidator;
import validation.MaxLengthValidator;
import validation.MinLengthValidator;
import validation.NonEmptyValidator;
import validation.PhoneNumberValidator;
import validation.Validator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.AlertDialogs;
import app.persistence.UserSession;
import app.support.ImageHelper;
import app.support.SpeechTextUtils;

import dialogs.DialogUtils;

import request.RegisterByMailRequest;
import request.RegisterRequest;
import request.RegisterStepTwoRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.InvalidCaptchCodeException;
import pl.melsavo.app.exceptions.ValidationException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.CaptchaCode;
import pl.melsavo.app.model.pojo.InitToken;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.ViewRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

public class RegisterFragment extends MelsavoBaseFragment
{
    /**
     * Set only by a successful captcha request in loadCaptcha and replaced on each reload;
     * createAccount reads its id, so it must be non-null before a registration request is built.
     */
    private CaptchaCode mCaptchaCode;
    /**
     * Holds the inflated registration form as its first child, which loadCaptcha looks up by index
     * 0.
     */
    private ViewFlipper viewFlipper;

    /**
     * Together with mAcceptRlzCheckbox3 this gates the finish button, which is enabled only while
     * both are checked.
     */
    private AppCompatCheckBox mAcceptRlzCheckbox2;

    private AppCompatCheckBox mAcceptRlzCheckbox3;

    /**
     * Cast from the host activity in onAttach and cleared in onDetach; the back arrow, dialog
     * results, failures and the successful step-two registration all report through its
     * showMessage.
     */
    MelsavoBaseFragment.FragmentCallback mCallback;

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar melsavoSubBar) {
        toolbar.setTitle(R.string.lo_register_header);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        // Back navigation only sends an empty message to the host, the same signal used by
        // onDialogResult and several failure paths.
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        setupBackArrow(mToolbar);
    }

    @Override
    public void onDialogResult(int resultCode)
    {
        // Every dialog result is handled the same way, whatever resultCode holds.
        mCallback.showMessage("");
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        try {
            // The cast fails for a host that does not implement the callback; it is rethrown with
            // a message naming the activity, so the cause shows at attach time.
            this.mCallback = (MelsavoBaseFragment.FragmentCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement fragmentController interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_flipper, container, false);
        viewFlipper = mRootView.findViewById(R.id.view_flipper);
        // Needed so onPrepareOptionsMenu is called and can hide the favorite group.
        setHasOptionsMenu(true);
        addRegistrationForm(inflater);
        // The form must already be in the flipper, because the captcha callback finds its image
        // and code field inside the flipper's first child.
        loadCaptcha();
        return mRootView;
    }

    @Override
    public void onDetach()
    {
        // Dropped so the fragment keeps no reference to an activity it is no longer attached to.
        this.mCallback = null;
        super.onDetach();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // do not show menu icons for this fragment
        menu.setGroupVisible(R.id.group_favorite, false);
    }


    private void addRegistrationForm(LayoutInflater inflater)
    {
        // Inflated without attaching to the flipper; it is added at the end with match-parent
        // width and wrap-content height.
        View registrationForm = inflater.inflate(R.layout.fragment_registration_form, viewFlipper, false);

        ImageView captchaImage = (ImageView) registrationForm.findViewById(R.id.captcha_code_image);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // If reading the display metrics throws, the exception is swallowed and the values of the
        // freshly created DisplayMetrics are used as they are.
        try {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        } catch (Exception e) {}
        // Nice aspect ratio
        float width = displaymetrics.widthPixels * 0.5f;
        // The image is half the screen width, and its height is a fixed fraction of that width;
        // for a 1080-pixel-wide screen, width is 540 and height is 540 × 0.315165877 ≈ 170.19,
        // which the int casts below truncate to 170.
        double height = width * 0.315165877;
        // The cast assumes the image's parent in the form layout is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) captchaImage.getLayoutParams();
        params.width = (int)width;
        params.height = (int)height;
        captchaImage.setLayoutParams(params);

        mAcceptRlzCheckbox2 = (AppCompatCheckBox) registrationForm.findViewById(R.id.accept_rlz2);
        mAcceptRlzCheckbox3 = (AppCompatCheckBox) registrationForm.findViewById(R.id.accept_rlz3);

        // In the firstRun flow the second rule text gets its own string and opens the privacy page
        // when tapped.
        if (Constants.firstRun) {
            TextView rulzzzText = (TextView) registrationForm.findViewById(R.id.rulzzz_text2);
            rulzzzText.setText(R.string.reg_acceptStatusDaten);
            rulzzzText.setOnClickListener(v -> onPrivacyClick(v));
        }

        bindFormFields(registrationForm);

        viewFlipper.addView(registrationForm, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Binds the form fields, validators, finish button and rule checkboxes.
     */
    private void bindFormFields(View view)
    {
        // The phone field is shown only in the firstRun flow; otherwise it is hidden and
        // submitRegistration skips its validation.
        final EditText mobilePhoneNumber = (EditText) view.findViewById(R.id.reg2_phoneNumberEditTextRegDe);
        if (Constants.firstRun) {
            mobilePhoneNumber.setVisibility(View.VISIBLE);
        } else {
            mobilePhoneNumber.setVisibility(View.GONE);
        }
        final EditText email = (EditText) view.findViewById(R.id.reg2_emailEditText);
        // When a speech text is available, it prefills the email field.
        String speechText = SpeechTextUtils.getSpeechText(getActivity());
        if (speechText != null) {
            email.setText(speechText);
        }
        final EditText password = (EditText) view.findViewById(R.id.reg2_passwordEditText);
        final EditText retypedPassword = (EditText) view.findViewById(R.id.reg2_retypePasswordEditText);
        final EditText oneTimeCode = (EditText) view.findViewById(R.id.reg2_oneTimeCodeEditText);

        TextView rulzzzText = (TextView) view.findViewById(R.id.rulzzz_text3);

        // The terms text and the document opened by onTermsClick both depend on firstRun.
        if (Constants.firstRun) {
            rulzzzText.setText(getResources().getText(R.string.reg_acceptStatus_de));
        } else {
            rulzzzText.setText(getResources().getText(R.string.reg_acceptStatus_pl));
        }
        rulzzzText.setOnClickListener(v -> onTermsClick(v));

        // One instance of each validator is shared by all fields; the length validators are built
        // with 32 and 8.
        final NonEmptyValidator nonEmptyValidator = new NonEmptyValidator();
        final EmailValidator emailValidator = new EmailValidator();
        final MaxLengthValidator maxLengthValidator = new MaxLengthValidator(32);
        final MinLengthValidator minLengthValidator = new MinLengthValidator(8);
        final PhoneNumberValidator phoneNumberValidator = new PhoneNumberValidator();

        // The phone list always starts with the non-empty check; the format check is appended only
        // when firstRun.
        final List<Validator> phoneNumberValidators = new ArrayList<>();
        phoneNumberValidators.add(nonEmptyValidator);
        if (Constants.firstRun) {
          phoneNumberValidators.add(phoneNumberValidator);
        }

        final Button finishButton = (Button) view.findViewById(R.id.reg2_finishButton);
        // The button starts at half opacity; its enabled flag is first changed by the checkbox
        // listeners below.
        finishButton.setAlpha(.5f);
        // The fields are captured rather than their text, so each click reads what is currently
        // typed.
        finishButton.setOnClickListener(v -> submitRegistration(mobilePhoneNumber, email, password, retypedPassword, oneTimeCode,
                phoneNumberValidators, nonEmptyValidator, emailValidator, maxLengthValidator, minLengthValidator, finishButton, v));

        // Both checkboxes recompute the same combined state, so the order in which the user ticks
        // them does not matter.
        mAcceptRlzCheckbox2.setOnCheckedChangeListener((buttonView, isChecked) ->
                onAcceptRlz2Changed(finishButton, buttonView, isChecked));
        mAcceptRlzCheckbox3.setOnCheckedChangeListener((buttonView, isChecked) ->
                onAcceptRlz3Changed(finishButton, buttonView, isChecked));
    }


    private void onPrivacyClick(View view) {
        openPrivacyPolicy();
    }

    private void onBackClick(View view) {
        mCallback.showMessage("");
    }

    private void onTermsClick(View view) {
        openTermsDocument();
    }

    /**
     * Validates the registration form and submits it to the server.
     */
    private void submitRegistration(final EditText mobilePhoneNumber, final EditText email, final EditText password, final EditText retypedPassword,
                                    final EditText oneTimeCode, final List<Validator> phoneNumberValidators, final NonEmptyValidator nonEmptyValidator,
                                    final EmailValidator emailValidator, final MaxLengthValidator maxLengthValidator, final MinLengthValidator minLengthValidator,
                                    final Button finishButton, final View v)
    {
        final String mobilePhoneNumberString = mobilePhoneNumber.getText().toString();
        final String emailString = email.getText().toString();
        final String passwordString = password.getText().toString();
        final String retypedPasswordString = retypedPassword.getText().toString();
        final String oneTimeCodeString = oneTimeCode.getText().toString();

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
        SpannableStringBuilder sb = new SpannableStringBuilder("");
        sb.setSpan(colorSpan, 0, 0, 0);

        // validate
        try {
            // Fields are checked in screen order; the first failing check puts its message on that
            // field and returns, so later fields are not checked on that click.
            if (Constants.firstRun) {
                for (Validator v1: phoneNumberValidators) {
                  v1.validate(getActivity(), mobilePhoneNumberString);
                }
            }
        } catch (ValidationException ex) {
            mobilePhoneNumber.setError(ex.getMessage());
            return;
        }
        try
        {
            nonEmptyValidator.validate(getActivity(), emailString);
            emailValidator.validate(getActivity(), emailString);
        } catch (ValidationException ex) {
            email.setError(ex.getMessage());
            return;
        }
        try {
            nonEmptyValidator.validate(getActivity(), passwordString);
            maxLengthValidator.validate(getActivity(), passwordString);
            minLengthValidator.validate(getActivity(), passwordString);
        } catch (ValidationException ex) {
            password.setError(ex.getMessage());
            return;
        }
        try {
            // The retyped password gets the same three checks as the password, with the min and
            // max checks in the other order.
            nonEmptyValidator.validate(getActivity(), retypedPasswordString);
            minLengthValidator.validate(getActivity(), retypedPasswordString);
            maxLengthValidator.validate(getActivity(), retypedPasswordString);
        } catch (ValidationException ex) {
            retypedPassword.setError(ex.getMessage());
            return;
        }

        try {
            nonEmptyValidator.validate(getActivity(), oneTimeCodeString);
        } catch (ValidationException ex) {
            oneTimeCode.setError(ex.getMessage());
            return;
        }

        // Equality is checked only after each field passes on its own; a mismatch marks both
        // password fields with the same message.
        if (!passwordString.equals(retypedPasswordString)) {
            retypedPassword.setError(getString(R.string.validation_newRetype_different));
            password.setError(getString(R.string.validation_newRetype_different));
            return;
        }

        // Reached only when every check above has passed.
        createAccount(mobilePhoneNumberString, emailString, passwordString, oneTimeCodeString, finishButton);
    }

    /**
     * Checks rule checkbox, sets finish button state.
     */
    private void onAcceptRlz2Changed(Button finishButton, CompoundButton buttonView, boolean isChecked)
    {
        // isChecked is the new state of the checkbox that changed, so inside this branch it is
        // always true and the button becomes enabled at full opacity; unchecking either box leads
        // to the else branch.
        if (mAcceptRlzCheckbox2.isChecked() && mAcceptRlzCheckbox3.isChecked()) {
            finishButton.setEnabled(isChecked);
            finishButton.setAlpha(isChecked ? 1.0f : 0.5f);
        } else {
            finishButton.setEnabled(false);
            finishButton.setAlpha(0.5f);
        }
    }

    /**
     * Same logic as onAcceptRlz2Changed, run when the other checkbox changes.
     */
    private void onAcceptRlz3Changed(Button finishButton, CompoundButton buttonView, boolean isChecked)
    {
        if (mAcceptRlzCheckbox2.isChecked() && mAcceptRlzCheckbox3.isChecked()) {
            finishButton.setEnabled(isChecked);
            finishButton.setAlpha(isChecked ? 1.0f : 0.5f);
        } else {
            finishButton.setEnabled(false);
            finishButton.setAlpha(0.5f);
        }
    }

    /**
     * Sends new account request.
     */
    void createAccount(String mobileNumber, String email, String password, String oneTimeCode, View buttonView) {
        if (Constants.firstRun) {
          // vat is the current time in whole seconds as a decimal string; for example, 12345678 ms
          // gives "12345".
          String vat = Long.toString(System.currentTimeMillis() / 1000);
          // Reads mCaptchaCode's id, so a captcha must have loaded before this call; the one-time
          // code field is emptied each time a new captcha loads.
          RegisterStepTwoRequest request = new RegisterStepTwoRequest(mobileNumber, email, password, mCaptchaCode.getId(), oneTimeCode, vat);
          // This flow passes the button to the task and to execute, while the mail flow passes
          // null and no arguments.
          ViewRequestTask task = new ViewRequestTask(getActivity(), request, buttonView);
          task.setMessageRes(R.string.msg_creating_account);
          task.setToastMessageRes(R.string.msg_account_created);
          task.setListener(new AbstractAsyncTask.TaskListener()
          {
              // Stores the new user locally with the email, password and token id, then tells the
              // host to log in with it; a FatalException from storing shows a generic error and
              // sends the empty host message instead.
              public void onInitTokenReceived(InitToken initToken)
              {
                  try
                  {
                      UserSession.createUser(RegisterFragment.this.getContext(), email, password, initToken.gettId());
                      RegisterFragment.this.mCallback.showMessage("LOG_IN_WITH_NEW_USER");
                  }
                  catch (FatalException ex)
                  {
                      RegisterFragment.this.showAccountError();
                  }
              }

              @Override
              public void onSuccess(Object resultObject)
              {
                  InitToken initToken = (InitToken) resultObject;
                  onInitTokenReceived(initToken);
              }

              @Override
              public void onEmpty() {}

              @Override
              public void onFailure(Exception ex)
              {
                  // On an invalid captcha a fresh one is fetched, which also clears the typed
                  // code; other failures are not handled in this listener.
                  if ((ex instanceof InvalidCaptchCodeException))
                  {
                      RegisterFragment.this.loadCaptcha();
                  }
              }
          });
          task.execute(buttonView);
        } else {
          String vat = Long.toString(System.currentTimeMillis() / 1000);
          RegisterByMailRequest request = new RegisterByMailRequest(email, password, mCaptchaCode.getId(), oneTimeCode, vat);
          ViewRequestTask task = new ViewRequestTask(getActivity(), request, null);
          task.setMessageRes(R.string.msg_creating_account);
          task.setToastMessageRes(R.string.msg_account_created);
          task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object resultObject)
            {
              // The method reference is cast to DialogInterface.OnClickListener so it can serve as
              // the dialog's button listener; this flow logs nobody in and only tells the user to
              // activate the account by email.
              AlertDialogs.showMessageResDialog(RegisterFragment.this.getContext(), R.string.activate_account_by_email, (DialogInterface.OnClickListener) this::onActivationDismissed);
            }

            private void onActivationDismissed(DialogInterface dialogInterface, int whichButton) {
              RegisterFragment.this.mCallback.showMessage("");
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex)
            {
              if ((ex instanceof InvalidCaptchCodeException))
              {
                RegisterFragment.this.loadCaptcha();
              }
            }
          });
          task.execute();
        }
    }

    /**
     * Loads captcha code. First we have to make request to server.
     */
    public void loadCaptcha()
    {
        // RegisterRequest is used here only to obtain a captcha; its result is cast to
        // CaptchaCode.
        ViewRequestTask task = new ViewRequestTask(getActivity(), new RegisterRequest(), null);
        task.setMessageRes(R.string.msg_user_data_loading);
        task.setListener(new AbstractAsyncTask.TaskListener()
        {
            @Override
            public void onSuccess(Object resultObject)
            {
                mCaptchaCode = ((CaptchaCode)resultObject);
                // The captcha image arrives encoded inside the CaptchaCode and is decoded to a
                // bitmap for display; the code field is emptied because a previously typed code
                // belongs to the old image.
                Bitmap bm = ImageHelper.decodeBitmap(mCaptchaCode.getCaptchaCode());
                ((ImageView)viewFlipper.getChildAt(0).findViewById(R.id.captcha_code_image)).setImageBitmap(bm);
                ((EditText)viewFlipper.getChildAt(0).findViewById(R.id.reg2_oneTimeCodeEditText)).setText("");
            }

            @Override
            public void onEmpty() {}

            @Override
            public void onFailure(Exception ex)
            {
                // A failed captcha load sends the empty message to the host, the same signal the
                // back arrow sends.
                mCallback.showMessage("");
            }
        });
        task.execute();
    }

    public void openTermsDocument() {
        // The terms document address depends on firstRun, while the privacy page below always uses
        // a single address.
        Uri uriUrl =
                Uri.parse(Constants.firstRun ?
                        "https://ticketing-de.example/portal/resources/documents/Geschaftsbedingungen.pdf" :
                        "https://ticketing-pl.example/portal/resources/documents/Regulamin.pdf");
        // Opens in whatever activity handles ACTION_VIEW for this URI; startActivity throws
        // ActivityNotFoundException if none exists.
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    public void openPrivacyPolicy() {
        Uri uriUrl = Uri.parse("https://ticketing-eu.example/de/datenschutz");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    void showAccountError()
    {
        // Shows a generic error dialog, then sends the empty message to the host.
        DialogUtils.showGenericError(getContext());
        mCallback.showMessage("");
    }
}
