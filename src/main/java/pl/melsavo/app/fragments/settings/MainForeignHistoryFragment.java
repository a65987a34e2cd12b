/*
 * Shows ticket history as list views inside a ViewFlipper, with tabs only when Constants.firstRun
 * is set. onCreateView binds the flipper and the optional tabs, then addHistoryLists adds one list
 * per history source. It starts a background thread for each list; that thread reads the accessor
 * and posts the adapter binding and the progress hiding back to the UI thread. Tab selection,
 * dialog results and back navigation all go through showHistory, hideHistory and displayChild.
 * These share mHistoryShown and the child indices that addHistoryLists fixes. Item clicks open
 * summary or active-ticket fragments through getCallback().
 */
package pl.melsavo.app.fragments.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import dialogs.DialogUtils;
import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.accessors.BririnexHistoryAccessor;
import pl.melsavo.app.accessors.ParkingHistoryAccessor;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.bririnex.BririnexTicketSummaryFragment;
import pl.melsavo.app.fragments.parking.ActiveParkingTicketFragment;
import pl.melsavo.app.fragments.parking.ParkingTicketSummaryFragment;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldTicket;
import pl.melsavo.app.fragments.parking.villa_pro.VillaProTicket;
import pl.melsavo.app.fragments.parking.ParkingHistoryUtils;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.layouts.SlidingTabLayout;

import adapters2.HistoryAdapter;
import app.bririnex.history.BririnexHistoryAdapter;

/**
 * Shows foreign ticket history in a ViewFlipper. When Constants.firstRun is set, child 0 is the
 * bririnex list and child 1 the parking list, with tabs to switch between them. Otherwise the
 * parking list is the only child, at index 0, and no tab layout is bound.
 */
public class MainForeignHistoryFragment extends MelsavoBaseFragment {

    /**
     * Both lists are created in addHistoryLists; the bririnex list stays null unless
     * Constants.firstRun is set.
     */
    private ListView bririnexHistoryTicketListView;
    private ListView parkingHistoryListView;

    private ViewFlipper mViewFlipper;
    private SlidingTabLayout mTabLayout;

    /**
     * Set to true by showHistory and to false by hideHistory. The tab listener checks it so that a
     * tab matching the current state does nothing, and dismissAndNotify uses it to decide whether
     * back returns to the first list.
     */
    private boolean mHistoryShown = false;

    /**
     * The clicked item comes from the adapter, and a null item is ignored. The ticket is passed as
     * a Serializable under the history summary key, and the summary fragment is opened through the
     * callback.
     */
    private void onBririnexTicketClick(AdapterView<?> parent, View view, int position, long id) {
        BririnexTicket bririnexTicket = (BririnexTicket) parent.getItemAtPosition(position);
        if (bririnexTicket != null) {
            BririnexTicketSummaryFragment bririnexTicketSummaryFragment = new BririnexTicketSummaryFragment();
            Bundle args = new Bundle();
            args.putSerializable("SUMMARY_TICKET_FROM_HISTORY", bririnexTicket);
            bririnexTicketSummaryFragment.setArguments(args);
            getCallback().openFragment(bririnexTicketSummaryFragment);
        }
    }

    /**
     * The checks run in order, so an item matching an earlier type never reaches a later branch.
     * VillaPro and Parkfield tickets go to ParkingHistoryUtils with true. Other ParkingTicket
     * items go through openParkingTicket, and any other object is ignored.
     */
    private void onParkingTicketClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof VillaProTicket) {
            VillaProTicket ticket = (VillaProTicket) obj;
            ParkingHistoryUtils.showVillaProTicket(getCallback(), ticket, true);
        } else if (obj instanceof ParkfieldTicket) {
            ParkfieldTicket ticket = (ParkfieldTicket) obj;
            ParkingHistoryUtils.showParkfieldTicket(getCallback(), ticket, true);
        } else if (obj instanceof ParkingTicket) {
            ParkingTicket ticket = (ParkingTicket) obj;
            openParkingTicket(ticket);
        }
    }

    /**
     * Posted to the UI thread by loadBririnexHistory. The click listener is bound only when an
     * adapter is set, so a list without tickets never gets one.
     */
    private void setBririnexAdapter(final ListView lv, BririnexHistoryAdapter adapter) {
        lv.setAdapter(adapter);
        bindBririnexItemClick(lv);
    }

    private void hideBririnexProgress() {
        hideProgress();
    }

    /**
     * Runs on the thread started by startBririnexLoad, so the adapter is built off the UI thread
     * and only the binding is posted. With no tickets, the empty message appears only while child
     * 0 is displayed.
     */
    private void loadBririnexHistory(final Activity activity, final ListView lv) {
        BririnexHistoryAccessor accessor = BririnexHistoryAccessor.getInstance(activity);
        if (accessor != null) {
            final List<BririnexTicket> tickets = accessor.getSortedTickets(activity);
            if (tickets.size() > 0) {
                final BririnexHistoryAdapter adapter = new BririnexHistoryAdapter(activity, tickets);
                activity.runOnUiThread(() -> setBririnexAdapter(lv, adapter));
            } else if (mViewFlipper.getDisplayedChild() == 0) {
                activity.runOnUiThread(() -> DialogUtils.showMessage(activity, R.string.msg_no_history_tickets));
            }
        }
        // Posted in every case, including a null accessor, so the indicator shown by
        // startBririnexLoad always ends.
        activity.runOnUiThread(this::hideBririnexProgress);
    }

    private void setParkingAdapter(final ListView lv, HistoryAdapter adapter) {
        lv.setAdapter(adapter);
        bindParkingItemClick(lv);
    }

    private void hideParkingProgress() {
        hideProgress();
    }

    /**
     * This follows the same flow as the bririnex loader. When firstRun is set, this list sits at
     * child 1 and child 0 is the bririnex list, so the empty message is not shown for it.
     */
    private void loadParkingHistory(final Activity activity, final ListView lv) {
        ParkingHistoryAccessor accessor = ParkingHistoryAccessor.getInstance(activity);
        if (accessor != null) {
            // Unlike the bririnex loader, this takes the tickets in the order the accessor returns
            // them, without sorting.
            final List<ParkingTicket> history = accessor.getTickets(activity);
            if (history.size() > 0) {
                final HistoryAdapter adapter = new HistoryAdapter(activity, history);
                activity.runOnUiThread(() -> setParkingAdapter(lv, adapter));
            } else if (mViewFlipper.getDisplayedChild() == 0) {
                if (!Constants.firstRun) {
                    activity.runOnUiThread(() -> DialogUtils.showMessage(activity, R.string.msg_no_history_tickets));
                }
            }
        }
        activity.runOnUiThread(this::hideParkingProgress);
    }

    private void bindBririnexItemClick(final ListView lv) {
        lv.setOnItemClickListener((parent, view, position, id) -> onBririnexTicketClick(parent, view, position, id));
    }

    private void bindParkingItemClick(final ListView lv) {
        lv.setOnItemClickListener((parent, view, position, id) -> onParkingTicketClick(parent, view, position, id));
    }

    /**
     * Returns without showing progress when the fragment is detached. The Activity is captured
     * here and handed to the thread, so the thread never calls getActivity itself.
     */
    private void startBririnexLoad(final ListView target) {
        final Activity activity = getActivity();
        if (activity == null) return;
        showProgress();
        new Thread(() -> loadBririnexHistory(activity, target)).start();
    }

    private void startParkingLoad(final ListView target) {
        final Activity activity = getActivity();
        if (activity == null) return;
        showProgress();
        new Thread(() -> loadParkingHistory(activity, target)).start();
    }

    /**
     * With two children (firstRun mode), this selects tab 1 and shows the parking list at child 1;
     * otherwise it shows child 0. The flag is set before the tab is selected, so the tab listener
     * sees true and does not call showHistory again. Because the flag is true, showChildAt also
     * keeps the tabs visible.
     */
    private void showHistory() {
        mHistoryShown = true;
        int childIndex = (mViewFlipper != null && mViewFlipper.getChildCount() == 2) ? 1 : 0;
        if (mTabLayout != null) {
            mTabLayout.getTabAt(childIndex).select();
        }
        showChildAt(childIndex);
    }

    /**
     * The flag is cleared before tab 0 is selected, so the listener does not re-enter hideHistory.
     */
    private void hideHistory() {
        mHistoryShown = false;
        mTabLayout.getTabAt(0).select();
        displayChild(0);
    }

    /**
     * A null ticket, or an unavailable accessor, opens nothing. A ticket whose id equals the
     * active parking ticket id (for example both 42) replaces the current fragment with the
     * active-ticket screen, passing only an action string. Any other ticket opens a summary that
     * carries the ticket itself.
     */
    private void openParkingTicket(ParkingTicket ticket) {
        if (ticket == null)
            return;

        ActiveTicketsAccessor activeTicketAccessor = ActiveTicketsAccessor.getInstance(getActivity());
        if (activeTicketAccessor == null) return;
        long id = activeTicketAccessor.getActiveParkingTicketId();
        if (ticket.getId() == id) {
            ActiveParkingTicketFragment parking = new ActiveParkingTicketFragment();
            Bundle args = new Bundle();
            args.putString("WITH_ACTION", "SUMMARY_TICKET_FROM_HISTORY");
            parking.setArguments(args);
            getCallback().replaceFragment(parking);
        } else {
            ParkingTicketSummaryFragment summary = new ParkingTicketSummaryFragment();
            Bundle args = new Bundle();
            args.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
            summary.setArguments(args);
            getCallback().openFragment(summary);
        }
    }

    /**
     * Handles back. On child 0 it leaves the screen; with history shown it returns to the first
     * list; otherwise it steps back one child. With no flipper, the view was never created, so it
     * only ends progress and leaves.
     */
    @Override
    public void dismissAndNotify() {
        if (mViewFlipper != null) {
            if (mViewFlipper.getDisplayedChild() == 0) {
                getCallback().popBackStack("");
            } else if (mHistoryShown) {
                hideHistory();
            } else {
                displayChild(mViewFlipper.getDisplayedChild() - 1);
            }
        } else {
            hideProgress();
            getCallback().popBackStack("");
        }
    }

    /**
     * The order of addView fixes the child indices used elsewhere: the bririnex list comes first
     * (only with firstRun) and the parking list last. Each list starts loading right after it is
     * attached.
     */
    protected void addHistoryLists() {
        // When detached, no list is added and no load starts.
        if (getActivity() == null) return;

        if (Constants.firstRun) {
            bririnexHistoryTicketListView = new ListView(getActivity());
            bririnexHistoryTicketListView.setTag("PARKING_HISTORY_LIST_VIEW");
            bririnexHistoryTicketListView.setVerticalScrollBarEnabled(true);
            bririnexHistoryTicketListView.setEnabled(true);
            mViewFlipper.addView(bririnexHistoryTicketListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            startBririnexLoad(bririnexHistoryTicketListView);
        }
        parkingHistoryListView = new ListView(getActivity());
        parkingHistoryListView.setTag("PARKING_DE_HISTORY_LIST_VIEW");
        parkingHistoryListView.setVerticalScrollBarEnabled(true);
        parkingHistoryListView.setEnabled(true);
        mViewFlipper.addView(parkingHistoryListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        startParkingLoad(parkingHistoryListView);
    }

    @Override
    public void onDialogResult(int response) {
        int index = mViewFlipper.getDisplayedChild();
        if (response == 0) {
            dismissAndNotify();
        } else if (response == 1 && index == 0) {
            showHistory();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_foreign_history_main, parent, false);
        mViewFlipper = (ViewFlipper) root.findViewById(R.id.history_viewFlipper);
        // Tabs are bound only in firstRun mode; otherwise mTabLayout stays null.
        if (Constants.firstRun) {
            mTabLayout = (SlidingTabLayout) root.findViewById(R.id.tab_layout);
            mTabLayout.setVisibility(View.VISIBLE);
            // The first color is the normal tab text color and the second the selected one.
            mTabLayout.setTabTextColors(Color.parseColor("#ADABAE"), Color.parseColor("#FFFFFF"));
            mTabLayout.addTitledTabs(R.string.bririnex_title, R.string.parking);
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tab 1 shows the parking list and any other tab returns to the first. The
                    // flag checks stop a loop, because showHistory and hideHistory select tabs
                    // themselves.
                    if (mTabLayout.getSelectedTabPosition() == 1) {
                        if (!mHistoryShown) {
                            showHistory();
                        }
                    } else {
                        if (mHistoryShown) {
                            hideHistory();
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });
        }
        setHasOptionsMenu(true);
        // Must run after mViewFlipper is bound, because the lists are added into it.
        addHistoryLists();
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The favorite and parking menu groups do not apply to this screen.
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
    }

    private void onBackClicked(View v) {
        dismissAndNotify();
    }

    /**
     * Used once onResume swaps the navigation listener. It leaves the screen at once, whereas
     * onBackClicked steps back through the flipper.
     */
    private void onHomeClicked(View v) {
        getCallback().popBackStack("");
    }

    /**
     * The back arrow and title are set only when a sub bar exists, but the step-back listener is
     * always attached. The toolbar is kept so onResume can rebind it.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        if (subBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            toolbar.setTitle(R.string.go_back);
        }
        mToolbar = toolbar;
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        setupBackArrow(mToolbar);
    }

    /**
     * An index of 1 is mapped to 0, so such a call shows the first child. For 0, the tabs become
     * visible and every child past the first two is removed; a count of 4, for example, removes
     * index 3 and then 2. Any other index removes the child just after it. The slide-from-left
     * animations run, or their _zero resources when showHints is false.
     */
    private void displayChild(int index) {
        if (index == 1) index = 0;
        int currentCount = mViewFlipper.getChildCount();
        if (index == 0) {
            mTabLayout.setVisibility(View.VISIBLE);
            if (currentCount > 2) {
                for (int i = currentCount; i > 2; i--) {
                    mViewFlipper.removeViewAt(i - 1);
                }
            }
        } else {
            mViewFlipper.removeViewAt(index + 1);
        }
        if (Constants.showHints) {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right);
        } else {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left_zero);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right_zero);
        }
        mViewFlipper.setDisplayedChild(index);
    }

    /**
     * The tabs are hidden only when moving past child 0 while the history is not shown. The
     * no-history message appears when the target list has no adapter or an empty one, and then the
     * flipper slides forward.
     */
    private void showChildAt(int index) {
        if (!mHistoryShown && index > 0) {
            mTabLayout.setVisibility(View.GONE);
        }
        if (Constants.showHints) {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);
        } else {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right_zero);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left_zero);
        }
        ListView lv = (ListView) mViewFlipper.getChildAt(index);
        if (lv != null && lv.getAdapter() == null || lv.getAdapter().getCount() == 0) {
            DialogUtils.showMessage(getActivity(), R.string.msg_no_history_tickets);
        }
        mViewFlipper.setDisplayedChild(index);
    }

    /**
     * When a toolbar is stored, its navigation switches to onHomeClicked, replacing the step-back
     * listener from setupActionBar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(view -> onHomeClicked(view));
            setupBackArrow(mToolbar);
        }
    }
}
