/*
 * Shows the details of one stored ticket: its name, person counts, validity dates, price, optional
 * fee and extra info, its QR code and its logo. onCreateView binds the views, reads the ticket
 * from the arguments and then calls populateViews, which fills them in and ends the progress
 * indicator that onCreateView started. setupActionBar only stores the sub bar and toolbar;
 * configureBars uses them on creation and again on every resume. Every back action goes through
 * dismissAndNotify, which picks its navigation call by whether the ticket arrived under the
 * history key.
 */
package pl.melsavo.app.fragments.bririnex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import app.support.ImageHelper;
import app.support.MoneyFormat;
import app.support.TimeUtils;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

/**
 * Shows the summary of one BririnexTicket, read from the fragment arguments, including its QR code
 * and logo.
 */
public class BririnexTicketSummaryFragment extends MelsavoBaseFragment {

    /**
     * Assigned only in setupActionBar, so configureBars checks it for null before using it.
     */
    private MelsavoSubBar mSubBar;
    private BririnexTicket mBririnexTicket;
    private TextView mBririnexName, mBririnexPerson, mBririnexHalfPerson, mBririnexDayFrom, mBririnexDayTo, mBririnexPrice, mBririnexAdditionalInfo;
    private RelativeLayout mBririnexHalfPersonBox;
    private ImageView mQrCode, mBririnexLogo;
    private TextView mTicketServicePayment;
    private RelativeLayout mTicketServicePaymentRelativeLayout;
    /**
     * Set to true only when the ticket was read from the history argument, and decides which
     * navigation call dismissAndNotify makes.
     */
    private boolean calledFromHistory = false;

    /**
     * If both keys are present, the history key wins because it is read last. With neither key,
     * mBririnexTicket stays null and populateViews fails on getFee().
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("ACTIVE_BRIRINEX_TICKET")) {
                calledFromHistory = false;
                mBririnexTicket = (BririnexTicket) args.getSerializable("ACTIVE_BRIRINEX_TICKET");
            }
            if (args.containsKey("SUMMARY_TICKET_FROM_HISTORY")) {
                calledFromHistory = true;
                mBririnexTicket = (BririnexTicket) args.getSerializable("SUMMARY_TICKET_FROM_HISTORY");
            }
        }
    }

    /**
     * Called from populateViews and from onResume, so the sub bar title, app bar logo, back arrow
     * and hidden menu groups are restored each time the fragment comes back to the foreground.
     */
    private void configureBars() {
        if (mSubBar != null) {
            mSubBar.setVisibility(View.VISIBLE);

            if (mBririnexTicket != null) {
                mSubBar.setFragmentTitle(mBririnexTicket.getBririnexCategoryName());
            }

            mSubBar.setFragmentTitleVisibility(View.VISIBLE);
        }

        // Needs an attached activity; both callers check getActivity() before calling in.
        getActivity().findViewById(R.id.app_bar_logo).setVisibility(View.VISIBLE);

        // Configure home icon
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            mToolbar.setNavigationOnClickListener(this::onBackClicked);
            setupBackArrow(mToolbar);
        }

        // Hides the favorite, parking and buy-ticket groups so those actions do not appear on this
        // screen.
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, false);
        }
    }

    /**
     * A null Base64 logo hides the logo view. Otherwise the logo is decoded and shown; a sliding
     * animation then runs only while the ticket is still valid, and an expired ticket or one with
     * no timestamp gets no animation and is pushed to the right of its LinearLayout parent.
     */
    private void showLogo() {
        if (mBririnexTicket.getBase64Logo() == null) {
            mBririnexLogo.setVisibility(View.GONE);
            return;
        }
        Bitmap logoBitmap = ImageHelper.decodeBitmap(mBririnexTicket.getBase64Logo());
        mBririnexLogo.setImageBitmap(logoBitmap);

        // Start animation while the ticket is still valid
        Date validTo = mBririnexTicket.getValidToTimestamp() == null ? null : new Date(mBririnexTicket.getValidToTimestamp());
        if (validTo != null && validTo.after(new Date(TimeUtils.estimateTime()))) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_logo);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            mBririnexLogo.setAnimation(animation);
        } else {
            ViewParent parent = mBririnexLogo.getParent();
            if (parent != null && parent instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) parent;
                linearLayout.setGravity(Gravity.RIGHT);
            }
        }
    }

    /**
     * A null QR string hides the view. Otherwise the decoded code is drawn as a square whose side
     * is 24% of the display height, so a 2000 px tall screen gives 480 x 480 px.
     */
    private void showQrCode() {
        if (mBririnexTicket.getQrCode() == null) {
            mQrCode.setVisibility(View.GONE);
            return;
        }
        Bitmap qrCodeBitmap = ImageHelper.decodeBitmap(mBririnexTicket.getQrCode());
        mQrCode.setImageBitmap(qrCodeBitmap);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Any exception from the metrics lookup is swallowed, leaving the metrics at their freshly
        // constructed values.
        try {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        } catch (Exception ignore) {
        }
        int qrSize = (int) (displayMetrics.heightPixels * 0.24F);
        // The existing layout params are edited in place and then set again so the new size
        // triggers a layout request.
        ViewGroup.LayoutParams params = mQrCode.getLayoutParams();
        params.width = qrSize;
        params.height = qrSize;

        mQrCode.setLayoutParams(params);
    }

    private void onBackClicked(View view) {
        dismissAndNotify();
    }

    /**
     * Hides the progress indicator first in case it is still showing. Tickets opened from history
     * pop the back stack with an empty name; all others use goBack.
     */
    @Override
    public void dismissAndNotify() {
        hideProgress();
        if(!calledFromHistory){
            this.getCallback().goBack();
        } else{
            this.getCallback().popBackStack("");
        }
    }

    /**
     * Stores references only; the actual bar setup is done in configureBars.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        mSubBar = subBar;
        mToolbar = toolbar;
    }

    /**
     * Must run after the views are bound and readArguments has set the ticket. It does nothing
     * while the fragment is detached.
     */
    protected void populateViews() {
        if (getActivity() != null) {
            configureBars();

            // The fee is passed to MoneyFormat.formatCents, so it is in cents. A fee of zero or
            // less leaves the service payment row at its layout default.
            if(mBririnexTicket.getFee() > 0){
                int textResource;
                // Constants.firstRun selects the German fee text, otherwise the Polish text is
                // used; both are formatted with the same fee string.
                if(Constants.firstRun){
                    textResource = R.string.bririnex_tax_info_de;
                } else {
                    textResource = R.string.bririnex_tax_info_pl;
                }

                mTicketServicePaymentRelativeLayout.setVisibility(View.VISIBLE);
                mTicketServicePayment.setText(getString(textResource, MoneyFormat.formatCents(mBririnexTicket.getFee())));
            }

            mBririnexName.setText(mBririnexTicket.getBririnexName());
            mBririnexPerson.setText(String.valueOf(mBririnexTicket.getPersons()));
            // Hides the half-person row when the count is null or 0; the text is still set
            // afterwards.
            if (mBririnexTicket.getHalfPersons() == null || mBririnexTicket.getHalfPersons() == 0) {
                mBririnexHalfPersonBox.setVisibility(View.GONE);
            }
            mBririnexHalfPerson.setText(String.valueOf(mBririnexTicket.getHalfPersons()));
            mBririnexDayFrom.setText(mBririnexTicket.getValidFrom());
            mBririnexDayTo.setText(mBririnexTicket.getValidTo());
            mBririnexPrice.setText(MoneyFormat.formatCents(mBririnexTicket.getPrice()));
            // Additional info is shown only when it is non-null and non-empty, otherwise it is
            // hidden.
            if(mBririnexTicket.getAdditionalInfoText() != null && !mBririnexTicket.getAdditionalInfoText().isEmpty()){
                mBririnexAdditionalInfo.setText(mBririnexTicket.getAdditionalInfoText());
                mBririnexAdditionalInfo.setVisibility(View.VISIBLE);
            } else{
                mBririnexAdditionalInfo.setVisibility(View.GONE);
            }

            // Each helper hides its own view when its data is missing.
            showQrCode();
            showLogo();

            mBririnexTicket.getQrCode();
            mBririnexTicket.getBase64Logo();

            // Pairs with the showProgress call in onCreateView.
            hideProgress();
        }
    }

    /**
     * The views are bound before readArguments and populateViews because populateViews writes into
     * all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        showProgress();
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_bririnex_summary, container, false);
        mBririnexName = (TextView) mRootView.findViewById(R.id.ticket_provider);
        mBririnexPerson = (TextView) mRootView.findViewById(R.id.bririnex_person);
        mBririnexHalfPersonBox = (RelativeLayout) mRootView.findViewById(R.id.bririnex_halfperson_box);
        mBririnexHalfPerson = (TextView) mRootView.findViewById(R.id.bririnex_halfperson);
        mBririnexDayFrom = (TextView) mRootView.findViewById(R.id.bririnex_day_from);
        mBririnexDayTo = (TextView) mRootView.findViewById(R.id.bririnex_day_to);
        mBririnexPrice = (TextView) mRootView.findViewById(R.id.tickets_price);
        mQrCode = (ImageView) mRootView.findViewById(R.id.qr_code_image);
        mBririnexLogo = (ImageView) mRootView.findViewById(R.id.provider_logo);
        mTicketServicePaymentRelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.bririnex_ticket_payment_service);
        mTicketServicePayment = (TextView) mRootView.findViewById(R.id.ticket_payment_service_price);
        mBririnexAdditionalInfo = (TextView) mRootView.findViewById(R.id.bririnex_additional_info_sum);
        readArguments();
        populateViews();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            configureBars();
        }
    }
}
