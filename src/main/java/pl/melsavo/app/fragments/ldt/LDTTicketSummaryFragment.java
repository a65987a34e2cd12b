/*
 * Shows one LDTTicket, taken from the fragment arguments, across the three pages of a ViewFlipper
 * that the user steps through with dialog button codes. A background thread looks up the provider,
 * decodes the logo and QR bitmaps and sizes views from the screen metrics, then hands everything
 * to the UI thread, which fills the views and hides the progress shown in onCreate. A main-looper
 * timer checks once a second whether the provider logo's validity window has passed and, if so,
 * cancels the logo animation. On resume, an unvalidated ticket with a codeword prompts for
 * validation; success turns the background green and saves the ticket to TicketCache.
 */
package pl.melsavo.app.fragments.ldt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.support.ImageHelper;
import app.support.MoneyFormat;
import app.support.TestEnvironment;
import app.support.TimeUtils;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.ldtransport.LDTProvider;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketFormParam;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

import app.cache.ProviderCache;
import app.cache.TicketCache;

import app.dialogs.ValidateTicketDialogs;

import dialogs.DialogUtils;

public class LDTTicketSummaryFragment extends MelsavoBaseFragment {

    /**
     * Kept so that the runnable posted to paramsContainer can inflate parameter rows after
     * onCreateView has returned.
     */
    private LayoutInflater mInflater;

    /**
     * Holds three pages, indexed 0 to 2; onDialogResult and onResumeHook depend on that count.
     */
    private ViewFlipper mViewFlipper;
    /**
     * Set in loadTicketFromArguments and stays null if neither argument key is present; it is read
     * both by the loading thread and on the UI thread.
     */
    private LDTTicket mLDTTicket;

    /**
     * Each container is set to 70% of the screen height in bindTicketViews and turns green when
     * the ticket is already validated.
     */
    private ScrollView mFirstViewContainer;
    private ScrollView mSecondViewContainer;
    private ScrollView mThirdViewContainer;

    private ImageView mProviderLogo1;
    private ImageView mProviderLogo2;
    /**
     * One instance is set on both logo views, so a single cancel stops both; it stays null when
     * there is no logo or when the Espresso check fails.
     */
    private Animation animation;
    private LinearLayout paramsContainer;

    /**
     * Chooses between goBack("") and goBack() in dismissAndNotify.
     */
    private boolean calledFromHistory = false;

    /**
     * Written by the loading thread and read by the timer on the main thread; it is set only for
     * provider id 4, to 3600000 ms, which is one hour.
     */
    private long logoValidTimeInMillis = 0;
    /**
     * While false, isLogoValid returns true and the timer never cancels the animation.
     */
    private boolean isLogoValidTime = false;

    /**
     * Both are kept so that onDestroyView can remove the repeating runnable.
     */
    private Handler logoHandler;
    private Runnable logoRunnable;

    // 0 shows the previous page, 1 the next one
    @Override
    public void onDialogResult(int buttonCode) {
        // On the first page (index 0) nothing happens, because the flipper does not wrap around.
        if (buttonCode == 0) {
            if (mViewFlipper.getDisplayedChild() > 0) {
                // With showHints off, the "_zero" animation resources replace the sliding ones.
                if (Constants.showHints) {
                    mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left);
                    mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right);
                } else {
                    mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left_zero);
                    mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right_zero);
                }
                mViewFlipper.showPrevious();
            }
        } else if (buttonCode == 1 && mViewFlipper.getDisplayedChild() < 2) {
            if (Constants.showHints) {
                mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
                mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);
            } else {
                mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right_zero);
                mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left_zero);
            }
            mViewFlipper.showNext();
        }
    }

    @Override
    public void dismissAndNotify() {
        // Hides the progress here as well, because the null-ticket path can leave before
        // bindTicketViews has hidden it.
        hideProgress();
        if (calledFromHistory) {
            getCallback().goBack("");
        } else {
            getCallback().goBack();
        }
    }

    @Override
    protected void setupActionBar(ActionBar ab, Toolbar toolbar, final MelsavoSubBar appBar2) {
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        // The arrow leads to the same exit as onResume's listener, through dismissAndNotify.
        toolbar.setNavigationOnClickListener(this::onNavigateUp);
        toolbar.setSubtitle("");
        toolbar.setTitle(R.string.go_back);
        setupBackArrow(toolbar);
    }

    private void onNavigateUp(View view) {
        dismissAndNotify();
    }

    /**
     * Checks the logo once a second on the main looper and cancels the shared logo animation once
     * isLogoValid turns false. The runnable reposts itself every time, including after the
     * animation has been cancelled, until the view is destroyed.
     */
    private void startLogoTimer() {
        logoHandler = new Handler(Looper.getMainLooper());
        // The runnable reposts to this local copy, so it keeps using the handler it was created
        // with.
        final Handler handler = logoHandler;
        logoRunnable = new Runnable() {
            @Override
            public void run() {
                // The timer starts right after the loading thread, so the first checks can run
                // before bindTicketViews assigns animation; the null check covers that.
                if (!isLogoValid(logoValidTimeInMillis) && animation != null) {
                    animation.cancel();
                }
                handler.postDelayed(this, 1000);
            }
        };
        // The first check runs on the next looper pass, not after one second.
        handler.post(logoRunnable);
    }

    @Override
    public void onDestroyView() {
        // Guards the case where the view is destroyed before startLogoTimer has ever run.
        if (logoHandler != null) {
            logoHandler.removeCallbacks(logoRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // No prompt on the third page (index 2).
        if (mViewFlipper.getDisplayedChild() != 2) {
            // The prompt needs a non-null codeword that is not a single space and a ticket not yet
            // validated; the dialog passes its boolean result to validateTicket.
            if (mLDTTicket.getHiddenCodeword() != null && !mLDTTicket.isTicketValidated() && !mLDTTicket.getHiddenCodeword().equals(" ")) {
                ValidateTicketDialogs.createValidateTicketDialog(getActivity(), true, mLDTTicket.getHiddenCodeword(),
                        aBoolean -> validateTicket(aBoolean)).show();
            }
        }
    }

    private void validateTicket(boolean aBoolean) {
        // A false result changes nothing.
        if (aBoolean) {
            DialogUtils.showMessage(getActivity(), mLDTTicket.getHiddenCodewordAnswer());
            // Colours the flipper itself, whereas bindTicketViews colours the three containers for
            // tickets that were validated earlier.
            mViewFlipper.setBackgroundColor(Color.parseColor("#04c804"));
            mLDTTicket.setTicketValidated(true);
            try {
                // The id is turned into a string key. If saving throws FatalException, the
                // in-memory flag stays true for this screen while the cached copy is left as it
                // was.
                TicketCache.saveTicket(getActivity(), mLDTTicket.getId() + "", mLDTTicket);
            } catch (FatalException e) {
                // ignore
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays visible until bindTicketViews or dismissAndNotify hides it.
        showProgress();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.group_delete, false);
        menu.findItem(R.id.action_delete_element).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_buy_ticket, false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_delete_element).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mInflater = inflater;
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_summary_ldt_ticket, container, false);
        // Every view field is looked up before the ticket is loaded, because the loading thread
        // and its UI callbacks use these fields.
        mViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.ldt_summary_main_view);
        mFirstViewContainer = (ScrollView) mRootView.findViewById(R.id.first_view_container);
        mSecondViewContainer = (ScrollView) mRootView.findViewById(R.id.secnd_view_container);
        mThirdViewContainer = (ScrollView) mRootView.findViewById(R.id.third_view_container);
        mProviderLogo1 = (ImageView) mRootView.findViewById(R.id.provider_logo_1);
        mProviderLogo2 = (ImageView) mRootView.findViewById(R.id.provider_logo_2);
        paramsContainer = (LinearLayout) mRootView.findViewById(R.id.params_container);
        loadTicketFromArguments();
        loadTicketSummary();
        // Started after loading begins; isLogoValid keeps returning true until the loading thread
        // sets isLogoValidTime.
        startLogoTimer();
        return mRootView;
    }

    private void loadTicketFromArguments() {
        Bundle args = getArguments();
        // SUMMARY_TICKET wins if both keys are present; only the history key sets
        // calledFromHistory.
        if (args != null && args.containsKey("SUMMARY_TICKET")) {
            this.mLDTTicket = (LDTTicket) args.getSerializable("SUMMARY_TICKET");
        } else if (args != null && args.containsKey("SUMMARY_TICKET_FROM_HISTORY")) {
            calledFromHistory = true;
            this.mLDTTicket = (LDTTicket)
                    args.getSerializable("SUMMARY_TICKET_FROM_HISTORY");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMenu is null until the options menu has been created.
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, false);
            mMenu.findItem(R.id.action_delete_element).setVisible(false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, false);
        }
        // The toolbar is looked up from the activity on every resume, and its navigation click is
        // routed again to dismissAndNotify.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(v -> onToolbarClick(v));
            setupBackArrow(mToolbar);
        }
    }

    private void onToolbarClick(View view) {
        dismissAndNotify();
    }

    protected void loadTicketSummary() {
        // Without a ticket, the error is shown and the fragment leaves at once, so no loading
        // thread starts.
        if (mLDTTicket == null) {
            hideProgress();
            DialogUtils.showError(getActivity());
            dismissAndNotify();
        } else {
           startTicketLoad(mRootView);
        }
    }

    private void startTicketLoad(final ViewGroup mRootView) {
        // A new thread on each call; results return through paramsContainer.post and
        // runOnUiThread.
        new Thread(() -> prepareTicketData(mRootView)).start();
    }

    private void prepareTicketData(ViewGroup mRootView) {
        int providerId = mLDTTicket.getProviderId();
        // If no provider is found, the logo stays null, so both logo views are hidden and the
        // timer never cancels anything.
        LDTProvider provider = ProviderCache.findProvider(getActivity(), providerId);
        Bitmap providerLogo = null;
        if (provider != null) {
            providerLogo = ImageHelper.decodeBitmap(provider.getBase64Logo());
            // Only provider id 4 gets a timed logo window.
            if (provider.getId() == 4) {
                logoValidTimeInMillis = 3600000L;
                isLogoValidTime = true;
            }
        }

        TicketFormParam[] ticketFormParams = mLDTTicket.getTicketFormParams();
        // Views are only looked up here; every view write happens in the lambdas run on the UI
        // thread.
        TextView ticketCaption1 = (TextView) mRootView.findViewById(R.id.ticket_caption_text_1);
        TextView ticketCaption2 = (TextView) mRootView.findViewById(R.id.ticket_caption_text_2);
        TextView ticketCaption3 = (TextView) mRootView.findViewById(R.id.ticket_caption_text_3);
        TextView ticketStartStation = (TextView) mRootView.findViewById(R.id.ticket_start_station);
        TextView ticketViaStation = (TextView) mRootView.findViewById(R.id.ticket_via_station);
        TextView ticketEndStation = (TextView) mRootView.findViewById(R.id.ticket_end_station);
        TextView ticketDescription = (TextView) mRootView.findViewById(R.id.ticket_tariff);
        TextView ticketValidTime = (TextView) mRootView.findViewById(R.id.ticket_valid_time);
        TextView ticketCodeword = (TextView) mRootView.findViewById(R.id.ticket_codeword_text);

        String caption = mLDTTicket.getName();
        String fromName = mLDTTicket.getFromName();
        String viaName = mLDTTicket.getThroughName();
        String destName = mLDTTicket.getDestName();
        String tariff = mLDTTicket.getDescription();
        String valid = mLDTTicket.getValidTime();
        String codeword = mLDTTicket.getCodeword();

        // The rows are built on the UI thread. A null array hides the container; an empty array
        // shows it with no rows. Every "@" is removed from names and values, so "@Seat@" becomes
        // "Seat".
        paramsContainer.post(() -> {
        if (ticketFormParams == null) {
            paramsContainer.setVisibility(View.GONE);
        } else {
            paramsContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < ticketFormParams.length; i++) {
                TicketFormParam param = ticketFormParams[i];

                LinearLayout item = (LinearLayout) mInflater.inflate(R.layout.item_ticket_param_result, paramsContainer, false);
                TextView name = (TextView) item.findViewById(R.id.param_name);
                TextView result = (TextView) item.findViewById(R.id.param_result);

                name.setText(param.getName().replace("@", ""));
                result.setText(param.getValue().replace("@", ""));
                paramsContainer.addView(item);
            }
        }
        });

        TextView ticketPriceText = (TextView) mRootView.findViewById(R.id.ticket_price_text);
        TextView ticketId = (TextView) mRootView.findViewById(R.id.ticket_id_text);
        TextView ticketPurchaseTime = (TextView) mRootView.findViewById(R.id.ticket_purchase_time_text);
        // The price is formatted from cents by MoneyFormat.formatCents.
        String formattedPriceCents = MoneyFormat.formatCents(mLDTTicket.getPrice());
        String id = mLDTTicket.getId() + "";
        String purchaseTime = mLDTTicket.getPurchaseTime();
        ImageView ticketQRImage = mRootView.findViewById(R.id.qr_code_image);
        // The string form of the QR is tried first; raw bytes are decoded only when that gives
        // null and the byte array is present.
        Bitmap ticketQRCode = ImageHelper.decodeBitmap(mLDTTicket.getQrCode());
        Bitmap ticketQRCodeFromBytes = null;

        if (ticketQRCode == null && mLDTTicket.getQrCodeByteArray() != null) {
            ticketQRCodeFromBytes = BitmapFactory.decodeByteArray(mLDTTicket.getQrCodeByteArray(), 0, mLDTTicket.getQrCodeByteArray().length);
        }

        final Bitmap finalProviderLogo = providerLogo;

        final Bitmap finalTicketQRCodeFromBytes = ticketQRCodeFromBytes;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // If the activity is gone, the metrics stay at zero and every derived size is 0.
        if (getActivity() != null)
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // Example: on a 1920x1080 screen, heightInScrollView is 1344, widthInScrollView is 756 and
        // logoSize is (int) 105.6, which is 105.
        final int heightInScrollView = (int) (screenHeight * 0.7f);
        final int widthInScrollView = (int) (screenWidth * 0.7f);
        final int logoSize = (int) (screenHeight * 0.055f);

        // With no activity, the views are never bound and the progress stays visible.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> bindTicketViews(heightInScrollView, finalProviderLogo, logoSize, ticketCaption1, caption, ticketCaption2, ticketCaption3,
                    ticketStartStation, fromName, viaName, mRootView, ticketViaStation, ticketEndStation,
                    destName, ticketDescription, tariff, ticketValidTime, valid, ticketCodeword, codeword,
                    ticketPriceText, formattedPriceCents, ticketId, id, ticketPurchaseTime, purchaseTime, ticketQRCode,
                    ticketQRImage, widthInScrollView, widthInScrollView, finalTicketQRCodeFromBytes));
    }

    /**
     * Runs on the UI thread with every value computed by prepareTicketData. The QR image gets
     * widthInScrollView for both sides, which makes it square.
     */
    private void bindTicketViews(int heightInScrollView, Bitmap finalProviderLogo, int logoSize, TextView ticketCaption1, String caption, TextView ticketCaption2, TextView ticketCaption3, TextView ticketStartStation, String fromName, String viaName, ViewGroup mRootView, TextView ticketViaStation, TextView ticketEndStation, String destName, TextView ticketDescription, String tariff, TextView ticketValidTime, String valid, TextView ticketCodeword, String codeword,
                                 TextView ticketPriceText, String formattedPriceCents, TextView ticketId, String id,
                                 TextView ticketPurchaseTime, String purchaseTime, Bitmap ticketQRCode, ImageView ticketQRImage,
                                 int widthInScrollView1, int widthInScrollView2, Bitmap finalTicketQRCodeFromBytes) {


        //resize FirstViewScroll for the size of the layout
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFirstViewContainer.getLayoutParams();
        // The cast requires each container to sit in a FrameLayout.
        params.height = heightInScrollView;
        mFirstViewContainer.setLayoutParams(params);
        //resize SecondViewScroll for the size of the layout
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mSecondViewContainer.getLayoutParams();
        params2.height = heightInScrollView;
        mSecondViewContainer.setLayoutParams(params2);
        //resize ThirdtViewScroll for the size of the layout
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) mThirdViewContainer.getLayoutParams();
        params3.height = heightInScrollView;
        mThirdViewContainer.setLayoutParams(params3);

        if (finalProviderLogo != null) {
            mProviderLogo1.setImageBitmap(finalProviderLogo);
            mProviderLogo2.setImageBitmap(finalProviderLogo);

            // Without this check passing, the logos stay static and animation stays null.
            if (TestEnvironment.ifNotEspresso(true)) {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_logo);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);
                mProviderLogo1.setAnimation(animation);
                mProviderLogo2.setAnimation(animation);
            }

            LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) mProviderLogo1.getLayoutParams();
            params5.height = logoSize;
            // Logos are twice as wide as they are tall, so logoSize 105 gives 210x105.
            params5.width = 2 * logoSize;
            mProviderLogo1.setLayoutParams(params5);

            LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) mProviderLogo2.getLayoutParams();
            params6.height = logoSize;
            params6.width = 2 * logoSize;
            mProviderLogo2.setLayoutParams(params6);
        } else {
            mProviderLogo1.setVisibility(View.GONE);
            mProviderLogo2.setVisibility(View.GONE);
        }

        ticketCaption1.setText(caption);
        ticketCaption2.setText(caption);
        ticketCaption3.setText(caption);
        ticketStartStation.setText(fromName);
        //prepare ticket for viaStations
        if (viaName == null) {
            mRootView.findViewById(R.id.via_container).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.via_container).setVisibility(View.VISIBLE);
            ticketViaStation.setText(viaName);
        }
        ticketEndStation.setText(destName);
        ticketDescription.setText(tariff);
        ticketValidTime.setText(valid);
        ticketCodeword.setText(codeword);
        ticketPriceText.setText(formattedPriceCents);
        ticketId.setText(id);
        ticketPurchaseTime.setText(purchaseTime);

        // A bitmap decoded from the string form takes priority over one decoded from bytes; if
        // both are null, the image is hidden.
        if (ticketQRCode != null) {
            ticketQRImage.setImageBitmap(ticketQRCode);

            //resize QRimage for the size of the layout
            LinearLayout.LayoutParams paramsQR = (LinearLayout.LayoutParams) ticketQRImage.getLayoutParams();
            paramsQR.width = widthInScrollView1;
            // The width value is used for the height too, so a 756 px width gives a 756x756 QR.
            paramsQR.height = widthInScrollView2;
            ticketQRImage.setLayoutParams(paramsQR);
        } else if (finalTicketQRCodeFromBytes != null) {
            ticketQRImage.setImageBitmap(finalTicketQRCodeFromBytes);

            //resize QRimage for the size of the layout
            LinearLayout.LayoutParams paramsQR = (LinearLayout.LayoutParams) ticketQRImage.getLayoutParams();
            paramsQR.width = widthInScrollView1;
            paramsQR.height = widthInScrollView2;
            ticketQRImage.setLayoutParams(paramsQR);
        } else {
            ticketQRImage.setVisibility(View.GONE);
        }
        // Shows tickets that were validated on an earlier visit as green on all three pages.
        if (mLDTTicket.isTicketValidated()) {
            mFirstViewContainer.setBackgroundColor(Color.parseColor("#04c804"));
            mSecondViewContainer.setBackgroundColor(Color.parseColor("#04c804"));
            mThirdViewContainer.setBackgroundColor(Color.parseColor("#04c804"));
        }
        // The flipper is revealed only once every view has been filled.
        this.mRootView.findViewById(R.id.ldt_summary_main_view).setVisibility(View.VISIBLE);
        hideProgress();

    }

    /**
     * The parameter carries the logoValidTimeInMillis field's value. Without getValidToTimestamp,
     * the logo stays valid until getTimestamp plus the window; for example, a timestamp of 1000000
     * plus 3600000 stays valid while TimeUtils.estimateTime() is below 4600000. With a valid-to
     * timestamp, the window is ignored and only that timestamp counts.
     */
    private boolean isLogoValid(long logoValidTimeInMillis) {
        if (!isLogoValidTime) return true;

        Long ticketValidToTimeStamp = mLDTTicket.getValidToTimestamp();
        Long ticketTimeStamp = mLDTTicket.getTimestamp();

        if (ticketValidToTimeStamp == null) {
            return (ticketTimeStamp + logoValidTimeInMillis) > TimeUtils.estimateTime();
        } else {
            return TimeUtils.estimateTime() < ticketValidToTimeStamp;
        }
    }
}
