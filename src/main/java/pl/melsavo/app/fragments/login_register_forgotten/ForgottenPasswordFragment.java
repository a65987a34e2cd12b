/*
 * Drives a two-page password recovery flow held in a ViewFlipper. Page 0 takes a username, shows a
 * captcha image and takes a one-time code; the continue button validates these and sends them with
 * the loaded captcha's id. ResultCallback then shows a dialog and flips to page 1, where the SMS
 * code and new password are validated and submitted. The pages share mUsernameEditText and
 * mCaptchaCode, restore page and text from static LoginActivity fields, and report back to the
 * host only through mCallback, which onAttach sets before any of this runs.
 */
package pl.melsavo.app.fragments.login_register_forgotten;

import validation.EmailValidator;
import validation.MaxLengthValidator;
import validation.MinLengthValidator;
import validation.NonEmptyValidator;
import validation.PhoneNumberValidator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.dialogs.AlertDialogs;
import app.support.ImageHelper;
import request.ForgottenPasswordRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.exceptions.InvalidOneTimeCodeException;
import pl.melsavo.app.exceptions.SystemConfirmedMessageException;
import pl.melsavo.app.exceptions.ValidationException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.CaptchaCode;
import pl.melsavo.app.model.pojo.ForgottenPasswordContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.ViewRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.galtaza.operation.model.OK;

/**
 * Odzyskiwanie zapomnianego hasla: zadanie kodu, a nastepnie ustawienie nowego hasla
 */
public class ForgottenPasswordFragment extends MelsavoBaseFragment {

	/**
	 * Index of the displayed flipper page, updated only by flipToChild: 0 is the request page and
	 * 1 is the reset page.
	 */
	public int childId = 0;

	private ViewFlipper viewFlipper;

	/**
	 * Null until loadCaptcha succeeds; validateAndRequestCode needs its id and fetches a captcha
	 * instead of sending while it is null.
	 */
	private CaptchaCode mCaptchaCode;

	/**
	 * Filled by addResetPasswordPage and read by onChangePasswordClick.
	 */
	public EditText mSMSTextBox = null;

	public EditText mNewPasswordEditText = null;

	public EditText mNewPasswordRepeatedEditText = null;

	/**
	 * Host activity cast in onAttach and cleared in onDetach; every exit from this screen goes
	 * through its showMessage.
	 */
	private MelsavoBaseFragment.FragmentCallback mCallback;

	/**
	 * Points at whichever of the two page-0 fields Constants.firstRun selects; it is read again
	 * when the password change is submitted from page 1.
	 */
	private EditText mUsernameEditText = null;

	/**
	 * Tworzy pierwszy ekran (login, obrazek captcha i pole kodu jednorazowego)
	 */
	private void addRequestCodePage(LayoutInflater layoutInflater) {
		final View requestCodePageView = layoutInflater.inflate(R.layout.fragment_forgotten_pswd_1st, viewFlipper, false);
		final ImageView captchaCodeImageView = (ImageView) requestCodePageView.findViewById(R.id.captcha_code_image);

		// If there is no activity, the metrics stay zeroed and the captcha view gets zero width
		// and height.
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = this.getActivity();
		if (activity != null) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}

		// The captcha view is half the screen width, and its height is that width times a fixed
		// factor; for a 1080 px screen this gives 540 x 170 px.
		float layoutWidth = (float) (dm.widthPixels * 0.5f);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) captchaCodeImageView.getLayoutParams();
		layoutParams.width = (int) layoutWidth;
		layoutParams.height = (int) (layoutWidth * 0.315165877);
		captchaCodeImageView.setLayoutParams(layoutParams);

		final EditText reg2_phoneNumberEditText_de = (EditText) requestCodePageView.findViewById(R.id.reg2_phoneNumberEditText_de);
		final EditText reg2_phoneNumberEditText_pl = (EditText) requestCodePageView.findViewById(R.id.reg2_phoneNumberEditText_pl);

		// Constants.firstRun also forces phone-number validation of this field in
		// validateAndRequestCode.
		if (Constants.firstRun) {
			mUsernameEditText = reg2_phoneNumberEditText_de;
		} else {
			mUsernameEditText = reg2_phoneNumberEditText_pl;
		}

		// Only the selected field is made visible, so the user sees a single username input.
		mUsernameEditText.setVisibility(View.VISIBLE);

		final EditText oneTimeCodeEditText = (EditText) requestCodePageView.findViewById(R.id.reg2_oneTimeCodeEditText);
		// The validators are built once per page and reused on every click of the continue button.
		final NonEmptyValidator nonEmptyValidator = new NonEmptyValidator();
		final PhoneNumberValidator phoneNumberValidator = new PhoneNumberValidator();
		final EmailValidator emailValidator = new EmailValidator();

		final Button continueButton = (Button) requestCodePageView.findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndRequestCode(oneTimeCodeEditText, nonEmptyValidator, emailValidator, phoneNumberValidator, v);
			}
		});

		// Added before the reset page, so this becomes child 0; loadCaptcha looks the image view
		// up through getChildAt(0).
		viewFlipper.addView(requestCodePageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Tworzy drugi ekran (wpisanie kodu SMS i nowego hasla)
	 */
	private void addResetPasswordPage(LayoutInflater layoutInflater) {
		final View resetPasswordPageView = layoutInflater.inflate(R.layout.fragment_forgotten_pswd_2nd, viewFlipper, false);

		mSMSTextBox = (EditText) resetPasswordPageView.findViewById(R.id.fp_smscode);
		mNewPasswordEditText = (EditText) resetPasswordPageView.findViewById(R.id.fp_new_password);
		mNewPasswordRepeatedEditText = (EditText) resetPasswordPageView.findViewById(R.id.fp_repeat_password);

		// Restores text kept in LoginActivity's static fields, so entered values survive the
		// fragment being rebuilt.
		mSMSTextBox.setText(LoginActivity.smsText);
		mNewPasswordEditText.setText(LoginActivity.newPassword);
		mNewPasswordRepeatedEditText.setText(LoginActivity.newPasswordRepeated);

		Button changePasswordButton = (Button) resetPasswordPageView.findViewById(R.id.change_passwd);
		changePasswordButton.setOnClickListener(this.changePasswordButtonClick);

		// Added second, so it is child 1, the page that flipToChild(1) shows.
		viewFlipper.addView(resetPasswordPageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void submitPasswordChange(final String username, final String smsText, final String newPassword) {

		// The username comes from the page-0 field, which stays in the flipper after the flip.
		ForgottenPasswordRequest request = new ForgottenPasswordRequest(username, smsText, newPassword, true);
		ViewRequestTask task = new ViewRequestTask(getActivity(), request, null);
		task.setMessageRes(R.string.msg_user_data_loading);
		task.setToastMessageRes(R.string.fp_passwds_changed);
		task.setListener(new AbstractAsyncTask.TaskListener() {

			@Override
			public void onSuccess(Object data) {
				// A successful change hands the username and new password to the host with the
				// PASSWORD_CHANGED key.
				mCallback.showMessage("PASSWORD_CHANGED", username, newPassword);
			}

			@Override
			public void onFailure(Exception exception) {
				// A wrong code shows a dialog and leaves the user on page 1 to retry; any other
				// failure sends the host an empty message.
				if (exception instanceof InvalidOneTimeCodeException) {
					AlertDialogs.showMessageResDialog(getActivity(), R.string.fp_wrong_pswd, null);
				} else {
					mCallback.showMessage("");
				}
			}

			@Override
			public void onEmpty() {
				// An empty result is treated like success.
				mCallback.showMessage("PASSWORD_CHANGED", username, newPassword);
			}

		});
		task.execute();

	}

	private void loadCaptcha() {
		// The no-argument request fetches a captcha; its result is cast to CaptchaCode.
		ForgottenPasswordRequest request = new ForgottenPasswordRequest();
		ViewRequestTask task = new ViewRequestTask(getActivity(), request, null);
		task.setMessageRes(R.string.msg_user_data_loading);
		task.setListener(new AbstractAsyncTask.TaskListener() {

			@Override
			public void onSuccess(Object data) {
				mCaptchaCode = (CaptchaCode) data;
				// The captcha payload is decoded into a bitmap by ImageHelper and shown on page 0.
				Bitmap image = ImageHelper.decodeBitmap(mCaptchaCode.getCaptchaCode());
				ImageView captchaCodeImageView = (ImageView) viewFlipper.getChildAt(0).findViewById(R.id.captcha_code_image);
				captchaCodeImageView.setImageBitmap(image);
			}

			@Override
			public void onFailure(Exception exception) {
				mCallback.showMessage("");
			}

			// Nothing happens here, so mCaptchaCode keeps its previous value.
			@Override
			public void onEmpty() {
			}
		});

		task.execute();
	}

	/**
	 * Sets the slide animations before switching, so a flip from restored state animates as well.
	 */
	private void flipToChild(int child) {
		this.childId = child;
		this.viewFlipper.setInAnimation(this.getActivity(), R.anim.slide_in_from_right);
		this.viewFlipper.setOutAnimation(this.getActivity(), R.anim.slide_out_to_left);
		this.viewFlipper.setDisplayedChild(child);
	}

	/**
	 * Restores the normal text colour after a validation error turned it red; returning false lets
	 * the touch continue to the EditText's own handling, such as focus and the cursor.
	 */
	private boolean onUsernameTouch(android.view.View view, android.view.MotionEvent motionEvent) {
		this.mUsernameEditText.setTextColor(Color.BLACK);
		return false;
	}

	/**
	 * Checks the username first, then the one-time code, and stops at the first failure, setting
	 * that field's error.
	 */
	private void validateAndRequestCode(EditText oneTimeCodeEditText, NonEmptyValidator nonEmptyValidator, EmailValidator emailValidator, PhoneNumberValidator phoneNumberValidator, View clickedView) {

		final String username = mUsernameEditText.getText().toString();
		final String oneTimeCode = oneTimeCodeEditText.getText().toString();
		final ForegroundColorSpan redfcs = new ForegroundColorSpan(Color.RED);
		final SpannableStringBuilder redssbuilder = new SpannableStringBuilder("");
		redssbuilder.setSpan(redfcs, 0, 0, 0);
		try {
			nonEmptyValidator.validate(getActivity(), username);

			if (!Constants.firstRun && username.contains("@")) {
				emailValidator.validate(getActivity(), username);
			} else {
				phoneNumberValidator.validate(getActivity(), username);
			}

		} catch (ValidationException e) {
			// Besides the error, the text turns red and a touch listener is attached that turns it
			// black again on the next touch.
			mUsernameEditText.setError(e.getMessage());
			mUsernameEditText.setTextColor(Color.RED);
			mUsernameEditText.setOnTouchListener(new android.view.View.OnTouchListener() {

				@Override
				public boolean onTouch(android.view.View view, MotionEvent motionEvent) {
					return onUsernameTouch(view, motionEvent);
				}

			});

			return;
		}

		try {
			nonEmptyValidator.validate(getActivity(), oneTimeCode);
		} catch (ValidationException e) {
			oneTimeCodeEditText.setError(e.getMessage());
			return;
		}

		// Without a loaded captcha there is no id to send, so a new captcha is fetched instead.
		if (mCaptchaCode == null) {
			loadCaptcha();
			return;
		}

		// The request carries the username, the captcha id and the typed code; ResultCallback
		// decides whether to move to page 1.
		ForgottenPasswordRequest request = new ForgottenPasswordRequest(username, mCaptchaCode.getId(), oneTimeCode);
		ViewRequestTask task = new ViewRequestTask(getActivity(), request, null);
		task.setMessageRes(R.string.msg_user_data_loading);
		task.setListener(new ResultCallback(this));
		task.execute();
	}

	/**
	 * Clears LoginActivity's saved state so the next visit starts on page 0 with empty fields.
	 */
	private void onBackClick(android.view.View view) {
		this.mCallback.showMessage("");
		LoginActivity.resetSavedState();
	}

	private void onChangePasswordClick(View v) {
		// pobranie danych
		String smsText = mSMSTextBox.getText().toString();
		String newPassword = mNewPasswordEditText.getText().toString();
		String newPasswordRepeated = mNewPasswordRepeatedEditText.getText().toString();

		// ustawienie colorspana
		ForegroundColorSpan redfcs = new ForegroundColorSpan(Color.WHITE);
		SpannableStringBuilder redssbuilder = new SpannableStringBuilder("");
		redssbuilder.setSpan(redfcs, 0, 0, 0);

		final NonEmptyValidator nonEmptyValidator = new NonEmptyValidator();

		// The length limits 8 and 32 apply to both password fields.
		final MaxLengthValidator maxLangValidator = new MaxLengthValidator(32);
		final MinLengthValidator minLangValidator = new MinLengthValidator(8);

		try {
			nonEmptyValidator.validate(getActivity(), smsText);
		} catch (ValidationException e) {
			String exception = e.getMessage();
			mSMSTextBox.setError(exception);
			return;
		}

		// The repeated password is validated before the first one, so when both are invalid the
		// error appears on the repeated field and the method returns.
		try {
			nonEmptyValidator.validate(getActivity(), newPasswordRepeated);
			minLangValidator.validate(getActivity(), newPasswordRepeated);
			maxLangValidator.validate(getActivity(), newPasswordRepeated);
		} catch (ValidationException e) {
			String exception = e.getMessage();
			mNewPasswordRepeatedEditText.setError(exception);
			return;
		}

		try {
			nonEmptyValidator.validate(getActivity(), newPassword);
			minLangValidator.validate(getActivity(), newPassword);
			maxLangValidator.validate(getActivity(), newPassword);
		} catch (ValidationException e) {
			String exception = e.getMessage();
			mNewPasswordEditText.setError(exception);
			return;
		}
		// A mismatch marks both fields with the same message.
		if (!newPassword.equals(newPasswordRepeated)) {
			mNewPasswordEditText.setError(this.getString(R.string.validation_newRetype_different));
			mNewPasswordRepeatedEditText.setError(this.getString(R.string.validation_newRetype_different));
			return;
		}

		// Rejects passwords containing any of " ' \ > < / or @; for example, "secret/123" shows
		// the fp_passwds_invalid dialog and nothing is sent.
		if (newPassword.contains("\"") || newPassword.contains("'") || newPassword.contains("\\") || newPassword.contains(">") || newPassword.contains("<") || newPassword.contains("/") || newPassword.contains("@")) {
			AlertDialogs.showMessageResDialog(getActivity(), R.string.fp_passwds_invalid, null);
			return;
		}
		submitPasswordChange(mUsernameEditText.getText().toString(), smsText, newPassword);
	}

	/**
	 * A field initializer runs when the fragment is constructed, so this listener already exists
	 * when addResetPasswordPage attaches it.
	 */
	private View.OnClickListener changePasswordButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onChangePasswordClick(v);
		}
	};

	@Override
	protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar melsavoSubBar) {
		// The navigation arrow leads to onBackClick, which also resets the saved state.
		toolbar.setTitle(R.string.fp_title_1);
		toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackClick(view);
			}
		});

		setupBackArrow(toolbar);
	}

	@Override
	public void onDialogResult(int which) {
		this.mCallback.showMessage("");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host context must implement FragmentCallback; otherwise the cast failure is
			// rethrown with a message naming the context.
			this.mCallback = (FragmentCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement fragmentController interface");
		}
	}

	/**
	 * Rysuje ekran. W zaleznosci od zapisanego stanu (LoginActivity.childId) pokazuje pierwszy ekran lub drugi
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both pages are inflated on every call, and LoginActivity.childId chooses which one is
		// shown.
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_flipper, container, false);
		viewFlipper = (ViewFlipper) mRootView.findViewById(R.id.view_flipper);
		setHasOptionsMenu(true);
		addRequestCodePage(inflater);
		addResetPasswordPage(inflater);

		if (LoginActivity.childId != 0) {
			this.flipToChild(LoginActivity.childId);
		}

		// A captcha is loaded only when page 0 is shown, because page 1 does not use it.
		if (LoginActivity.childId == 0) {
			loadCaptcha();
		}

		return mRootView;
	}

	@Override
	public void onDetach() {
		this.mCallback = null;
		super.onDetach();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Hides the favorite menu group while this screen is shown.
		menu.setGroupVisible(R.id.group_favorite, false);
	}

	/**
	 * Po wyslaniu zadania kodu informuje uzytkownika i przechodzi do ekranu zmiany hasla
	 */
	private class ResultCallback implements AbstractAsyncTask.TaskListener {

		/**
		 * Holds the fragment whose activity hosts the dialogs.
		 */
		final ForgottenPasswordFragment fragment;

		private ResultCallback(ForgottenPasswordFragment forgottenPasswordFragment) {
			this.fragment = forgottenPasswordFragment;
		}

		@Override
		public void onSuccess(Object data) {
			// A plain OK result shows the SMS prompt. A ForgottenPasswordContainer shows either
			// the mail prompt with its identifier (empty if missing) or the SMS prompt, and null
			// data shows no dialog; every case then flips to page 1.
			if (data instanceof OK && !(data instanceof ForgottenPasswordContainer)) {
				AlertDialogs.showTitleResDialog(fragment.getActivity(), R.string.fp_enter_smscode, "");
			} else {
				ForgottenPasswordContainer forgottenPasswordContainer = (ForgottenPasswordContainer) data;
				if (forgottenPasswordContainer != null) {

					if (forgottenPasswordContainer.isByMail()) {
						String iden = "";
						if (forgottenPasswordContainer.getIdentifier() != null) {
							iden = forgottenPasswordContainer.getIdentifier();
						}
						AlertDialogs.showTitleResDialog(fragment.getActivity(), R.string.forgot_code_mail, iden);
					} else {
						AlertDialogs.showTitleResDialog(fragment.getActivity(), R.string.fp_enter_smscode, "");
					}

				}
			}
			ForgottenPasswordFragment.this.flipToChild(1);
		}

		@Override
		public void onFailure(Exception exception) {
			// The failure still moves to page 1 when it is a SystemConfirmedMessageException or
			// its message contains the localized SMS_CODE_ALREADY_EXISTS text; any other failure
			// sends the host an empty message.
			String errorWyslano = getString(R.string.SMS_CODE_ALREADY_EXISTS);
			if (exception instanceof SystemConfirmedMessageException) {
				ForgottenPasswordFragment.this.flipToChild(1);
			} else {
				if (exception.getMessage() != null && exception.getMessage().contains(errorWyslano)) {
					ForgottenPasswordFragment.this.flipToChild(1);
				} else {
					mCallback.showMessage("");
				}
			}

		}

		@Override
		public void onEmpty() {
			// An empty result still moves to the reset page.
			ForgottenPasswordFragment.this.flipToChild(1);
		}
	}

}
