/*
 * Base class for the app's fragments. It ties each fragment to the host's toolbar, action bar,
 * subbar and progress bar, and to a FragmentCallback used for navigation and messages. Lifecycle
 * order matters: onAttach casts the host to FragmentCallback, onViewCreated finds the shared views
 * and calls the subclass's setupActionBar, and onDetach drops the callback. It also holds a
 * purchase flow. startPurchase either calls onPurchaseConfirmed directly or builds a bottom
 * dialog. That dialog is shown only after the statute and fee requests both answer, and it
 * confirms once the accept box is ticked.
 */
package pl.melsavo.app.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.dialogs.AlertDialogs;
import app.settings.PreferenceStore;
import app.support.ImageHelper;
import app.support.MoneyFormat;
import app.support.Registry;
import app.support.TimeUtils;
import app.util.FragmentKt;

import java.io.Serializable;
import java.util.Date;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.MelsavoBaseActivity;
import pl.melsavo.app.activities.WebViewActivity;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekStatuteResponseDTO;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.utils.MobiltekUtils;
import pl.melsavo.app.view.MelsavoSubBar;

public abstract class MelsavoBaseFragment extends Fragment implements Serializable {
	protected Toolbar mToolbar;
	private ActionBar mActionBar;
	protected ViewGroup mRootView;
	/**
	 * Captured once in onCreate from TimeUtils.estimateTime.
	 */
	protected Date mServerTime;
	protected boolean mCloseAfterResumeRequest = false;
	protected boolean mAllowSwipe = true;
	private MelsavoSubBar mSubBar;
	private FragmentCallback mCallback;
	private ProgressBar mProgressBar;
	/**
	 * productInfo and productPrice must be set before startPurchase takes the dialog path.
	 * requestPaymentFee sends the price, and fillPaymentDialog unboxes it.
	 */
	private String productInfo;
	private Integer productPrice;
	protected ProgressDialog mProgressDialog;


	/**
	 * Left for subclasses to fill in their own onPrepareOptionsMenu.
	 */
	protected Menu mMenu;

	/**
	 * Builds a titleless, cancelable dialog pinned to the bottom but does not show it.
	 * fillPaymentDialog shows it later, after the statute and fee have both loaded.
	 */
	private void showPreBuyDialog() {
		if(getActivity() == null) {
			return;
		}
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.mobiltek_pre_buy_layout);


		Window winder = dialog.getWindow();
		if(winder == null) {
			return;
		}
		WindowManager.LayoutParams params = winder.getAttributes();
		params.gravity = Gravity.BOTTOM;
		// AND-NOT clears only the dim-behind bit and keeps every other window flag.
		params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		winder.setAttributes(params);

		MobiltekUtils.requestStatute(getContext(), (statuteResponse, paymentId) -> {
			// Goes on only for a non-null statute with payment id 0. Otherwise the dialog is never
			// shown and nothing is reported.
			if (statuteResponse != null && paymentId == 0) requestPaymentFee(dialog, statuteResponse, paymentId);
		});
	}

	private void openStatuteUrl(MobiltekStatuteResponseDTO statuteResponse, View view) {
		// Only URLs starting with "http", which includes https, are opened. Any other value makes
		// the link tap do nothing.
		if( statuteResponse == null
				|| statuteResponse.getUrl() == null
				|| statuteResponse.getUrl().isEmpty()
				|| !statuteResponse.getUrl().startsWith("http")) {
			return;
		}
		Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(statuteResponse.getUrl()));
		getActivity().startActivity(openLink);
	}

	private void onBuyClicked(AppCompatCheckBox accept, Dialog dialog, View view) {
		// An unticked box raises an attention dialog with a no-op button, and the payment dialog
		// stays open.
		if (!accept.isChecked()) {
			AlertDialogs.showCancelableResDialog(getContext(), false, R.string.button_attention, R.string.mobiltek_check_agree, (dialog1, which) -> {
			});
			return;
		}
		dialog.dismiss();
		onPurchaseConfirmed();
	}

	/**
	 * Leaves the purchase unconfirmed. It closes the dialog, opens the info page and then runs
	 * dismissAndNotify.
	 */
	private void openDcbInfo(Dialog dialog, View view) {
		dialog.dismiss();
		WebViewActivity.start(getActivity(), "https://mobiltek.pl/direct-carrier-billing-dcb/");
		dismissAndNotify();
	}

	/**
	 * Fills the dialog from the product fields, the statute response and the fee in cents. The
	 * billed number comes from a static field on the helper class.
	 */
	private void fillPaymentDialog(Dialog dialog, MobiltekStatuteResponseDTO statuteResponse, Long feePrice) {
		TextView info = dialog.findViewById(R.id.mobiltek_product_info);
		info.setText("- ".concat(productInfo));

		TextView oPrice = dialog.findViewById(R.id.mobiltek_product_price);
		oPrice.setText(MoneyFormat.formatCents(productPrice.intValue()));

		TextView dialogTxt = dialog.findViewById(R.id.mobiltek_pay_info);
		dialogTxt.setText(statuteResponse.getPaymentHeader());

		String feeDesc = "- Opłata za zakupy mobilne w " + statuteResponse.getOperatorName();
		TextView opInfo = dialog.findViewById(R.id.mobiltek_fee_info);
		opInfo.setText(feeDesc);

		TextView oFee = dialog.findViewById(R.id.mobiltek_fee_price);
		oFee.setText(MoneyFormat.formatCents(feePrice));

		Bitmap bmp = ImageHelper.decodeBitmap(statuteResponse.getOperatorLogo());
		ImageView opL = dialog.findViewById(R.id.mobiltek_provider_logo_image);
		opL.setImageBitmap(bmp);
		StringBuilder inf = new StringBuilder();
		inf.append("Opłata zostanie doliczona do Twojego rachunku w ");
		inf.append(statuteResponse.getOperatorName()).append(" dla numeru ").append(MobiltekUtils.mobileNumber);

		TextView op7 = dialog.findViewById(R.id.mobiltek_pay_small_info);
		op7.setText(inf.toString());
		AppCompatCheckBox accept = dialog.findViewById(R.id.mobiltek_accept);
		accept.setText(statuteResponse.getDescription());
		dialog.findViewById(R.id.mobiltek_agree_link).setOnClickListener(btn -> openStatuteUrl(statuteResponse, btn));
		// The buy and graphic listeners are bound after show(). The views already exist from
		// setContentView, so this order works.
		dialog.show();
		dialog.findViewById(R.id.mobiltek_buy_button).setOnClickListener(btn -> onBuyClicked(accept, dialog, btn));
		dialog.findViewById(R.id.mobiltek_graphic).setOnClickListener(btn -> openDcbInfo(dialog, btn));
	}

	/**
	 * Discards orderId and posts the fill to the UI thread, where the dialog's views must be
	 * touched.
	 */
	private void onFeeLoaded(Dialog dialog, MobiltekStatuteResponseDTO statuteResponse, Long feePrice, int orderId) {
		getActivity().runOnUiThread(() -> fillPaymentDialog(dialog, statuteResponse, feePrice));
	}

	private void requestPaymentFee(Dialog dialog, MobiltekStatuteResponseDTO statuteResponse, int paymentId) {
		// The fee is requested for productPrice. The loaded statute is passed along so both reach
		// fillPaymentDialog together.
		MobiltekUtils.fetchPrice(getContext(), productPrice, (receiveMessage, orderId) -> onFeeLoaded(dialog, statuteResponse, receiveMessage, orderId));
	}


	public boolean getAllowSwipe() {
		return this.mAllowSwipe;
	}

	protected abstract void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subbar);

	public interface FragmentCallback {
			void onFragmentOpened(MelsavoBaseFragment f);
			void onFragmentClosed(MelsavoBaseFragment f);
			void showMessage(String msg, Object... args);
			public void onSwipeChanged(boolean newSwipe);
			public void onFragmentMessage(MelsavoBaseFragment f, String key, Object... values);
			void onDialogDismissed();
			void openFragment(Fragment f);
			void showFragment(MelsavoBaseFragment f);
			void pushFragment(MelsavoBaseFragment f);
			void replaceFragment(MelsavoBaseFragment f);
			void addFragment(MelsavoBaseFragment f);
			void goBack();
			void goBack(String msg);
			void popBackStack(String msg);
			void notifyResult(MelsavoBaseFragment f, String msg);
			void setNavigationLocked(boolean locked);
	}

	private void onBackArrowClicked(View v) {
		dismissAndNotify();
	}

	/**
	 * Reads the field directly rather than through getCallback, so after onDetach only the
	 * progress is hidden. Exceptions thrown by the callback are swallowed.
	 */
	public void dismissAndNotify() {
		hideProgress();
		if(mCallback != null) {
			try {
				this.mCallback.showMessage("");
			} catch (Exception e) {
			}
		}
	}

	protected void startPurchase() {
		hideKeyboard();
		// Debug mode or a default payment method of "MOBILTEK" selects the confirmation dialog.
		// Any other setup confirms at once.
		if (Registry.debugMode || Constants.defaultPaymentMethod.equals("MOBILTEK")) {
			showPreBuyDialog();
		} else {
			onPurchaseConfirmed();
		}
	}

	/**
	 * No-op by default. Subclasses override it to perform the actual purchase; it is reached
	 * directly or from onBuyClicked.
	 */
	protected void onPurchaseConfirmed() {
	}

	protected void updateLogoMargin() { 
		if (mToolbar == null) return;
		RelativeLayout mAppBarImageView = (RelativeLayout) mToolbar.findViewById(R.id.app_bar_logo);
		if (mAppBarImageView == null) return;
		// The margin is the back-arrow bitmap's width when the logo is visible and this is not
		// MainApplicationFragment, and 0 otherwise. For example, a 96 px arrow gives a 96 px right
		// margin. The cast assumes that drawable is a BitmapDrawable.
		int width = 0;
		if(mAppBarImageView.getVisibility() == View.VISIBLE && !(this instanceof MainApplicationFragment)) {
			BitmapDrawable backArrow = (BitmapDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_arrow_back, null);
			if (backArrow == null) return;
			width = backArrow.getBitmap().getWidth();
		}

		Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams)mAppBarImageView.getLayoutParams();
		layoutParams.rightMargin = width;
		mAppBarImageView.setLayoutParams(layoutParams);
	}

	protected void setupToolbar() {
		// setupActionBar runs only when onViewCreated found all three host views.
		if ((mActionBar != null) && (mToolbar != null) && (mSubBar != null)) {
			setupActionBar(mActionBar, mToolbar, mSubBar);
		}
	}

	protected FragmentCallback getNavigator() {
		return getCallback();
	}

	/**
	 * Fetched lazily from a static accessor on MelsavoBaseActivity. This restores the callback
	 * after onDetach has cleared it.
	 */
	protected FragmentCallback getCallback() {
		if(mCallback == null)
			mCallback = MelsavoBaseActivity.getFragmentCallback();
		
		return mCallback;
	}

	public void onResumeHook() {
	}

	public void onTouchHook(MotionEvent event, MotionEvent rawEvent) {
	}

	public void onStartHook() {
	}

	public PreferenceStore getSession() {
		// requireActivity throws when the fragment is not attached, and the cast assumes a
		// MelsavoBaseActivity host.
		return ((MelsavoBaseActivity) this.requireActivity()).getEventTracker();
	}

	public void hideKeyboard() {
		// A missing activity or view, such as during onPause after the view is gone, raises an NPE
		// that is swallowed here.
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
		} catch (NullPointerException e) {
		}
	}

	public void hideProgress() {
		if((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if(mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	protected void setupBackArrow(Toolbar toolbar) {
		// Every TextView child of the toolbar, such as the title, is tagged and made to act as
		// back through dismissAndNotify. The logo margin is then recomputed.
		int childCount = toolbar.getChildCount();
		for (int j = 0; j < childCount; ++j) {
			if ( toolbar.getChildAt(j) instanceof TextView) {
				toolbar.getChildAt(j).setTag("BACK_ARROW");
				toolbar.getChildAt(j).setOnClickListener(v -> onBackArrowClicked(v));
			}
		}
		updateLogoMargin();
	}

	protected void openStore() {
		FragmentKt.openAppPage(this, "pl.melsavo.android.de.prod");
	}

	/**
	 * Only result 0 reports to the callback, and other values are ignored. It reads the field, so
	 * it needs the fragment to be attached.
	 */
	public void onDialogResult(int result) {
		if (result == 0) {
			mCallback.showMessage("");
		}
	}

	public void onPause() {
		super.onPause();
		hideKeyboard();
	}
	
	public void onDetach() {
		hideProgress();
		// Cleared so the host is not held after detach. getCallback can fetch it again.
		mCallback = null;
		super.onDetach();
	}
	
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The host must implement FragmentCallback. On failure, the new exception carries only
			// the host's toString, and the original cause is dropped.
			mCallback = (FragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mServerTime = new Date(TimeUtils.estimateTime());
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// These groups are hidden by default, and subclasses that need them re-show them in their
		// own override.
		super.onPrepareOptionsMenu(menu);
		menu.setGroupVisible(R.id.group_favorite, false);
		menu.setGroupVisible(R.id.group_parking, false);
		menu.setGroupVisible(R.id.group_public_transport, false);
		menu.setGroupVisible(R.id.group_add, false);
		menu.setGroupVisible(R.id.group_add_payment_card, false);
	}
	
	public void onResume() {
		super.onResume();
		if( getActivity() != null) {
			// Picks up the toolbar again on every resume.
			mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		}
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AppCompatActivity app = (AppCompatActivity) getActivity();
		
		if(app != null) {
			// Only MainApplicationFragment keeps the app-bar logo and subbar visible. The subbar
			// is still stored and passed to setupActionBar when hidden.
			if (!(this instanceof MainApplicationFragment)) {
				app.findViewById(R.id.app_bar_logo).setVisibility(View.GONE);
				app.findViewById(R.id.subbar).setVisibility(View.GONE);
			}

			mSubBar = app.findViewById(R.id.subbar);
			mToolbar = (Toolbar) app.findViewById(R.id.toolbar);
			mActionBar = app.getSupportActionBar();
			mProgressBar = app.findViewById(R.id.progressBar);
			setupToolbar();
		}
		
	}

	public void setAllowSwipe(boolean allow) {
		this.mAllowSwipe = allow;
	}

	public void setProductInfo(String productInfo) {
		this.productInfo = productInfo;
	}

	public void setProductPrice(int productPrice) {
		this.productPrice = productPrice;
	}

	protected void showProgress() {
		if(mProgressBar != null) {
			try {
				// Any exception from changing visibility is swallowed, and with no progress bar
				// nothing happens.
				mProgressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
	}
}
