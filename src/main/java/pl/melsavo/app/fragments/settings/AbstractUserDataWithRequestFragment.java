/*
 * Serves as the base for user-data forms. onCreateView inflates one shared layout and binds every
 * field. onStart then requests the account data through a retrying task and fills the form from
 * it. Subclasses supply the title, the menu item, extra view setup, validation and submission.
 * Checking the company box shows or hides the company fields, and the update button calls
 * submitData only when isDataValid returns true.
 */
package pl.melsavo.app.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.widget.PaymentChooserWidget;

import request.GetAccountDataRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.AccountData;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

public abstract class AbstractUserDataWithRequestFragment extends MelsavoBaseFragment  {

	/*
		Form views
	 */
	protected EditText mBlik;
	protected TextInputLayout mBlikLayout;
	protected EditText mName;
	protected TextInputLayout mNameLayout;
	protected EditText mSurName;
	protected TextInputLayout mSurNameLayout;
	protected EditText mIdNumber;
	protected TextInputLayout mIdNumberLayout;
	protected EditText mPostalCode;
	protected TextInputLayout mPostalCodeLayout;
	protected EditText mCity;
	protected TextInputLayout mCityLayout;
	protected EditText mAddress;
	protected TextInputLayout mAddressLayout;
	protected EditText mEmail;
	protected TextInputLayout mEmailLayout;
	protected EditText mCompanyName;
	protected EditText mExtendedCompanyName;
	protected EditText mNipCode;
	protected EditText mAmountText;
	protected LinearLayout paymentOptions;
	protected LinearLayout paymentOptionsDE;
	protected TextView paymentOptionsDEInfo;
	protected TextView paymentOptionsDETitle;
	protected PaymentChooserWidget paymentChooserWidget;
	protected RadioGroup mGenderGroup;
	protected CheckBox mIsCompanyCheckBox;
	protected LinearLayout mIsCompanyContiner;
	protected LinearLayout mUpdateUserdataContainer;
	protected Button mUpdateDataButton;
	/*
	 Request data
	  */
	protected String requestEmail;
	protected String requestBlikCode;
	protected String requestFirstName;
	protected String requestLastName;
	protected String requestPostalCode;
	protected String requestCity;
	protected String requestStreet;
	/**
	 * Set in onStart from the loaded account; the other request* fields are never assigned here
	 * and are left to subclasses.
	 */
	protected String requestCountry;
	protected String requestCorporateNameStr1;
	protected String requestCorporateNameStr2;
	protected String requestTaxIdString;
	protected String requestGender;
	protected String requestIsCorporateStr;
	protected String requestIdNumber;


	/**
	 * Kept from onCreateView so subclasses can inflate further views, e.g. inside initSubViews.
	 */
	protected LayoutInflater mInflater;
	/**
	 * Null until onPrepareOptionsMenu first runs, which is why onResume checks it before use.
	 */
	protected MenuItem mMenuItem;

	private void onNavigationClick(View v) {
		dismissAndNotify();
	}

	/**
	 * Only toggles visibility; values already typed into the company fields are kept while hidden.
	 */
	private void onCompanyCheckChanged(CompoundButton checkbox, boolean isChecked) {
		if (isChecked) {
			mIsCompanyContiner.setVisibility(View.VISIBLE);
		} else {
			mIsCompanyContiner.setVisibility(View.GONE);
		}
	}

	/**
	 * A failing isDataValid leaves the form as it is and sends nothing.
	 */
	private void onUpdateDataClick(View v) {
		if (this.isDataValid()) {
			submitData();
		}
	}

	@Override
	protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getToolbarTitle());
			actionBar.setSubtitle("");
		}
		// Unlike actionBar, toolbar has no null check, so a toolbar must always be passed in.
		toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
		toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
	}

	protected abstract String getToolbarTitle();

	/**
	 * Helper for subclasses: emptyIfNull(null) gives "" and emptyIfNull("x") gives "x".
	 */
	protected String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resizing the window for the keyboard keeps the lower fields and the update button
		// reachable while typing.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_user_data, container, false);
		mInflater = inflater;

		mBlik = (EditText) view.findViewById(R.id.faud_blik);
		mBlikLayout = (TextInputLayout) view.findViewById(R.id.faud_blik_layout);

		mName = (EditText) view.findViewById(R.id.faud_name);
		mNameLayout = (TextInputLayout) view.findViewById(R.id.faud_name_layout);

		mSurName = (EditText) view.findViewById(R.id.faud_surname);
		mSurNameLayout = (TextInputLayout) view.findViewById(R.id.faud_surname_layout);

		mIdNumber = (EditText) view.findViewById(R.id.faud_id_number);
		mIdNumberLayout = (TextInputLayout) view.findViewById(R.id.faud_id_number_layout);

		mPostalCode = (EditText) view.findViewById(R.id.faud_postalcode);
		mPostalCodeLayout = (TextInputLayout) view.findViewById(R.id.faud_postalcode_layout);

		mCity = (EditText) view.findViewById(R.id.faud_city);
		mCityLayout = (TextInputLayout) view.findViewById(R.id.faud_city_layout);

		mAddress = (EditText) view.findViewById(R.id.faud_address);
		mAddressLayout = (TextInputLayout) view.findViewById(R.id.faud_address_layout);

		mEmail = (EditText) view.findViewById(R.id.faud_email);
		mEmailLayout = (TextInputLayout) view.findViewById(R.id.faud_email_layout);

		mCompanyName = (EditText) view.findViewById(R.id.faud_compan_name);
		mExtendedCompanyName = (EditText) view.findViewById(R.id.faud_compan_name_ext);
		mNipCode = (EditText) view.findViewById(R.id.faud_compan_sd);

		mAmountText = (EditText) view.findViewById(R.id.faud_amount);
		paymentOptions = (LinearLayout) view.findViewById(R.id.payment_options);
		paymentOptionsDE = (LinearLayout) view.findViewById(R.id.payment_options_DE);
		paymentOptionsDEInfo = (TextView) view.findViewById(R.id.payment_options_DE_info);
		paymentOptionsDETitle = (TextView) view.findViewById(R.id.payment_options_DE_title);
		paymentChooserWidget = (PaymentChooserWidget) view.findViewById(R.id.selected_payment_textView);
		mGenderGroup = (RadioGroup) view.findViewById(R.id.faud_gender_group);

		mIsCompanyCheckBox = (CheckBox) view.findViewById(R.id.faud_is_company);
		mIsCompanyContiner = (LinearLayout) view.findViewById(R.id.company_data_container);
		mUpdateUserdataContainer = (LinearLayout) view.findViewById(R.id.update_user_data_container);


		mIsCompanyCheckBox.setOnCheckedChangeListener((checkbox, isChecked) -> onCompanyCheckChanged(checkbox, isChecked));

		//Setup update button
		mUpdateDataButton = (Button) view.findViewById(R.id.faud_update_data_button);
		mUpdateDataButton.setOnClickListener(v -> onUpdateDataClick(v));

		// Runs after every view above is bound, so subclass setup may use any of these fields.
		this.initSubViews();
		setHasOptionsMenu(true);
		TextInputLayout amountLayout = (TextInputLayout) view.findViewById(R.id.faud_amount_layout);
		// The firstRun flag also picks which amount hint text is shown.
		if (Constants.firstRun) {
			amountLayout.setHint(getString(R.string.faud_amount_de));
		} else {
			amountLayout.setHint(getString(R.string.faud_amount_pl));
		}
		return view;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Stored in the inherited field so the menu stays reachable after this call.
		mMenu = menu;

		mMenu.setGroupVisible(R.id.group_favorite, false);
		mMenu.setGroupVisible(R.id.group_parking, false);
		mMenu.setGroupVisible(R.id.group_buy_ticket, false);
		mMenu.findItem(R.id.action_search).setVisible(false);
		mMenu.findItem(R.id.action_refresh).setVisible(false);
		mMenu.setGroupVisible(R.id.group_add_payment_card, false);


		// The single shared menu item is shown and rebound to the subclass's title and listener
		// each time the menu is prepared.
		mMenuItem = menu.findItem(R.id.user_data_menu_item);
		mMenuItem.setVisible(true);

		mMenuItem.setTitle(this.getMenuItemTitle());
		mMenuItem.setOnMenuItemClickListener(this.getMenuItemClickListener());
	}

	protected abstract MenuItem.OnMenuItemClickListener getMenuItemClickListener();

	protected abstract String getMenuItemTitle();

	@Override
	public void onResume() {
		super.onResume();

		// Re-applies title and listener so a changed getMenuItemTitle result shows without waiting
		// for the menu to be prepared again; skipped while the menu does not exist yet.
		if (mMenuItem != null) {
			mMenuItem.setTitle(this.getMenuItemTitle());
			mMenuItem.setOnMenuItemClickListener(this.getMenuItemClickListener());
		}
	}


	protected abstract void initSubViews();


	@Override
	public void onStart() {
		super.onStart();


		//Receive account data from server
		GetAccountDataRequest requestData = new GetAccountDataRequest();

		// Built on every onStart, so returning to the fragment reloads the account and overwrites
		// any unsaved edits in the form.
		RetryingRequestTask task = new RetryingRequestTask(getActivity(), requestData);
		task.setMessageRes(R.string.msg_user_data_loading);

		task.setListener(new AbstractAsyncTask.TaskListener() {
			@Override
			public void onSuccess(Object result) {
				AccountData data = (AccountData) result;
				//Set data to UI
				mName.setText(data.getFirstname());
				mSurName.setText(data.getLastname());
				mIdNumber.setText(data.getAdditionalChkId());
				mPostalCode.setText(data.getPostalcode());
				mCity.setText(data.getCity());
				mAddress.setText(data.getStreet());
				mEmail.setText(data.getEmail());
				// Country has no field in this form, so it is only kept for later requests.
				requestCountry = data.getCountry();


				// true checks the male radio button and false checks the female one.
				if (data.isSex()){
					mGenderGroup.check(R.id.faud_radio_male);
				} else if (!data.isSex()){
					mGenderGroup.check(R.id.faud_radio_female);
				} else {
					if (mName.getText().toString().endsWith("a")){
						mGenderGroup.check(R.id.faud_radio_female);
					} else {
						mGenderGroup.check(R.id.faud_radio_male);
					}
				}

				// setChecked also fires onCompanyCheckChanged when the state changes, and the
				// explicit visibility call gives the same result when it doesn't.
				if (data.isIsCorporate()) {
					mIsCompanyCheckBox.setChecked(true);
					mIsCompanyContiner.setVisibility(View.VISIBLE);

					mCompanyName.setText(data.getCompanyName());
					mExtendedCompanyName.setText(data.getCompanyName2());
					mNipCode.setText(data.getTaxId());
				} else {
					// Company fields are hidden here but not cleared, so earlier text in them
					// stays.
					mIsCompanyCheckBox.setChecked(false);
					mIsCompanyContiner.setVisibility(View.GONE);
				}

			}

			// On failure or an empty result the form keeps whatever it held before.
			@Override
			public void onFailure(Exception e) {
			}

			@Override
			public void onEmpty() {
			}
		});

		// The result arrives through the listener after onStart has returned.
		task.execute();
	}

	protected abstract void submitData();

	protected abstract boolean isDataValid();



	/**
	 * res is a string resource id passed to Button.setText(int), not literal text.
	 */
	protected void setUpdateButtonText(int res){
		mUpdateDataButton.setText(res);
	}

}
