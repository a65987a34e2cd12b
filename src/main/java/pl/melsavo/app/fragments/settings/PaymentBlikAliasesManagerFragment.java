/*
 * Shows whether a BLIK alias is set up by loading the alias list through BlikAliasLoader and
 * switching between an active layout and an inactive one. Each load result is handled by the
 * branch for mPaymentBlinkAliasesRequestState, which callers set before calling
 * fetchPaymentBlikAliases. Some branches poll again every 3 seconds on a Timer until the list size
 * changes or the retry counter runs out. The static refreshPending flag is set by
 * dismissAndNotify, cleared by showAliases and checked by onResume before loading. onPause resets
 * the state and the retry counter and cancels any pending poll.
 */
package pl.melsavo.app.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.actions.BlikAliasLoader;
import app.actions.DefaultPaymentHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.BlikAlias;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

import app.callback.ListCallback;

import app.dialogs.AlertDialogs;

public class PaymentBlikAliasesManagerFragment extends MelsavoBaseFragment {
    /**
     * Static, so it is shared by every instance: onResume only loads aliases while it is true, and
     * it starts true so the first resume always loads.
     */
    public static boolean refreshPending = true;
    private Button mBlikActiveButton;
    private RelativeLayout mBlikInactive;
    private RelativeLayout mBlikActive;
    /**
     * Static timeout passed to each load. It becomes 5000 when activation starts and goes back to
     * 0 once a non-empty list is shown.
     */
    private static long requestTimeoutMillis =0;
    private BlikAlias paymentBlinkAlias;
    /**
     * Timer and task for the single pending delayed poll. cancelFetchingTasks cancels both and
     * nulls them so that no more than one poll is pending.
     */
    Timer mTimer = null;
    TimerTask mFetchingPaymentBlikAliasesDelayTask = null;
    private final int FETCHING_PAYMENT_BLIK_ALIASES_LIST_UPDATE_TIME = 3000;
    private final int FETCHING_PAYMENT_BLIK_ALIASES_COUNT = 5;
    /**
     * Retries left in the current polling round. scheduleDelayedFetch pre-decrements it, so from 5
     * it schedules five polls (5→4 … 1→0) and the sixth call (0→-1) stops and refills it.
     */
    private int mFetchingBlinkAliasesCounter = FETCHING_PAYMENT_BLIK_ALIASES_COUNT;
    /**
     * List size that counts as "unchanged" in the FROM_DELAY_TASK and FROM_RESULT branches. With
     * it at 0, an empty list counts as unchanged and triggers another poll.
     */
    int mPaymentBlinkAliasesCount = 0;
    private REQUEST_STATE mPaymentBlinkAliasesRequestState = REQUEST_STATE.FOR_THE_FIRST_TIME;

    public PaymentBlikAliasesManagerFragment() {
    }

    private void onBackClicked(View v){
        getCallback().showMessage("");
    }

    private boolean onAddAliasMenuItemClick(Menu menu, MenuItem item){
        menu.setGroupVisible(R.id.group_add_payment_card, false);
        getCallback().onFragmentOpened(new AddNewPaymentBlikAliasFragment());
        return false;
    }

    /**
     * Restarts from a clean state: it clears the stored count, drops any pending poll, refills the
     * retry budget, and loads once in JUST_REFRESH so the result is shown whatever its size.
     */
    private boolean onRefreshMenuItemClick(MenuItem item){
        resetAliasCount();
        cancelFetchingOnUiThread();
        mFetchingBlinkAliasesCounter = FETCHING_PAYMENT_BLIK_ALIASES_COUNT;
        mPaymentBlinkAliasesRequestState = REQUEST_STATE.JUST_REFRESH;
        fetchPaymentBlikAliases();
        // Returning false leaves the click unconsumed, so the normal menu handling still runs. The
        // other menu listeners here do the same.
        return false;
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.pbalf_title);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));

        setupBackArrow(toolbar);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_blik_list, container, false);
        bindViews(root);
        // Needed so that onPrepareOptionsMenu is called for this fragment and can wire the menu
        // items.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting here means a later resume starts with the first-load branch, which discards
        // any state set before pausing, such as the JUST_REFRESH from onActivateBlikClick.
        // Cancelling stops a timer thread from loading while the fragment is paused.
        mPaymentBlinkAliasesRequestState = REQUEST_STATE.FOR_THE_FIRST_TIME;
        mFetchingBlinkAliasesCounter = FETCHING_PAYMENT_BLIK_ALIASES_COUNT;
        cancelFetchingOnUiThread();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mMenu = menu;
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_parking, false);
        mMenu.setGroupVisible(R.id.group_add, false);
        mMenu.setGroupVisible(R.id.group_delete, false);
        mMenu.setGroupVisible(R.id.group_rename, false);
        mMenu.setGroupVisible(R.id.group_add_payment_card, false);

        mMenu.findItem(R.id.action_search).setVisible(false);
        mMenu.findItem(R.id.action_refresh).setVisible(false);

        // Opening the add screen hides the add-card group first. The delete and rename listeners
        // below show that group again and hide their own groups.
        mMenu.findItem(R.id.action_add_card).setOnMenuItemClickListener(item -> onAddAliasMenuItemClick(menu, item));
        mMenu.findItem(R.id.action_refresh_cards).setOnMenuItemClickListener(item -> onRefreshMenuItemClick(item));
        mMenu.findItem(R.id.action_delete_element).setOnMenuItemClickListener( item -> {
            mMenu.setGroupVisible(R.id.group_add_payment_card, true);
            mMenu.setGroupVisible(R.id.group_delete, false);
            mMenu.setGroupVisible(R.id.group_rename, false);
            return false;
        });
        mMenu.findItem(R.id.action_rename_element).setOnMenuItemClickListener( item -> {
            mMenu.setGroupVisible(R.id.group_add_payment_card, true);
            mMenu.setGroupVisible(R.id.group_delete, false);
            mMenu.setGroupVisible(R.id.group_rename, false);
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mToolbar != null) {
            // Replaces the navigation listener from setupActionBar, so after a resume the back
            // arrow goes through dismissAndNotify and marks the list for reloading.
            mToolbar.setNavigationOnClickListener(v -> { onToolbarBackClicked(v);});
            mToolbar.setTitle(getString(R.string.pbalf_title));
            setupBackArrow(mToolbar);
        }
        if (refreshPending) {
            fetchPaymentBlikAliases();
        }
    }

    @Override
    public void dismissAndNotify(){
        // Set before the base call, so the next resumed instance reloads the list.
        refreshPending = true;
        super.dismissAndNotify();
    }

    private void onToolbarBackClicked(View v){
        dismissAndNotify();
    }

    private void onActivateBlikClick(View v){
        // Gives the loads after activation a 5-second timeout, which showAliases clears again once
        // an alias appears.
        requestTimeoutMillis = TimeUnit.SECONDS.toMillis(5);
        mPaymentBlinkAliasesRequestState = REQUEST_STATE.JUST_REFRESH;
        getCallback().onFragmentOpened(new AddNewPaymentBlikAliasFragment());
    }

    private void fetchPaymentBlikAliases() {
        BlikAliasLoader.loadBlikAliases(getActivity(), new ListCallback() {
            @Override
            public void onError(Exception e) {
                // A failed load also ends any pending poll, so no retry follows an error.
                cancelFetchingOnUiThread();
                AlertDialogs.showMessageResDialog(getActivity(), R.string.connection_error, (dialog, which) -> {});
            }

            @Override
            public void onList(List data) {
                // Drops the reference without cancelling. A one-shot poll has already fired by the
                // time its result arrives here.
                mTimer = null;
                switch (mPaymentBlinkAliasesRequestState) {
                    case FOR_THE_FIRST_TIME:
                        if (data.size() != 0) {
                            showAliases(data);
                            return;
                        }
                        // An empty first load moves to STATE_UNDEFINED. Any later result in that
                        // state hits the default branch and is ignored until something sets a new
                        // state.
                        mPaymentBlinkAliasesRequestState = REQUEST_STATE.STATE_UNDEFINED;
                        showAliases(null);
                        return;

                    case JUST_REFRESH:
                        showAliases(data);
                        return;

                    case FROM_DELAY_TASK:
                        // Keeps polling while the size still equals the stored count. For example,
                        // with the count at 0, an empty list schedules another poll in 3 s until
                        // the retry budget is spent.
                        if (   data.size()
                                == mPaymentBlinkAliasesCount) {
                            scheduleDelayedFetch(FETCHING_PAYMENT_BLIK_ALIASES_LIST_UPDATE_TIME, "FROM_DELAY_TASK");
                            return;
                        } else {
                            showAliases(data);
                            return;
                        }
                    case FROM_RESULT:
                        // Shows the list only when it is non-empty and its size differs from the
                        // stored count. Otherwise it polls again.
                        if (   data.size()
                                != mPaymentBlinkAliasesCount
                                && data.size() != 0) {
                            showAliases(data);
                            return;
                        }
                        scheduleDelayedFetch(FETCHING_PAYMENT_BLIK_ALIASES_LIST_UPDATE_TIME, "FROM_RESULT");
                        return;
                    case FROM_DELETING_BLIK_ALIAS:
                        // Polls while the list is still empty and shows the first non-empty
                        // result.
                        if (data.size() == 0) {
                            scheduleDelayedFetch(FETCHING_PAYMENT_BLIK_ALIASES_LIST_UPDATE_TIME, "FROM_DELETING_CARD");
                            return;
                        } else {
                            showAliases(data);
                            return;
                        }
                    default:
                        return;
                }
            }

        }, requestTimeoutMillis);
    }

    /**
     * If called on the UI thread, the cancellation runs at once. If called from the timer thread,
     * it is posted to the UI thread and runs later.
     */
    private void cancelFetchingOnUiThread() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::cancelFetchingTasks);
        } else {
            // Detached from the activity, so the cancellation runs right here.
            cancelFetchingTasks();
        }
    }

    private void scheduleDelayedFetch(long delay, String from) {
        // Stops retrying once the retry counter runs out and resets it for the next round
        if (--mFetchingBlinkAliasesCounter < 0) {
            mFetchingBlinkAliasesCounter = FETCHING_PAYMENT_BLIK_ALIASES_COUNT;
            return;
        }
        // Clears any earlier task and timer so that no more than one poll is pending.
        cancelFetchingOnUiThread();
        mFetchingPaymentBlikAliasesDelayTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, so the load is started from that thread and its
                // result goes through the FROM_DELAY_TASK branch.
                mPaymentBlinkAliasesRequestState = REQUEST_STATE.FROM_DELAY_TASK;
                fetchPaymentBlikAliases();
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mFetchingPaymentBlikAliasesDelayTask, delay);
    }

    void showAliases(List aliases) {
        // Cleared even if an exception below is caught, so a resume skips loading once a result
        // has reached this method.
        refreshPending = false;
        try {
            if (aliases != null) {
                if (aliases.size() != 0) {
                    requestTimeoutMillis = 0;
                    mBlikActive.setVisibility(View.VISIBLE);
                    mBlikInactive.setVisibility(View.GONE);
                    // Only the first alias is kept. The payment-type dialog's OK handler relies on
                    // it to pass the alias id.
                    paymentBlinkAlias = (BlikAlias) aliases.get(0);
                    // Offers to switch the default payment method whenever the current one does
                    // not contain "BLIK".
                    if(!Constants.defaultPaymentMethod.contains("BLIK")){
                        showPaymentTypeDialog(getActivity());
                    }
                } else {
                    paymentBlinkAlias = null;
                    mBlikActive.setVisibility(View.GONE);
                    mBlikInactive.setVisibility(View.VISIBLE);
                    // The activation button is wired only when the inactive layout is shown.
                    mBlikActiveButton.setOnClickListener(v -> onActivateBlikClick(v));
                }
                return;
            } else {
                paymentBlinkAlias = null;
                mBlikActive.setVisibility(View.GONE);
                mBlikInactive.setVisibility(View.VISIBLE);
                mBlikActiveButton.setOnClickListener(v -> onActivateBlikClick(v));
            }
        } catch (Exception e){
            // Any failure while updating the views, such as a ClassCastException when the first
            // element is not a BlikAlias, leaves the state at STATE_UNDEFINED, so later results
            // are ignored.
            mPaymentBlinkAliasesRequestState = REQUEST_STATE.STATE_UNDEFINED;
        }

    }

    private void bindViews(ViewGroup root) {
        mBlikActive = (RelativeLayout) root.findViewById(R.id.blik_active);
        mBlikInactive = (RelativeLayout) root.findViewById(R.id.blik_inactive);
        mBlikActiveButton = (Button) root.findViewById(R.id.activate_blik_button);
    }

    private void onDeleteAliasConfirmed(Context context, DialogInterface dialog, int which) {
        // Passes "BLIK" and the stored alias's id to DefaultPaymentHelper.changePaymentType.
        // paymentBlinkAlias is set in showAliases just before this dialog is shown.
        DefaultPaymentHelper.changePaymentType(context, "BLIK", paymentBlinkAlias.getId(), null);
    }

    private void cancelFetchingTasks() {
        if (mFetchingPaymentBlikAliasesDelayTask != null) {
            // The task is cancelled before the timer, and both fields are nulled afterwards, so
            // repeated calls are no-ops.
            mFetchingPaymentBlikAliasesDelayTask.cancel();
        }
        mFetchingPaymentBlikAliasesDelayTask = null;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    void showPaymentTypeDialog(Context context) {
        // OK changes the payment type through onDeleteAliasConfirmed. Cancel does nothing.
        AlertDialogs.showMessageResOkCancelDialog(context, R.string.pbalf_msg_ask_for_payment_type, (diag, btn) -> onDeleteAliasConfirmed(context, diag, btn), (diag, btn) -> {});
    }

    void resetAliasCount(){
        mPaymentBlinkAliasesCount = 0;
    }

    /**
     * Chooses how onList treats a loaded list: show it at once, show it only once it changes, or
     * poll again.
     */
    private enum REQUEST_STATE {
        FOR_THE_FIRST_TIME,
        JUST_REFRESH,
        FROM_RESULT,
        FROM_DELAY_TASK,
        FROM_DELETING_BLIK_ALIAS,
        STATE_UNDEFINED,
        STATE_DONE
    }
}
