/*
 * Lists the user's payment cards and polls the server until a reply reflects an expected change.
 * Each load goes through fetchPaymentCards, whose reply handler branches on
 * mPaymentCardsRequestState. Some states show the list at once; others schedule another fetch on a
 * Timer after three seconds while mFetchingCardsCounter lasts. showPaymentCards records the card
 * count that later replies are compared with and marks the state done. Menu items add a card,
 * refresh, or delete the long-pressed card, and deletion hands its result to
 * PaymentCardDeleteCallback, which drives the state and reload through this fragment's
 * package-level setters. onPause resets state and cancels timers; onResume fetches again.
 */
package pl.melsavo.app.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.actions.PaymentCardTasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import adapters.PaymentCardAdapter;

import app.callback.ListLoadCallback;
import app.callback.SuccessCompleteCallback;
import app.dialogs.AlertDialogs;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.PaymentCard;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.listview.OverScrollListView;

public class PaymentCardsManagerFragment extends MelsavoBaseFragment {
    /**
     * Holds the list last handed to showPaymentCards.
     */
    List<PaymentCard> mPaymentCardsList = new ArrayList<>();
    OverScrollListView mPaymentCardsListView;
    /**
     * Timer and task of the single pending delayed fetch; both are null when nothing is pending.
     */
    Timer mTimer = null;
    TimerTask mFetchingPaymentCardsDelayTask = null;
    private final int FETCHING_PAYMENT_CARDS_LIST_UPDATE_TIME = 3000; // 3 seconds
    private final int FETCHING_PAYMENT_CARDS_COUNT = 5;
    private PaymentCard selectedPaymentCard;
    /**
     * Remaining delayed retries; it is reset to the full count whenever a list is shown or the
     * retries run out.
     */
    private int mFetchingCardsCounter = FETCHING_PAYMENT_CARDS_COUNT;
    /**
     * Size of the last shown list, used by the reply handler to tell whether the server has
     * changed anything yet.
     */
    int mPaymentCardsCount = 0;
    private View mSelectedView;
    private int NEW_PAYMENT_CARD_REQUEST = 123321;

    /**
     * Tells the reply handler how to treat the next list; STATE_UNDEFINED and STATE_DONE have no
     * case, so replies arriving in those states are ignored.
     */
    enum REQUEST_STATE {FOR_THE_FIRST_TIME, JUST_REFRESH, FROM_RESULT, FROM_DELAY_TASK, FROM_DELETING_CARD, STATE_UNDEFINED, STATE_DONE}

    private REQUEST_STATE mPaymentCardsRequestState = REQUEST_STATE.FOR_THE_FIRST_TIME;

    /**
     * Nulling both fields lets a task that has already fired see, through its identity check, that
     * it was replaced or cancelled.
     */
    private void cancelTimers() {
        if (mFetchingPaymentCardsDelayTask != null) {
            mFetchingPaymentCardsDelayTask.cancel();
        }
        mFetchingPaymentCardsDelayTask = null;

        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    private void onBackNavigationClickedOnResume(View v) {
        getCallback().showMessage("");
    }

    private void onBackNavigationClicked(View v) {
        getCallback().showMessage("");
    }

    private boolean onAddCardClicked(Menu menu, MenuItem item) {
        menu.setGroupVisible(R.id.group_add_payment_card, false);
        getCallback().onFragmentOpened(new AddNewPaymentCardFragment());
        return false;
    }

    /**
     * JUST_REFRESH shows whatever comes back, even an empty list, and the counter starts over.
     */
    private boolean onRefreshClicked(MenuItem item) {
        clearList();
        cancelTimers();
        mFetchingCardsCounter = FETCHING_PAYMENT_CARDS_COUNT;
        mPaymentCardsRequestState = REQUEST_STATE.JUST_REFRESH;
        fetchPaymentCards();
        return false;
    }

    /**
     * Swaps the delete group back to the add group before asking to confirm deletion of the
     * long-pressed card.
     */
    private boolean onDeleteClicked(Menu menu, MenuItem item) {
        menu.setGroupVisible(R.id.group_add_payment_card, true);
        menu.setGroupVisible(R.id.group_delete, false);
        showDeleteConfirmation(getActivity(), selectedPaymentCard);
        return false;
    }

    private void fetchPaymentCards() {
        PaymentCardTasks.loadPaymentCardList(getActivity(), new ListLoadCallback() {
            @Override
            public void onError(Exception e) {
                cancelTimersOnUiThread();
                AlertDialogs.showMessageResDialog(getActivity(), R.string.connection_error, (dialog, which) -> {
                });
            }

            @Override
            public void onList(List list) {
                // Any reply ends the pending timer; a branch that keeps polling creates a new one.
                if (mTimer != null) mTimer.cancel();
                mTimer = null;
                switch (mPaymentCardsRequestState) {
                    // An empty first load shows nothing and leaves the state undefined, so no
                    // later reply is handled until another state is set.
                    case FOR_THE_FIRST_TIME:
                        if (list.size() != 0) showPaymentCards(list);
                        else mPaymentCardsRequestState = REQUEST_STATE.STATE_UNDEFINED;
                        break;

                    case JUST_REFRESH:
                        showPaymentCards(list);
                        break;

                    case FROM_RESULT:
                        // For example, with 2 cards shown, a reply of 2 or 0 schedules another
                        // poll, while 3 is shown.
                        if (list.size() == mPaymentCardsCount || list.size() == 0)
                            scheduleDelayedFetch(FETCHING_PAYMENT_CARDS_LIST_UPDATE_TIME, "FROM_RESULT");
                        else {
                            showPaymentCards(list);
                        }
                        break;

                    case FROM_DELAY_TASK:
                        // Here only an unchanged size keeps polling; with 2 cards shown, a reply
                        // of 0 is displayed.
                        if (list.size() == mPaymentCardsCount)
                            scheduleDelayedFetch(FETCHING_PAYMENT_CARDS_LIST_UPDATE_TIME, "FROM_DELAY_TASK");
                        else {
                            showPaymentCards(list);
                        }
                        break;

                    case FROM_DELETING_CARD:
                        // Any non-empty reply after a deletion is shown; an empty one is polled
                        // again in case the server is still catching up.
                        if (list.size() == 0) {
                            scheduleDelayedFetch(FETCHING_PAYMENT_CARDS_LIST_UPDATE_TIME, "FROM_DELETING_CARD");
                        } else {
                            showPaymentCards(list);
                        }
                        break;

                }
            }
        });
    }

    void showPaymentCards(List list) {
        try {
            // On success, the list, count, adapter and state all refer to this reply; any
            // exception marks the state undefined instead.
            mPaymentCardsList = list;
            mPaymentCardsCount = list.size();
            final PaymentCardAdapter adapter = createAdapter(getActivity(), list);
            mPaymentCardsListView.setAdapter(adapter);
            mPaymentCardsListView.setEnabled(true);
            mFetchingCardsCounter = FETCHING_PAYMENT_CARDS_COUNT;
            mPaymentCardsRequestState = REQUEST_STATE.STATE_DONE;
            mPaymentCardsListView.setLongClickable(true);
            // A long press turns the previous row white and the pressed row gray, remembers the
            // card, and shows the delete menu group instead of the add group.
            mPaymentCardsListView.setOnItemLongClickListener((parent, view, position, id) -> {
                if (mSelectedView != null)
                    mSelectedView.findViewById(R.id.list_item_container).setBackgroundColor(Color.WHITE);
                mSelectedView = view;
                mSelectedView.findViewById(R.id.list_item_container).setBackgroundColor(Color.GRAY);
                // Uses the adapter built just above, so the position indexes this reply's list.
                selectedPaymentCard = (PaymentCard) adapter.getItem(position);
                mMenu.setGroupVisible(R.id.group_add_payment_card, false);
                mMenu.setGroupVisible(R.id.group_delete, true);
                return true;
            });
        } catch (Exception e) {
            mPaymentCardsRequestState = REQUEST_STATE.STATE_UNDEFINED;
        }
    }

    private void cancelTimersOnUiThread() {
        // Posted to the UI thread, so it runs later, not before the caller continues.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> cancelTimers());
        } else {
            // Detached from the activity, so the cancellation runs right here.
            cancelTimers();
        }
    }

    // Polls the list again after a delay until the retry counter is used up
    private void scheduleDelayedFetch(long time, String name) {
        // Decrementing before the check gives five delayed retries from a counter of 5: calls that
        // leave 4 down to 0 schedule, and the next call resets it to 5 without scheduling.
        mFetchingCardsCounter--;
        if (mFetchingCardsCounter >= 0) {
            cancelTimersOnUiThread();
            mFetchingPaymentCardsDelayTask = new TimerTask() {
                @Override
                public void run() {
                    // Hands over to the UI thread and skips a task that was cancelled meanwhile;
                    // the state is set first so the response takes the FROM_DELAY_TASK branch.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (mFetchingPaymentCardsDelayTask != this) return;
                        mPaymentCardsRequestState = REQUEST_STATE.FROM_DELAY_TASK;
                        fetchPaymentCards();
                    });
                }
            };

            // A fresh Timer is made each time because a cancelled java.util.Timer cannot schedule
            // new tasks.
            mTimer = new Timer();
            mTimer.schedule(mFetchingPaymentCardsDelayTask, time);
        } else mFetchingCardsCounter = FETCHING_PAYMENT_CARDS_COUNT;
    }

    private void findListView(ViewGroup rootView) {
        mPaymentCardsListView = (OverScrollListView) rootView.findViewById(R.id.list_view);
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar melsavoSubBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.pclf_title);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackNavigationClicked(v));
        setupBackArrow(toolbar);
    }

    @Override
    public void onStartHook() {
        super.onStartHook();
        if (mSelectedView != null)
            mSelectedView.findViewById(R.id.list_item_container).setBackgroundColor(Color.WHITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_parking_select_license_plates_list, container, false);
        findListView(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Resetting to FOR_THE_FIRST_TIME makes the fetch in onResume use the first-load branch, and
     * pending retries are dropped so they do not fire while paused.
     */
    @Override
    public void onPause() {
        if (mMenu != null)
            mMenu.setGroupVisible(R.id.group_add_payment_card, false);
        mPaymentCardsListView.setVisibility(View.GONE);
        super.onPause();
        mPaymentCardsRequestState = REQUEST_STATE.FOR_THE_FIRST_TIME;
        mFetchingCardsCounter = FETCHING_PAYMENT_CARDS_COUNT;
        cancelTimers();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is stored for the long-press handler and deleteCard, and the click listeners
        // are rebound to this menu each time it is prepared.
        this.mMenu = menu;
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_add, false);
        menu.setGroupVisible(R.id.group_delete, false);
        menu.setGroupVisible(R.id.group_add_payment_card, true);
        menu.findItem(R.id.action_add_card).setOnMenuItemClickListener(item -> onAddCardClicked(menu, item));
        menu.findItem(R.id.action_refresh_cards).setOnMenuItemClickListener(item -> onRefreshClicked(item));
        menu.findItem(R.id.action_delete_element).setOnMenuItemClickListener(item -> onDeleteClicked(menu, item));
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaymentCardsListView.setVisibility(View.VISIBLE);
        if (mMenu != null)
            mMenu.setGroupVisible(R.id.group_add_payment_card, true);
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(v -> onBackNavigationClickedOnResume(v));
            mToolbar.setTitle(getString(R.string.pclf_title));
            setupBackArrow(mToolbar);
        }
        // The state in use is whatever onPause or earlier replies left, which is
        // FOR_THE_FIRST_TIME after a pause.
        fetchPaymentCards();
    }

    void showDeleteConfirmation(final Context context, PaymentCard paymentCard) {
        // OK starts the deletion; cancel only closes the dialog.
        AlertDialogs.showMessageResOkCancelDialog(context,
                R.string.pclf_delete_card_question, (dialog, which) -> deleteCard(context, paymentCard, dialog, which),
                (dialog, id) -> {
                });
    }

    private void deleteCard(Context context, PaymentCard paymentCard, DialogInterface dialog, int which) {
        // The menu is switched back before the request; the outcome is handled entirely by
        // PaymentCardDeleteCallback.
        mMenu.setGroupVisible(R.id.group_add_payment_card, true);
        mMenu.setGroupVisible(R.id.group_delete, false);
        PaymentCardTasks.deletePaymentCard(context, paymentCard.getId(), new PaymentCardDeleteCallback(this, context, paymentCard));
    }

    void clearList() {
        // A count of zero means a later empty reply counts as unchanged in the FROM_DELAY_TASK
        // branch and keeps polling.
        mPaymentCardsListView.setAdapter(null);
        mPaymentCardsCount = 0;
    }

    /**
     * This setter and the two methods after it let PaymentCardDeleteCallback set the state, the
     * retry count and start a fetch.
     */
    void setPaymentCardsRequestState(REQUEST_STATE state) {
        mPaymentCardsRequestState = state;
    }

    void setFetchingCardsCounter(int counter) {
        mFetchingCardsCounter = counter;
    }

    void fetchPaymentCardsFromTask() {
        fetchPaymentCards();
    }

    PaymentCardAdapter createAdapter(final Context context, List list) {
        // Choosing a card in the adapter makes it active on the server through PaymentCardTasks,
        // reporting to the adapter's callback.
        return new PaymentCardAdapter(context, list) {
            @Override
            public void confirmSelection(PaymentCard item, SuccessCompleteCallback callback) {
                PaymentCardTasks.setActivePaymentCard(context, item, callback);
            }
        };
    }
}
