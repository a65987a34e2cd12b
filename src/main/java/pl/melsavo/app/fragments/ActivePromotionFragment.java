/*
 * Shows the first active promotion and lets the user submit a promotion code. onCreateView binds
 * the views and calls refreshPromotion, which starts a RetryingRequestTask listing active
 * promotions; on success the result is cast to PromotionContainer and drawn on the UI thread. The
 * send button and the toolbar's buy_ticket item, retitled as send, both post the typed code
 * through a second task. On success that task leaves through dismissAndNotify. The view fields are
 * assigned only in onCreateView, so every listener here relies on it having run first.
 */
package pl.melsavo.app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.dialogs.AlertDialogs;
import app.support.ImageHelper;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.PromotionContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.view.MelsavoSubBar;

import request.PromotionListActivePromotionRequest;
import request.PromotionUseCodeRequest;

public class ActivePromotionFragment extends MelsavoBaseFragment {
	
	private Button mSendBtn;
	private EditText mCode;
	private TextView mPromotionInfo;
	private ImageView mPromotionLogo;
	private TextView mPromotionSmallInfo;


	/**
	 * Both the navigation icon and, through setupBackArrow, the toolbar's TextView children end in
	 * an empty showMessage call on the callback.
	 */
	@Override
	protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subbar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
			toolbar.setTitle(R.string.go_back);
			toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
			toolbar.setNavigationContentDescription(R.string.TTS_BACK_BUTTON);
			toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
			setupBackArrow(toolbar);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The super call hides the shared groups first; this override then hides more items and
		// turns buy_ticket into the send action.
		super.onPrepareOptionsMenu(menu);
		mMenu = menu;
		mMenu.setGroupVisible(R.id.group_favorite, false);
		mMenu.setGroupVisible(R.id.group_parking, false);
		mMenu.setGroupVisible(R.id.group_add, false);
		
		mMenu.findItem(R.id.action_refresh).setVisible(false);
		mMenu.findItem(R.id.action_search).setVisible(false);

		MenuItem buy_menu = mMenu.findItem(R.id.buy_ticket);
		buy_menu.setVisible(true);
		buy_menu.setEnabled(true);
		buy_menu.setTitle(R.string.promotion_send_button);

		mMenu.findItem(R.id.buy_ticket).setOnMenuItemClickListener(item -> onSendMenuClicked(item));
	}
	
	/**
	 * Runs asynchronously. Success fills the views, while failure and empty results change nothing
	 * on screen.
	 */
	private void loadPromotion() {
		PromotionListActivePromotionRequest activePromotionRequest = new PromotionListActivePromotionRequest();
		RetryingRequestTask task = new RetryingRequestTask(getActivity(), activePromotionRequest);
		task.setMessageRes(R.string.msg_user_data_loading);
		task.setListener(new AbstractAsyncTask.TaskListener() {
			// Reads only element 0 of the list. The cast assumes the request yields a
			// PromotionContainer.
			private void showPromotion(Object result) {
				PromotionContainer container = (PromotionContainer)result;
				if (container.getpromotionList().length > 0) {
					showPromotionLogo(container.getpromotionList()[0].getBase64Logo());
					mSendBtn.setVisibility(View.VISIBLE);
					mCode.setVisibility(View.VISIBLE);
					mCode.setHint(R.string.promotion_get_code_hint);
					mPromotionInfo.setText(container.getpromotionList()[0].getInfoMessage());
					String smallInfo = container.getpromotionList()[0].getSmallInfoMessage();
					// A null small message leaves the view's current text in place.
					if (smallInfo != null) {
						mPromotionSmallInfo.setText(smallInfo);
					}
				} else {
					// With no active promotion, the user sees a dialog and the callback gets the
					// same empty message the back actions send.
					AlertDialogs.showMessageResOkDialog(getContext(), R.string.promotion_nothing_dialog);
					getCallback().showMessage("");
				}
			}
			@Override
			public void onSuccess(Object result) {
				// The fragment may have been detached while the request ran; returning avoids
				// touching views with no activity.
				if(getActivity() == null)
					return;
				getActivity().runOnUiThread(() -> showPromotion(result));
			}
			
			@Override
			public void onFailure(Exception ex) {
			}

			@Override
			public void onEmpty() {
			}
		});
		task.execute();
	}

	private void onBackClicked(View view) {
			 getCallback().showMessage("");
	}

	private void onSendClicked(View view) {
			sendPromotionCode();
	}

	/**
	 * Returning true marks the menu click as consumed.
	 */
	private boolean onSendMenuClicked(MenuItem item) {
			sendPromotionCode();
			return true;
	}

	private void sendPromotionCode() {
		// An empty field sends nothing and shows no feedback. The text is sent untrimmed, so a
		// single space counts as a code.
		if (mCode.getText().toString().length() > 0) {
			PromotionUseCodeRequest promotionUseCode = new PromotionUseCodeRequest(mCode.getText().toString());
			RetryingRequestTask taskPromotionUseCode = new RetryingRequestTask(getActivity(), promotionUseCode);
			taskPromotionUseCode.setMessageRes(R.string.msg_user_data_loading);
			taskPromotionUseCode.setListener(new AbstractAsyncTask.TaskListener() {
				@Override
				public void onSuccess(Object result) {
					// An accepted code leaves the screen. A failure keeps it open, and the task shows the
					// error.
					dismissAndNotify();
				}

				@Override
				public void onFailure(Exception ex) {
				}

				@Override
				public void onEmpty() {
				}
			});
			taskPromotionUseCode.execute();
		}
	}

	/**
	 * The logo is drawn as a square whose side is 35% of the display height. For example, a 2000
	 * px tall display gives a 700×700 view. Without an activity, the bitmap is still set but keeps
	 * its layout size.
	 */
	private void showPromotionLogo(String base64Logo) {
		Bitmap bmp = ImageHelper.decodeBitmap(base64Logo);
        mPromotionLogo.setImageBitmap(bmp);
        DisplayMetrics metrics = new DisplayMetrics();
        if(getActivity() != null && getActivity().getWindowManager() != null) {
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        int size = (int)(metrics.heightPixels * 0.35F);
			ViewGroup.LayoutParams params = mPromotionLogo.getLayoutParams();
			params.width = size;
			params.height = size;
			mPromotionLogo.setLayoutParams(params);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so the platform calls onPrepareOptionsMenu, where the send item is configured.
		setHasOptionsMenu(true);
		showProgress();
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_active_promotion, container, false);
		mSendBtn = root.findViewById(R.id.send_code_button);
		mCode = root.findViewById(R.id.promotion_code);
		mPromotionInfo = root.findViewById(R.id.promotion_info);
		mPromotionLogo = root.findViewById(R.id.promotion_logo);
		mPromotionSmallInfo = root.findViewById(R.id.promotion_small_info);

		mSendBtn.setOnClickListener(v -> onSendClicked(v));

		// hideProgress in refreshPromotion runs as soon as the task is started, not when it
		// finishes.
		refreshPromotion();
		
		return root;
	}
	
	/**
	 * Unlike the base version, this does not hide progress or catch callback exceptions.
	 * getCallback fetches the callback again if it was cleared.
	 */
	@Override
	public void dismissAndNotify() {
		getCallback().showMessage("");
	}

	/**
	 * Loading is skipped when the fragment has no activity.
	 */
	protected void refreshPromotion() {
		if(getActivity() != null) {
			loadPromotion();
		}
		hideProgress();
	}
}
