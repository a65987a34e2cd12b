/*
 * Shows one bought public transport ticket on three pages of a ViewFlipper, with an older and a
 * newer layout variant, and lets the user buy its dual part, return it, or rescan it. onCreateView
 * finds the views, reads the ticket from the arguments and calls loadTicketData. That starts a
 * worker thread running populateTicketViews and then extracted, which load the tariff and work out
 * texts and QR data, then post bindTicketViews to the UI thread to fill and reveal the layout. Up
 * to three main-looper Handlers (provider polling, logo watchdog, validity timer) re-post
 * themselves until onDestroyView removes their callbacks. FLAG_SECURE is set in onResume and
 * cleared in onPause.
 */
package pl.melsavo.app.fragments.public_transport;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.actions.SecurePaymentAuth;

import app.ticket2.TariffUpdater;
import app.ticket2.TicketUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.support.SpeechTextUtils;
import app.support.TestEnvironment;

import app.util.ActivityUiKt;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.MelsavoResponseException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.public_transport.bar_code.RybnikScannerActivity;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TicketExtended;
import pl.melsavo.app.model.pojo.publictransport.TicketFormParam;
import pl.melsavo.app.model.pojo.publictransport.TicketTimeSecurity;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.model.pojo.publictransport.TransportTicketDescription;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

import app.callback.ErrorCompleteCallback;
import app.callback.PublicTransportTicketCallback;
import app.callback.StringCallback;

import storage.TransportTicketStorage;

import app.dialogs.AlertDialogs;
import app.dialogs.TicketCancelDialog;
import app.dialogs.ValidateTicketDialogs;

import app.providers.ProviderRefresher;

import dialogs.DialogUtils;

import kotlin.Unit;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.persistence.TicketCaches;

import app.support.ImageHelper;
import app.support.MoneyFormat;
import app.support.TimeUtils;

import grid.BitMatrixView;

/**
 * mRootView, mMenu, mToolbar, getCallback, showProgress and hideProgress come from
 * MelsavoBaseFragment. mTransportTicket is the ticket being shown, and every binding step reads
 * it.
 */
public class PublicTransportTicketSummaryFragment
extends MelsavoBaseFragment {
    /**
     * Created in bindTicketViews and shared by all five logo views, so cancelling it stops every
     * logo at once. It stays null until a logo bitmap has been bound, which is why the watchdog
     * checks it first.
     */
    private Animation animation;
    private Button mDualBuyButton;
    private Button mDualBuyButtonNew;
    private Button activateAgain;
    private Button buy_more;
    private ImageView mProviderLogo1;
    private ImageView mProviderLogo2;
    private ImageView mProviderLogo3;
    private ImageView mProviderLogoNew;
    private ImageView mProviderLogoNew2;
    private TextView mNextTicketViewButton1;
    private TextView mNextTicketViewButton2;
    private TextView mNextTicketViewButton3;
    private ScrollView mFirstViewContainer;
    private ScrollView mSecondViewContainer;
    private ScrollView mThirdViewContainer;
    /**
     * Set only when the ticket came under SUMMARY_TICKET_FROM_HISTORY. dismissAndNotify then pops
     * back with onDialogDismissed instead of calling showMessage.
     */
    private boolean calledFromHistory = false;
    /**
     * Set to true in onPause and never reset to false. After the first pause, every onResume for a
     * ticket of provider 4524 leaves the screen.
     */
    private boolean ticketPaused = false;
    private LayoutInflater mInflater;
    private TransportTicket mTransportTicket;
    /**
     * Number of identical tickets in the purchase. populateTicketViews multiplies the unit price
     * by it, so a unit price of 450 with an amount of 3 is shown as the formatted value of 1350
     * cents.
     */
    private int ticketsAmount = 1;
    private ViewFlipper mViewFlipper;
    private boolean mRecreatingDualPurchaseTicketView = false;
    /**
     * Turned on by the tariff property NEW_TICKET_FORMAT. It decides which layout set
     * (main_view_new or main_view) gets the parameter rows and the QR code and is revealed.
     * Nothing here sets it back to false.
     */
    private boolean mShowNewView = false;
    private boolean isTicketExtended = false;
    /**
     * True when the tariff reports Rybnik or Czestochowa mode. It keeps buy_more hidden, including
     * during the validity timer's per-second updates.
     */
    private boolean rybnikMode = false;
    /**
     * Milliseconds derived from the tariff's LOGO_VALID_TIME in minutes: "15" gives 15 * 60 * 1000
     * = 900 000. The watchdog passes it to isLogoStillValid.
     */
    private long logoValidTimeInMillis = 0L;
    /**
     * Only when this is true does isLogoStillValid compare against time; otherwise the logo counts
     * as valid for ever.
     */
    private boolean isLogoValidTime = false;
    /**
     * Each looping Handler is kept so that onDestroyView can remove its pending runnables.
     */
    private Handler pollingHandler;
    private Handler watchdogHandler;
    private Handler validityHandler;

    /**
     * Shared by both dual buy buttons. Nothing happens until the ticket and its id are present.
     */
    private final View.OnClickListener dualBuyBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mTransportTicket != null && mTransportTicket.getId() != null) {
                // Only getDualLine() == TRUE asks the user for a line number. A FALSE or null flag
                // validates straight away with an empty line number.
                if (mTransportTicket.getDualLine() != null && !mTransportTicket.getDualLine()) {
                    validateTicketWithCode("");
                } else if (mTransportTicket.getDualLine() != null && mTransportTicket.getDualLine()) {
                    // The dialog gets the ticket's current line number and passes the entered
                    // number on to validateTicketWithCode.
                    TicketCancelDialog.askLineNumber(getActivity(), mTransportTicket.getLineNumber(), true, new StringCallback() {
                        public void onResult(String lineNumber) {
                            validateTicketWithCode(lineNumber);
                        }
                    });
                } else {
                    validateTicketWithCode("");
                }
            }
        }
    };

    /**
     * Reads the dual ticket container for the given line number and, on success, rebinds the whole
     * screen with the returned ticket. paymentStarted is cleared before the request is made.
     */
    private void validateTicketWithCode(String lineNumber) {
        SecurePaymentAuth.paymentStarted = false;
        TicketUtils.readTicketContainer(this.getActivity(), this.mTransportTicket, lineNumber, new PublicTransportTicketCallback() {

            public void onError(Exception exception) {
            }

            public void onTicketBought(BuyTicketOrderResponse buyTicketOrderResponse, FavoritePublicTransportTicket ticket, int ticketsAmount, String paymentType) {
            }

            public void onTicketContainer(TicketContainer ticketContainer) {
                // Only the container's first ticket is used. It replaces mTransportTicket, and
                // loadTicketDetails reruns the background binding, so the dual purchase time
                // appears and the dual buttons hide once a dual timestamp is present.
                if (ticketContainer != null && ticketContainer.getTransportTickets()[0] != null) {
                    PublicTransportTicketSummaryFragment.this.mTransportTicket = ticketContainer.getTransportTickets()[0];
                    PublicTransportTicketSummaryFragment.this.mRecreatingDualPurchaseTicketView = true;
                    PublicTransportTicketSummaryFragment.this.loadTicketDetails(mRootView);
                }
            }
        });
    }

    /**
     * Scans the stored TicketExtended entries for one whose ticket id matches this ticket and
     * stops at the first match. The flag it sets is later read by the validity timer to mark
     * buy_more as EXTENDED. It must run after readArguments has set the ticket.
     */
    private void checkTicketExtended() {
        if (mTransportTicket == null) {
            return;
        }
        List<TicketExtended> ticketsExtended = PublicTransportHistoryAccessor.loadTicketExtendeds(requireContext());
        for (TicketExtended tExtended : ticketsExtended) {
            if (tExtended.getTicketId() == mTransportTicket.getId()) {
                isTicketExtended = true;
                break;
            }
        }
    }

    // Periodically refreshes provider data while this provider's ticket is shown.
    private void startProviderPolling() {
        // Polling runs only for provider 4541. For other providers pollingHandler stays null.
        if (mTransportTicket.getProviderId() != 4541) return;

        // The runnable is posted at once and then re-posts itself every 15 000 ms (15 s) on the
        // main looper until onDestroyView removes it.
        Handler handler = new Handler(Looper.getMainLooper());
        pollingHandler = handler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProviderRefresher.refreshProviders(getActivity());
                handler.postDelayed(this, 15_000);
            }
        });
    }

    // Stops the logo animation once the logo is no longer valid.
    private void startAnimationWatchdog() {
        // Checks once a second, on the main looper, for the whole life of the view. Cancelling the
        // animation does not stop the loop.
        Handler handler = new Handler(Looper.getMainLooper());
        watchdogHandler = handler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Until bindTicketViews reads LOGO_VALID_TIME, isLogoValidTime is false and the
                // check always passes, so nothing is cancelled early.
                if (!isLogoStillValid(logoValidTimeInMillis))
                    if (animation != null)
                        animation.cancel();
                handler.postDelayed(this, 1_000);
            }
        });
    }

    /**
     * Needs the views already found in onCreateView. The first two next buttons advance one page.
     * The third button, on the last page, steps back twice to reach the first page.
     */
    private void setupClickListeners() {
        mDualBuyButton.setOnClickListener(dualBuyBtnListener);
        mDualBuyButtonNew.setOnClickListener(dualBuyBtnListener);
        mNextTicketViewButton1.setOnClickListener(this::onNextButton1Clicked);
        mNextTicketViewButton2.setOnClickListener(this::onNextButton2Clicked);
        mNextTicketViewButton3.setOnClickListener(this::onNextButton3Clicked);
        buy_more.setOnClickListener(this::onBuyMoreClicked);
    }

    /**
     * Callback for TicketUtils.reloadTicket after a scan. It builds a fresh summary fragment from
     * the container's first ticket. Because the ticket goes under SUMMARY_TICKET_FROM_HISTORY, the
     * new instance has calledFromHistory set.
     */
    private PublicTransportTicketCallback createHistoryTicketCallback() {
        return new PublicTransportTicketCallback() {

            // onDialogDismissed (pop to root) runs before onFragmentOpened so the reloaded summary opens on an emptied
            // stack.
            private Unit openSummary(PublicTransportTicketSummaryFragment fragment) {
                getCallback().onDialogDismissed();
                getCallback().onFragmentOpened(fragment);
                return null;
            }

            public void onError(Exception exception) {
            }

            public void onTicketBought(BuyTicketOrderResponse buyTicketOrderResponse, FavoritePublicTransportTicket ticket, int ticketsAmount, String paymentType) {
            }

            public void onTicketContainer(TicketContainer ticketContainer) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticketContainer.getTransportTickets()[0]);
                // The amount stored is the number of tickets in the container, for example 2 for a
                // two-ticket container.
                bundle.putInt("SUMMARY_TICKET_AMOUNT", ticketContainer.getTransportTickets().length);
                PublicTransportTicketSummaryFragment fragment = new PublicTransportTicketSummaryFragment();
                fragment.setArguments(bundle);
                // The navigation is posted to the UI thread, since fragment transactions and views
                // must not be touched from the callback's thread.
                ActivityUiKt.postToUiThread(PublicTransportTicketSummaryFragment.this.getActivity(), () -> openSummary(fragment));
            }
        };
    }

    /**
     * SUMMARY_TICKET wins over SUMMARY_TICKET_FROM_HISTORY, and the amount is read only in the
     * SUMMARY_TICKET branch. With no arguments, or neither key, mTransportTicket stays null and
     * loadTicketData reports that there is no ticket.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        if (args.containsKey("SUMMARY_TICKET")) {
            mTransportTicket = (TransportTicket) args.getSerializable("SUMMARY_TICKET");
            if (args.containsKey("SUMMARY_TICKET_AMOUNT")) {
                ticketsAmount = args.getInt("SUMMARY_TICKET_AMOUNT");
            }
        } else if (args.containsKey("SUMMARY_TICKET_FROM_HISTORY")) {
            calledFromHistory = true;
            mTransportTicket = (TransportTicket) args.getSerializable("SUMMARY_TICKET_FROM_HISTORY");
        }

        args.containsKey("NOT_VALIDATED_TICKET_FROM_HISTORY");
    }

    /**
     * With no time securities, the ticket's own codeword is used. Otherwise the codeword of the
     * entry that selectCurrentSecurity picks for now is used. populateTicketViews sorts the
     * entries before calling this.
     */
    private String getCurrentCodeword(TransportTicket ticket) {
        if (ticket.getTicketTimeSecuritys() == null || ticket.getTicketTimeSecuritys().length == 0) {
            return ticket.getCodeword();
        }
        TicketTimeSecurity ts = selectCurrentSecurity(ticket.getTicketTimeSecuritys());
        return ts.getCodeword();
    }

    // Picks the time security covering the current time, clamped to the first and last entry.
    private TicketTimeSecurity selectCurrentSecurity(TicketTimeSecurity[] tsArray) {
        // Expects a non-empty array sorted by validFrom in ascending order. Before the first entry
        // starts, the first entry is returned; after the last entry ends, the last one. Otherwise
        // the first entry whose inclusive [from, to] range holds now is returned.
        long time = TimeUtils.estimateTime();
        if (time < tsArray[0].getValidFromTimestamp()) {
            return tsArray[0];
        }
        if (TimeUtils.estimateTime() > tsArray[tsArray.length - 1].getValidToTimestamp()) {
            return tsArray[tsArray.length - 1];
        }
        int counter = 0;
        for (TicketTimeSecurity ts : tsArray) {
            if (TimeUtils.estimateTime() >= ts.getValidFromTimestamp() && TimeUtils.estimateTime() <= ts.getValidToTimestamp()) {
                break;
            }
            // If now falls in a gap between entries, the loop runs to the end and counter equals
            // the length. Math.min then clamps it to the last entry. Example: for [10, 20] and
            // [30, 40] at time 25, counter becomes 2 and index 1 is returned; at time 15, index 0
            // is returned.
            ++counter;
        }
        return tsArray[Math.min(counter, tsArray.length - 1)];
    }

    /**
     * Returns 0 when the fragment has no activity. The QR and SVG sizes derived from it would then
     * be 0.
     */
    private int getDisplayWidth() {
        Activity activity = getActivity();
        if (activity == null) return 0;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Uses the same time-security choice as getCurrentCodeword. The returned string is later tried
     * both as a bitmap and as SVG text.
     */
    private String getCurrentQrCode(TransportTicket ticket) {
        if (ticket.getTicketTimeSecuritys() == null || ticket.getTicketTimeSecuritys().length == 0) {
            return ticket.getQrCode();
        }
        TicketTimeSecurity ts = selectCurrentSecurity(ticket.getTicketTimeSecuritys());
        return ts.getQrCode();
    }

    /**
     * Tries the cache first. On a miss it fetches the tariff by provider id and reads the cache
     * again. It returns null when the fetch throws MelsavoResponseException or the cache is still
     * empty, and callers then go without a logo, description label or tariff properties. It is
     * called from the worker thread, so the fetch does not run on the UI thread.
     */
    private TransportTariff loadTariff(int providerId) {
        TransportTariff tariff = TariffUpdater.loadCachedTariff(getActivity(), providerId);
        if (tariff == null) {
            try {
                TariffUpdater.fetchTariffById(getActivity(), providerId);
            } catch (MelsavoResponseException e) {
                return null;
            }
            tariff = TariffUpdater.loadCachedTariff(getActivity(), providerId);
            if (tariff == null) {
                return null;
            }
        }
        return tariff;
    }

    private void onToolbarBackClicked(View view) {
        dismissAndNotify();
    }

    private void onNextButton1Clicked(View view) {
        mViewFlipper.showNext();
    }

    private void onNextButton2Clicked(View view) {
        mViewFlipper.showNext();
    }

    /**
     * From page index 2, two steps back land on index 0, the first page.
     */
    private void onNextButton3Clicked(View view) {
        mViewFlipper.showPrevious();
        mViewFlipper.showPrevious();
    }

    /**
     * The EXTENDED tag is set by the validity timer when the ticket has an extension. In that case
     * only a toast is shown. Otherwise the screen is left through showMessage("") and the purchase
     * screen opens for this ticket's id, narrowed to int.
     */
    private void onBuyMoreClicked(View view) {
        if (buy_more.getTag() != null && buy_more.getTag().equals("EXTENDED")) {
            DialogUtils.showToast(getContext(), R.string.public_transport_extended, 0);
        } else {
            getCallback().showMessage("");
            MainMenuActivity.openPublicTransportTicket(getActivity(), mTransportTicket.getId().intValue(), getCallback());
        }
    }

    /**
     * Starts a scan; the result comes back in onActivityResult under request code 557.
     */
    private void onActivateAgainClicked(View view) {
        openRybnikScanner();
    }

    /**
     * For a correct codeword, the hidden answer is shown and the three page containers are painted
     * green (#04c804), as bindTicketViews does for validated tickets. The ticket is then marked
     * validated and saved under its id as a string, so onResumeHook stops asking. If saving throws
     * FatalException, the flag stays set in memory only.
     */
    private void showCodewordResult(boolean valid) {
        if (valid) {
            DialogUtils.showCodewordToast(getActivity(), mTransportTicket.getHiddenCodewordAnswer());
            mFirstViewContainer.setBackgroundColor(Color.parseColor("#04c804"));
            mSecondViewContainer.setBackgroundColor(Color.parseColor("#04c804"));
            mThirdViewContainer.setBackgroundColor(Color.parseColor("#04c804"));
            mTransportTicket.setTicketValidated(true);
            try {
                TransportTicketStorage.saveTicket(getActivity(), "" + mTransportTicket.getId(), mTransportTicket);
            } catch (FatalException e) {
            }
        } else {
            DialogUtils.showToastRes(getActivity(), R.string.msg_wrong_codeword);
        }
    }

    /**
     * The toolbar navigation set in onResume and the back arrow set in setupActionBar both end in
     * dismissAndNotify.
     */
    private void onToolbarNavigationClicked(View view) {
        dismissAndNotify();
    }

    /**
     * Returning true consumes the menu click.
     */
    private boolean onReturnTicketMenuClicked(MenuItem item) {
        askReturnTicket();
        return true;
    }

    /**
     * Runs on the UI thread and pairs most old-layout views with their "_new" counterparts. It
     * returns null so it can be used as a Kotlin Unit lambda. It finishes by revealing one layout
     * and hiding the progress shown in onCreate. It can run more than once (after a dual
     * validation), so it clears containers and restarts the timer rather than adding to them.
     */
    private Unit bindTicketViews(TextView textView, TextView textView1, LinearLayout linearLayout, TextView textView2, String purchaseTime2, LinearLayout linearLayout1, TextView text2, TextView timeFromValid, TextView validText, Bitmap logo, TransportTariff tariff, TextView caption2, String name, TextView caption3, TextView caption1, TextView caption0, TextView desc, String description, TextView desc1, String lineNumber, ViewGroup view, TransportTicketDescription transportTicketDesc, TextView line, TextView line1, String validFrom, TextView validFrom1, String validTime, TextView validTime1, TextView validTime2, TextView codeword, String textCodeword, TextView paramsContainerLabel, TicketFormParam[] params, LinearLayout linearLayout5, LinearLayout linearLayout6, String personalId, LinearLayout paramsContainerNewLabel, TextView paramsContainerNew, TextView price, String priceString, TextView id, String idString, TextView purchaseTime, String purchaseTimeString, TextView priceText2, TextView idText2, TextView purchaseTimeText2, Bitmap qrBitmap, ImageView qrImage2, int qrWidth, int qrHeight, ImageView qrImage1, View qrView, WebView qrWebView, String qrSvg) {
        // The dual ticket labels are shown only when the ticket has a dual part.
        if (mTransportTicket.getDual() == null) {
            textView.setVisibility(View.GONE);
            textView1.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView1.setVisibility(View.VISIBLE);
        }
        // A dual part that has no dual timestamp has not been bought yet, so both buy buttons are
        // offered. After validateTicketWithCode reloads a ticket that carries a timestamp, the
        // buttons hide and the dual purchase time is shown instead.
        if (mTransportTicket.getDual() != null && mTransportTicket.getDualTimestamp() == null) {
            mDualBuyButton.setVisibility(View.VISIBLE);
            mDualBuyButtonNew.setVisibility(View.VISIBLE);
        } else {
            mDualBuyButton.setVisibility(View.GONE);
            mDualBuyButtonNew.setVisibility(View.GONE);
        }
        if (mTransportTicket.getDualTimestamp() != null) {
            linearLayout.setVisibility(View.VISIBLE);
            textView2.setText(purchaseTime2);
            linearLayout1.setVisibility(View.VISIBLE);
            text2.setText(purchaseTime2);
        }
        // Hides buy_more at once for these modes. The flag also stops the validity timer from
        // showing the button again.
        if (tariff != null && (tariff.getRybnikMode() || tariff.getCzestochowaMode())) {
            rybnikMode = true;
            buy_more.setVisibility(View.GONE);
        }
        // A validity timer starts only when a positive start timestamp exists. startValidityTimer
        // cancels any earlier loop before starting a new one.
        if (mTransportTicket.validFromTimestamp > 0) {
            timeFromValid.setVisibility(View.VISIBLE);
            startValidityTimer(timeFromValid, validText);
        }
        if (logo != null) {
            ImageHelper imageHelper = new ImageHelper(getContext());
            imageHelper.scaleToView(mProviderLogo1, logo);
            imageHelper.scaleToView(mProviderLogo2, logo);
            imageHelper.scaleToView(mProviderLogo3, logo);
            imageHelper.scaleToView(mProviderLogoNew, logo);
            imageHelper.scaleToView(mProviderLogoNew2, logo);
            // One Animation, set to repeat without end, is shared by all five logo views.
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_logo);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            boolean animateLogo = true;
            if (tariff != null) {
                Map<String, String> properties = tariff.getAdditionalProperties();
                if (properties != null && !properties.isEmpty()) {
                    // Tariff flags count as on only when the value equals "true" in any case.
                    if (properties.containsKey("NEW_TICKET_FORMAT") && properties.get("NEW_TICKET_FORMAT").equalsIgnoreCase("true")) {
                        mShowNewView = true;
                    }
                    if (properties.containsKey("LOGO_ON_ALL_SCREENS") &&
                            properties.get("LOGO_ON_ALL_SCREENS").equalsIgnoreCase("true")) {
                        mProviderLogo3.setVisibility(View.VISIBLE);
                    }
                    // l2 stays 0 when LOGO_VALID_TIME is absent. isLogoValidTime is then false, so
                    // isLogoStillValid returns true and the logo animates.
                    long l2 = 0;
                    if (properties.containsKey("LOGO_VALID_TIME")) {
                        String timeUnit = properties.get("LOGO_VALID_TIME");
                        int timeUnitValue = Integer.parseInt(timeUnit);
                        l2 = timeUnitValue * 60 * 1000;
                        logoValidTimeInMillis = l2;
                        isLogoValidTime = true;
                    }
                    animateLogo = isLogoStillValid(l2);
                }
            }
            // The animation is attached only when the logo is still valid, and this is further
            // gated by TestEnvironment.ifNotEspresso.
            if (TestEnvironment.ifNotEspresso(animateLogo)) {
                mProviderLogo1.setAnimation(animation);
                mProviderLogo2.setAnimation(animation);
                mProviderLogo3.setAnimation(animation);
                mProviderLogoNew.setAnimation(animation);
                mProviderLogoNew2.setAnimation(animation);
            }
        } else {
            mProviderLogo1.setVisibility(View.GONE);
            mProviderLogo2.setVisibility(View.GONE);
            mProviderLogoNew.setVisibility(View.GONE);
            mProviderLogoNew2.setVisibility(View.GONE);
        }
        // Each caption gets a spoken description that puts the TTS prefix before the ticket name.
        caption2.setText(name);
        caption2.setContentDescription(getString(R.string.TTS_BOUGHT_TICKET_SUMMARY).concat(name));
        caption3.setText(name);
        caption3.setContentDescription(getString(R.string.TTS_BOUGHT_TICKET_SUMMARY).concat(name));
        caption1.setText(name);
        caption1.setContentDescription(getString(R.string.TTS_BOUGHT_TICKET_SUMMARY).concat(name));
        caption0.setText(name);
        desc.setText(description);
        desc1.setText(description);
        // With no line number, the line rows of both layouts are hidden.
        if (lineNumber == null) {
            view.findViewById(R.id.ticket_line_container).setVisibility(View.GONE);
            view.findViewById(R.id.ticket_line_container_new).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ticket_line_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ticket_line_container_new).setVisibility(View.VISIBLE);
            // The line label comes from the tariff's ticket description. The new layout falls back
            // to the not-validated string when that label is null.
            if (transportTicketDesc != null) {
                TextView lineTicketLabel = (TextView) view.findViewById(R.id.ticket_line_header);
                lineTicketLabel.setText(transportTicketDesc.getLineInputLabel());
                TextView lineTicketLabel2 = (TextView) view.findViewById(R.id.ticket_line_header_new);
                if (transportTicketDesc.getLineInputLabel() == null) {
                    lineTicketLabel2.setText(requireContext().getString(R.string.ticekt_line_number_not_validated));
                } else {
                    lineTicketLabel2.setText(transportTicketDesc.getLineInputLabel());
                }
            }
            line.setText(lineNumber);
            line1.setText(lineNumber);
        }
        // Both the valid-from and valid containers hang on validFrom alone.
        if (validFrom == null) {
            view.findViewById(R.id.ticket_valid_from_container).setVisibility(View.GONE);
            view.findViewById(R.id.ticket_valid_container).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ticket_valid_from_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ticket_valid_container).setVisibility(View.VISIBLE);
            validFrom1.setText(validFrom);
        }
        if (validTime == null) {
            view.findViewById(R.id.ticket_valid_to_container).setVisibility(View.GONE);
            view.findViewById(R.id.ticket_valid_to_container_new).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ticket_valid_to_container).setVisibility(View.VISIBLE);
            validTime1.setText(validTime);
            view.findViewById(R.id.ticket_valid_to_container_new).setVisibility(View.VISIBLE);
            validTime2.setText(validTime);
        }
        // The old codeword view is hidden when the codeword is null or empty. The same codeword
        // text also goes to the new layout's codeword view.
        codeword.setText(textCodeword);
        if (textCodeword == null || textCodeword.isEmpty()) {
            codeword.setVisibility(View.GONE);
        }
        paramsContainerLabel.setText(textCodeword);
        // Both containers are cleared before filling, so a rebind after a dual validation does not
        // duplicate rows. A scan-again parameter becomes the label of the activate-again button
        // instead of a row. Other parameters become rows with every "@" removed, added only to the
        // layout chosen by mShowNewView.
        if (mInflater != null && params != null) {
            linearLayout5.setVisibility(View.VISIBLE);
            linearLayout5.removeAllViews();
            linearLayout6.setVisibility(View.VISIBLE);
            linearLayout6.removeAllViews();
            for (TicketFormParam ticketParam : params) {
                if (ticketParam.isScanAgain()) {
                    activateAgain.setVisibility(View.VISIBLE);
                    activateAgain.setText(ticketParam.getName());
                } else {
                    LinearLayout paramResult;
                    TextView param_name;
                    TextView param_result;
                    if (mShowNewView) {
                        paramResult = (LinearLayout) mInflater.inflate(R.layout.item_ticket_param_result_new, linearLayout6, false);
                        param_name = (TextView) paramResult.findViewById(R.id.param_name);
                        param_result = (TextView) paramResult.findViewById(R.id.param_result);
                        param_name.setText(ticketParam.getName().replace("@", ""));
                        param_result.setText(ticketParam.getValue().replace("@", ""));
                        linearLayout6.addView(paramResult);
                    } else {
                        paramResult = (LinearLayout) mInflater.inflate(R.layout.item_ticket_param_result, linearLayout5, false);
                        param_name = (TextView) paramResult.findViewById(R.id.param_name);
                        param_result = (TextView) paramResult.findViewById(R.id.param_result);
                        param_name.setText(ticketParam.getName().replace("@", ""));
                        param_result.setText(ticketParam.getValue().replace("@", ""));
                        linearLayout5.addView(paramResult);
                    }
                }
            }
        }
        // The personal id goes to its own container in the new layout. In the old layout it is
        // added as one more parameter row labelled with the id-number hint.
        if (personalId != null) {
            if (mShowNewView) {
                paramsContainerNewLabel.setVisibility(View.VISIBLE);
                paramsContainerNew.setText(personalId);
            } else {
                linearLayout5.setVisibility(View.VISIBLE);
                LinearLayout paramResult = (LinearLayout) mInflater.inflate(R.layout.item_ticket_param_result, linearLayout5, false);
                TextView param_name = (TextView) paramResult.findViewById(R.id.param_name);
                TextView param_result = (TextView) paramResult.findViewById(R.id.param_result);
                param_name.setText(getString(R.string.hint_id_number));
                param_result.setText(personalId);
                linearLayout5.addView(paramResult);
            }
        }
        // Price, id and purchase time are written to both layouts, whichever one is revealed.
        price.setText(priceString);
        id.setText(idString);
        purchaseTime.setText(purchaseTimeString);
        purchaseTime.setContentDescription(getContext().getResources().getString(R.string.TTS_BOUGHT_TIME).concat(purchaseTime.getText().toString()));
        priceText2.setText(priceString);
        idText2.setText(idString);
        purchaseTimeText2.setText(purchaseTimeString);
        // A decoded bitmap is preferred and sized to qrWidth by qrHeight. Otherwise a
        // BitMatrixView built from the byte array takes the ImageView's place in the chosen
        // layout's QR container, with the same size.
        if (qrBitmap != null) {
            if (mShowNewView) {
                qrImage2.setImageBitmap(qrBitmap);
                qrImage2.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) qrImage2.getLayoutParams();
                params1.width = qrWidth;
                params1.height = qrHeight;
                qrImage2.setLayoutParams(params1);
            } else {
                qrImage1.setImageBitmap(qrBitmap);
                qrImage1.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) qrImage1.getLayoutParams();
                params1.width = qrWidth;
                params1.height = qrHeight;
                qrImage1.setLayoutParams(params1);
            }
        } else if (qrView != null) {
            if (mShowNewView) {
                ((LinearLayout) view.findViewById(R.id.qr_code_image_container_new)).removeView(qrImage2);
                ((LinearLayout) view.findViewById(R.id.qr_code_image_container_new)).addView(qrView);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) qrView.getLayoutParams();
                params1.width = qrWidth;
                params1.height = qrHeight;
                qrView.setLayoutParams(params1);
            } else {
                ((LinearLayout) view.findViewById(R.id.qr_code_image_container)).removeView(qrImage1);
                ((LinearLayout) view.findViewById(R.id.qr_code_image_container)).addView(qrView);
                LinearLayout.LayoutParams paramsViewMatrix = (LinearLayout.LayoutParams) qrView.getLayoutParams();
                paramsViewMatrix.width = qrWidth;
                paramsViewMatrix.height = qrHeight;
                qrView.setLayoutParams(paramsViewMatrix);
            }
        }
        // Covers the remaining case, where there is no bitmap but there is SVG text.
        bindQrWebView(qrImage2, qrWebView, qrBitmap, qrSvg);
        // A ticket already validated (for example by showCodewordResult on an earlier run) shows
        // the same green pages.
        if (mTransportTicket.isTicketValidated()) {
            mFirstViewContainer.setBackgroundColor(Color.parseColor("#04c804"));
            mSecondViewContainer.setBackgroundColor(Color.parseColor("#04c804"));
            mThirdViewContainer.setBackgroundColor(Color.parseColor("#04c804"));
        }
        // Layouts become visible only after they are filled, so the user never sees a half-bound
        // ticket.
        if (mShowNewView) {
            mRootView.findViewById(R.id.main_view_new).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.main_view).setVisibility(View.VISIBLE);
        }
        // The spoken price replaces "PLN" with "zł". The description is turned into speakable
        // text, and the codeword is left out of accessibility.
        price.setContentDescription(price.getText().toString().replaceAll("PLN", "zł"));
        desc.setContentDescription(SpeechTextUtils.toSpeakable(desc.getText().toString()));
        codeword.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        hideProgress();
        return null;
    }

    /**
     * Runs on the worker thread started by loadTicketDetails. It only reads data and looks up
     * views; every view change happens later in bindTicketViews on the UI thread. Tariff loading
     * may go to the network here.
     */
    private void populateTicketViews(ViewGroup view) {
        Bitmap logo = null;
        TransportTariff tariff = loadTariff(mTransportTicket.getProviderId());
        TransportTicketDescription transportTicketDesc = null;
        if (tariff != null) {
            logo = ImageHelper.decodeBitmap(tariff.getLogo());
            transportTicketDesc = tariff.getTicketDescriptionByDescription(mTransportTicket.getDescription());
        }
        // The entries must be sorted by validFrom before the codeword lookup below and the QR
        // lookup in extracted, because selectCurrentSecurity relies on ascending order.
        mTransportTicket.setTicketTimeSecuritys(sortTimeSecurities(mTransportTicket.getTicketTimeSecuritys()));
        TextView textCaption1New = (TextView) view.findViewById(R.id.ticket_caption_text_1_new);
        TextView textDescNew = (TextView) view.findViewById(R.id.ticket_desc_text_new);
        TextView textLineNew = (TextView) view.findViewById(R.id.ticket_line_text_new);
        TextView textValidToNew = (TextView) view.findViewById(R.id.ticket_valid_to_text_new);
        TextView textCodewordNew = (TextView) view.findViewById(R.id.ticket_codeword_text_new);
        LinearLayout textParamsContainerNew = (LinearLayout) view.findViewById(R.id.params_container_new);
        TextView tvPriceNew = (TextView) view.findViewById(R.id.ticket_price_text_new);
        TextView tvIdNew = (TextView) view.findViewById(R.id.ticket_id_text_new);
        TextView tvPurchaseTimeNew = (TextView) view.findViewById(R.id.ticket_purchase_time_text_new);
        TextView tvPurchaseTime2New = (TextView) view.findViewById(R.id.ticket_purchase_time_text_two_new);
        TextView tvPurchaseDual1New = (TextView) view.findViewById(R.id.dual_ticket_one_new);
        ImageView qrCodeImageNew = (ImageView) view.findViewById(R.id.qr_code_image_new);
        WebView qrCodeImageWebView = (WebView) view.findViewById(R.id.qr_code_image_web_view);
        LinearLayout purchaseTimeContainerNew = (LinearLayout) view.findViewById(R.id.dual_purchase_time_container_new);
        LinearLayout textPersonalIdContainerNew = (LinearLayout) view.findViewById(R.id.ticket_personalId_container_new);
        TextView textPersonalIdNew = (TextView) view.findViewById(R.id.ticket_personalId_new);

        TextView textCaption1 = (TextView) view.findViewById(R.id.ticket_caption_text_1);
        TextView textCaption2 = (TextView) view.findViewById(R.id.ticket_caption_text_2);
        TextView textCaption3 = (TextView) view.findViewById(R.id.ticket_caption_text_3);
        TextView timeFromValid = (TextView) view.findViewById(R.id.timerFromValid);
        TextView textValid = (TextView) view.findViewById(R.id.ticket_valid_text);
        TextView textDesc = (TextView) view.findViewById(R.id.ticket_desc_text);
        TextView textLine = (TextView) view.findViewById(R.id.ticket_line_text);
        TextView textValidTo = (TextView) view.findViewById(R.id.ticket_valid_to_text);
        TextView textValidFrom = (TextView) view.findViewById(R.id.ticket_valid_from_text);
        TextView textCodeword = (TextView) view.findViewById(R.id.ticket_codeword_text);
        LinearLayout textParamsContainer = (LinearLayout) view.findViewById(R.id.params_container);
        String name = mTransportTicket.getName();
        String description = mTransportTicket.getDescription();
        String lineNumber = mTransportTicket.getLineNumber();
        String validTime = mTransportTicket.getValidTime();
        String validFrom = mTransportTicket.validFrom;
        String codeword = this.getCurrentCodeword(mTransportTicket);
        TicketFormParam[] params = mTransportTicket.getTicketFormParams();
        String personalId = mTransportTicket.getAdditionalChkId();
        TextView priceText = (TextView) view.findViewById(R.id.ticket_price_text);
        TextView idText = (TextView) view.findViewById(R.id.ticket_id_text);
        TextView purchaseTimeText = (TextView) view.findViewById(R.id.ticket_purchase_time_text);
        TextView purchaseTime2Text = (TextView) view.findViewById(R.id.ticket_purchase_time_text_two);
        TextView purchaseDual1Text = (TextView) view.findViewById(R.id.dual_ticket_one);
        // The total is computed as a long. Example: a unit price of 450 with ticketsAmount 2 gives
        // 900, later formatted by MoneyFormat.formatCents.
        long price = mTransportTicket.getPrice() * (long) this.ticketsAmount;
        extracted(purchaseDual1Text, tvPurchaseDual1New, name, description, lineNumber, textCaption1, textCaption2, textCaption3, textCaption1New, tvPurchaseTimeNew, timeFromValid, textDesc, textDescNew, textLine, textLineNew, textValid, textValidFrom, textValidTo, textValidToNew, textCodeword, textCodewordNew, textParamsContainer, textParamsContainerNew, personalId, textPersonalIdNew, textPersonalIdContainerNew, logo, validTime, validFrom, codeword, params, priceText, tvPriceNew, idText, tvIdNew, purchaseTimeText, view, transportTicketDesc, price, tariff, purchaseTime2Text, tvPurchaseTime2New, purchaseTimeContainerNew, qrCodeImageNew, qrCodeImageWebView);
    }

    /**
     * Still on the worker thread. It derives the remaining display values: line number, dual
     * purchase time, price and id strings, and the QR in bitmap, SVG or bit-matrix form with its
     * size. It then posts bindTicketViews to the UI thread.
     */
    private void extracted(TextView purchaseDual1Text, TextView tvPurchaseDual1New,
                             String name, String description, String lineNumber, TextView textCaption1,
                             TextView textCaption2, TextView textCaption3, TextView textCaption1New,
                             TextView tvPurchaseTimeNew, TextView timeFromValid, TextView textDesc, TextView textDescNew,
                             TextView textLine, TextView textLineNew, TextView textValid,
                             TextView textValidFrom, TextView textValidTo, TextView textValidToNew, TextView textCodeword,
                             TextView textCodewordNew, LinearLayout textParamsContainer, LinearLayout textParamsContainerNew,
                             String personalId, TextView textPersonalIdNew, LinearLayout textPersonalIdContainerNew,
                             Bitmap logo, String validTime, String validFrom, String codeword, TicketFormParam[] params,
                             TextView priceText, TextView tvPriceNew, TextView idText, TextView tvIdNew,
                             TextView purchaseTimeText, ViewGroup view, TransportTicketDescription transportTicketDesc,
                             long price, TransportTariff tariff, TextView purchaseTime2Text, TextView purchaseTime2New,
                             LinearLayout purchaseTimeContainerNew, ImageView qrCodeImageNew, WebView qrCodeImageWebView) {
        String purchaseDualTime;
        // A non-empty dual line number replaces the ticket's own line number on screen.
        if (mTransportTicket.getDualLineNumber() != null && mTransportTicket.getDualLineNumber().length() > 0) {
            lineNumber = mTransportTicket.getDualLineNumber();
        }
        if (mTransportTicket.getDualTimestamp() != null) {
            purchaseDualTime = mTransportTicket.getDualPurchaseTime();
        } else {
            purchaseDualTime = null;
        }
        // The lambda below may capture only effectively final locals, and lineNumber is reassigned
        // above, so it is copied into shownLineNumber.
        String shownLineNumber = lineNumber;
        LinearLayout purchaseTimeContainer = view.findViewById(R.id.dual_purchase_time_container);
        String str = mTransportTicket.getPurchaseTime();
        String priceString = MoneyFormat.formatCents(price);
        String idString = "" + mTransportTicket.getId();
        ImageView qrCodeImage = (ImageView) view.findViewById(R.id.qr_code_image);
        // The same current QR string is decoded twice, once as an image and once as text.
        // bindTicketViews uses whichever form applies.
        Bitmap qrBitmap = ImageHelper.decodeBitmap(getCurrentQrCode(mTransportTicket));
        String svgQr = ImageHelper.decodeText(getCurrentQrCode(mTransportTicket));
        View qrImageView;
        // A bit-matrix view is built only when no bitmap could be decoded and raw matrix bytes
        // exist. It gets a white background.
        if(qrBitmap == null && mTransportTicket.getQrCodeByteArray() != null){
            qrImageView = new BitMatrixView(this.getActivity(), mTransportTicket.getQrCodeByteArray(), mTransportTicket.getQrCodeByteArraySize());
            qrImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            qrImageView.setBackgroundColor(Color.WHITE);
        } else {
            qrImageView = null;
        }
        // The QR is drawn as a square at 70% of the screen width: 1080 px gives 756 x 756.
        int y = (int) (getDisplayWidth() * 0.7f);
        int x = y;
        // Views may only be changed on the UI thread, so all binding is posted there.
        ActivityUiKt.postToUiThread(this.getActivity(), () ->
                bindTicketViews(purchaseDual1Text, tvPurchaseDual1New, purchaseTimeContainer, purchaseTime2Text, purchaseDualTime,
                        purchaseTimeContainerNew, purchaseTime2New, timeFromValid, textValid,
                        logo, tariff, textCaption2, name, textCaption3, textCaption1, textCaption1New,
                        textDesc, description, textDescNew, shownLineNumber, view, transportTicketDesc, textLine,
                        textLineNew, validFrom, textValidFrom, validTime, textValidTo, textValidToNew, textCodeword, codeword, textCodewordNew,
                        params, textParamsContainer, textParamsContainerNew, personalId, textPersonalIdContainerNew, textPersonalIdNew,
                        priceText, priceString, idText, idString, purchaseTimeText, str,
                        tvPriceNew, tvIdNew, tvPurchaseTimeNew, qrBitmap, qrCodeImageNew,
                        x, y, qrCodeImage, qrImageView, qrCodeImageWebView, svgQr)
                );
    }

    /**
     * Shows a confirmation dialog; only confirmReturningTicket acts on it.
     */
    private void askReturnTicket() {
        AlertDialogs.showMessageDialog(getActivity(), getString(R.string.spt_return_ticket_qeustion), confirmReturningTicket, null);
    }

    /**
     * Cancels the ticket through TicketUtils. Only after the cancel completes is the ticket
     * removed from the active tickets, the ticket caches and the history, and the screen left with
     * showMessage(""). On error, none of this local data is removed.
     */
    DialogInterface.OnClickListener confirmReturningTicket = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            TicketUtils.cancelTicket(getActivity(), mTransportTicket, new ErrorCompleteCallback() {

                public void onError(Exception error) {
                }

                public void onComplete() {
                    ActiveTicketsAccessor.getInstance(getActivity()).removeActiveTicket(getActivity(), mTransportTicket);
                    TicketCaches.removeTicket(getActivity(), mTransportTicket);
                    PublicTransportHistoryAccessor.getInstance(getActivity()).removeTicket(getActivity(), mTransportTicket);
                    getCallback().showMessage("");
                }
            });
        }
    };

    /**
     * The return option appears only for tickets validated online. It needs mMenu, which
     * onCreateOptionsMenu assigns before calling this.
     */
    private void setupReturnTicketMenu() {
        if (mTransportTicket == null) {
            return;
        }
        if (mTransportTicket.isOnlineValidated()) {
            mMenu.setGroupVisible(R.id.group_return_ticket, true);
            mMenu.findItem(R.id.return_ticket).setOnMenuItemClickListener(this::onReturnTicketMenuClicked);
        }
    }

    /**
     * Applies only to provider 4514. It paints the new layout's root with the invalid-ticket
     * colour, and skips this when the fragment has no context or the view is missing. The validity
     * timer calls it every second after the ticket has expired.
     */
    private void applyWarszawaInvalidBackground() {
        if (mTransportTicket.getProviderId() == 4514) {
            View view = (View) mRootView.findViewById(R.id.main_view_new);
            Context context = getContext();
            boolean z = context == null || view == null;
            if (z == false) {
                Resources resource = getResources();
                int i = R.color.warszawa_ticket_invalid;
                int color = resource.getColor(i);
                view.setBackgroundColor(color);
            }
        }
    }

    /**
     * Any earlier timer is cancelled first, so rebinding never runs two loops. Each tick runs on
     * the main looper once a second, adjusts buy_more, and refreshes the used-time and
     * remaining-time texts.
     */
    private void startValidityTimer(TextView firstTimer, TextView secondTimer) {
        if (validityHandler != null) {
            validityHandler.removeCallbacksAndMessages(null);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        validityHandler = handler;
        handler.post(new Runnable() {

            public void run() {
                long time = TimeUtils.estimateTime();
                // An extended ticket gets a highlighted buy_more tagged EXTENDED, which
                // onBuyMoreClicked turns into a toast. getContext() is checked because
                // getResources() needs an attached fragment.
                if (isTicketExtended && getContext() != null) {
                    if (!rybnikMode) {
                        buy_more.setVisibility(View.VISIBLE);
                    }
                    buy_more.setBackgroundColor(getResources().getColor(R.color.cardSelected));
                    buy_more.setTag("EXTENDED");
                }
                // Expiry wins over the extended display. Example: with validTo 1 000 000 and time
                // 1 000 500, the difference is 500 > 0, so buy_more hides and the invalid
                // background is applied.
                if ((time - mTransportTicket.getValidToTimestamp()) > 0) {
                    buy_more.setVisibility(View.GONE);
                    applyWarszawaInvalidBackground();
                } else if ((time - mTransportTicket.validFromTimestamp) > 0) {
                    if (!rybnikMode) {
                        buy_more.setVisibility(View.VISIBLE);
                    }
                } else if (!rybnikMode) {
                    buy_more.setVisibility(View.VISIBLE);
                }
                TimeUtils.showUsedTime(mTransportTicket, time, firstTimer);
                TimeUtils.showRemainingTime(mTransportTicket, time, secondTimer);
                handler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Binding starts on a new thread only while an activity is attached. Otherwise the
     * return-ticket group is hidden.
     */
    private void loadTicketDetails(ViewGroup parent) {
        if (getActivity() != null) {
            new Thread(() -> populateTicketViews(parent)).start();
        } else {
            mMenu.setGroupVisible(R.id.group_return_ticket, false);
        }
    }

    // Shows an SVG QR code in the web view when no bitmap could be decoded.
    private void bindQrWebView(ImageView first, WebView second, Bitmap bitmap, String svg) {
        // Used only when there is no bitmap. Zoom works by gesture, with no on-screen controls.
        if (bitmap == null && svg != null) {
            WebSettings settings = second.getSettings();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            // The parent is asked not to intercept touches, so the enclosing scroll view does not
            // steal pan and pinch. Returning false still lets the WebView handle the event.
            second.setOnTouchListener((v, event) -> {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
            first.setVisibility(View.GONE);
            // The SVG markup is loaded directly as data, with no base URL. The WebView height is
            // set to the full display width.
            second.loadDataWithBaseURL(null, svg, "image/svg+xml; charset=utf-8", "UTF-8", null);
            second.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams svgParams = (LinearLayout.LayoutParams) second.getLayoutParams();
            svgParams.height = getDisplayWidth();
            second.setLayoutParams(svgParams);
        }
    }

    /**
     * Without LOGO_VALID_TIME the logo is always valid. With it, a ticket that has an end time is
     * valid until that end time, and the parameter is ignored. Without an end time, it is valid
     * until purchase timestamp plus l: a timestamp of 1 000 000 with l = 900 000 is valid before 1
     * 900 000.
     */
    private boolean isLogoStillValid(long l) {
        if (!isLogoValidTime) {
            return true;
        }

        Long validToTimestamp = mTransportTicket.getValidToTimestamp();
        Long timestamp = mTransportTicket.getTimestamp();
        if (validToTimestamp == null) {
            return timestamp + l > TimeUtils.estimateTime();
        } else {
            return TimeUtils.estimateTime() < validToTimestamp;
        }
    }

    /**
     * Returns null for a null or empty array, and getCurrentCodeword and getCurrentQrCode treat
     * that as having no time securities. Arrays.asList is backed by the given array, so the sort
     * also reorders that array in place. A new array sorted by validFrom in ascending order is
     * returned.
     */
    private TicketTimeSecurity[] sortTimeSecurities(final TicketTimeSecurity[] timeSecurities) {
        if (timeSecurities == null || timeSecurities.length == 0) {
            return null;
        }
        List<TicketTimeSecurity> aList = Arrays.asList(timeSecurities);
        Collections.sort(aList, (t1, t2) -> t1.getValidFromTimestamp()
                .compareTo(t2.getValidFromTimestamp()));

        return aList.toArray(new TicketTimeSecurity[timeSecurities.length]);
    }

    /**
     * Starts a ZXing scan with a custom capture activity and orientation locked. Request code 557
     * is the one onActivityResult matches.
     */
    private void openRybnikScanner() {
        IntentIntegrator codeScanner = new IntentIntegrator(requireActivity());
        codeScanner.setCaptureActivity(RybnikScannerActivity.class);
        codeScanner.setOrientationLocked(true);
        codeScanner.setRequestCode(557);
        codeScanner.initiateScan();
    }

    /**
     * Hides any progress first. A ticket opened from history pops back through onDialogDismissed;
     * any other ticket leaves through showMessage("").
     */
    @Override
    public void dismissAndNotify() {
        hideProgress();
        if (calledFromHistory) {
            getCallback().onDialogDismissed();
        } else {
            getCallback().showMessage("");
        }
    }

    /**
     * Gives the toolbar a back arrow, the go_back title and an empty subtitle. Navigation taps end
     * in dismissAndNotify.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subToolbar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(this::onToolbarBackClicked);
        toolbar.setSubtitle("");
        toolbar.setTitle(R.string.go_back);
        setupBackArrow(toolbar);
    }

    /**
     * Result 0 moves one page back and 1 moves one page forward, within pages 0 to 2: on page 2,
     * result 1 does nothing. When Constants.showHints is off, the "_zero" animation variants are
     * used.
     */
    @Override
    public void onDialogResult(int result) {
        if (result == 0) {
            if (mViewFlipper.getDisplayedChild() > 0) {
                if (Constants.showHints) {
                    mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left);
                    mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right);
                } else {
                    mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left_zero);
                    mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right_zero);
                }
                mViewFlipper.showPrevious();
            }
        } else if (result == 1) {
            if (mViewFlipper.getDisplayedChild() < 2) {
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
    }

    /**
     * The codeword dialog appears on resume only when the third page is not shown, the ticket is
     * not yet validated, and its hidden codeword is neither null, "" nor " ". The answer goes to
     * showCodewordResult.
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        if (
                mViewFlipper.getDisplayedChild() != 2
                        && mTransportTicket.getHiddenCodeword() != null
                        && mTransportTicket.isTicketValidated() != true
                        && (mTransportTicket.getHiddenCodeword().equals(" ") != true)
                        && !mTransportTicket.getHiddenCodeword().equals("")
        ) {
            ValidateTicketDialogs.createValidateTicketDialog(getActivity(), true, mTransportTicket.getHiddenCodeword(),
                    result -> showCodewordResult(result)).show();
        }
    }

    /**
     * Without a ticket, the progress is hidden, an error is shown and the screen is left.
     * Otherwise background binding starts.
     */
    protected void loadTicketData() {
        if (mTransportTicket == null) {
            hideProgress();
            DialogUtils.showNoTicketError(getActivity());
            getCallback().showMessage("");
            return;
        }
        loadTicketDetails(mRootView);
    }

    /**
     * Only results for request code 557 are handled here. Result code 0 (Activity.RESULT_CANCELED)
     * and 558 are ignored. Any other result is parsed as a scan, and the ticket is reloaded with
     * the scanned contents; createHistoryTicketCallback then opens a fresh summary.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 557) {
            if (resultCode != 0) {
                if (558 != resultCode) {
                    IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                    if (result != null) {
                        TicketUtils.reloadTicket(requireContext(), mTransportTicket, result.getContents(), createHistoryTicketCallback());
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The progress shown here is hidden at the end of bindTicketViews, in dismissAndNotify, or in
     * loadTicketData when there is no ticket.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showProgress();
    }

    /**
     * Hides menu groups that do not apply to a summary. mMenu is stored before
     * setupReturnTicketMenu, which reads it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_public_transport, false);
        menu.setGroupVisible(R.id.group_buy_ticket, false);
        menu.findItem(R.id.action_delete_element).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        mMenu = menu;
        setupReturnTicketMenu();
    }

    /**
     * The order matters: views are found and wired first, the arguments are read, the extended
     * flag is computed, and then loadTicketData starts the worker. Without a ticket it returns
     * early, before any Handler loop starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mInflater = inflater;
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_summary_transport_ticket, container, false);
        mViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.main_view);
        mFirstViewContainer = (ScrollView) mRootView.findViewById(R.id.first_view_container);
        mSecondViewContainer = (ScrollView) mRootView.findViewById(R.id.secnd_view_container);
        mThirdViewContainer = (ScrollView) mRootView.findViewById(R.id.third_view_container);
        mProviderLogo1 = (ImageView) mRootView.findViewById(R.id.provider_logo_1);
        mProviderLogo2 = (ImageView) mRootView.findViewById(R.id.provider_logo_2);
        mProviderLogo3 = (ImageView) mRootView.findViewById(R.id.provider_logo_3);
        mProviderLogoNew = (ImageView) mRootView.findViewById(R.id.provider_logo_new);
        mProviderLogoNew2 = (ImageView) mRootView.findViewById(R.id.provider_logo_2_new);
        mDualBuyButton = (Button) mRootView.findViewById(R.id.dual_buy_button);
        mDualBuyButtonNew = (Button) mRootView.findViewById(R.id.dual_buy_button_new);
        buy_more = (Button) mRootView.findViewById(R.id.buy_more);
        activateAgain = (Button) mRootView.findViewById(R.id.activate_again);
        mNextTicketViewButton1 = (TextView) mRootView.findViewById(R.id.ticket_next_button1);
        mNextTicketViewButton2 = (TextView) mRootView.findViewById(R.id.ticket_next_button2);
        mNextTicketViewButton3 = (TextView) mRootView.findViewById(R.id.ticket_next_button3);
        setupClickListeners();

        readArguments();
        checkTicketExtended();
        loadTicketData();
        if (mTransportTicket == null) {
            return mRootView;
        }

        startAnimationWatchdog();
        startProviderPolling();

        activateAgain.setOnClickListener(this::onActivateAgainClicked);

        // Only the cached tariff is read here, with no fetch. This hides buy_more for Rybnik or
        // Czestochowa mode before background binding finishes.
        TransportTariff tariff = TariffUpdater.loadCachedTariff(getActivity(), mTransportTicket.getProviderId());
        rybnikMode = tariff != null && (tariff.getRybnikMode() || tariff.getCzestochowaMode());
        if (rybnikMode) {
            buy_more.setVisibility(View.GONE);
        }

        return mRootView;
    }

    /**
     * Screenshots are allowed again once the ticket is off screen. The pause is recorded for
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        ticketPaused = true;
    }

    /**
     * Removes the pending runnables of all three loops. Otherwise they would keep firing and
     * touching this fragment's views after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pollingHandler != null) {
            pollingHandler.removeCallbacksAndMessages(null);
        }
        if (watchdogHandler != null) {
            watchdogHandler.removeCallbacksAndMessages(null);
        }
        if (validityHandler != null) {
            validityHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Re-hides the unrelated groups on every menu preparation and keeps the latest menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_public_transport, false);
        menu.findItem(R.id.action_delete_element).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        this.mMenu = menu;
    }

    @Override
    public void onResume() {
        // Re-hides menu items that other screens may show and reclaims the activity toolbar's
        // navigation for this fragment.
        super.onResume();
        // Blocks screenshots while the ticket is shown.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.group_public_transport, false);
            mMenu.findItem(R.id.action_change_sorting).setVisible(false);
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_buy_ticket, false);
            mMenu.findItem(R.id.action_delete_element).setVisible(false);
            mMenu.findItem(R.id.action_refresh).setVisible(false);
        }
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(this::onToolbarNavigationClicked);
            setupBackArrow(mToolbar);
        }
        // For provider 4524, returning to the screen after any pause closes the ticket view
        // through dismissAndNotify.
        if (ticketPaused && mTransportTicket != null) {
            if (mTransportTicket.getProviderId() == 4524L) {
                dismissAndNotify();
            }
        }
    }

}
