/*
 * Shows the user's ticket history in tabs backed by a ViewFlipper. Parking is at index 0, public
 * transport history at 1 and LDT history at 2. A public transport tickets page at 3 is added only
 * when the provider check's callback reports true. Each list is read on a new background thread
 * from its accessor or utility class, then posted to the UI thread, where an adapter and item
 * click listener are set and progress is hidden. Tab selection, the back arrow and dialog results
 * keep the flipper's displayed child equal to the selected tab position. The delete action clears
 * stored history in the background and then reloads the lists.
 */
package pl.melsavo.app.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.actions.TicketSyncHelper;

import com.google.android.material.tabs.TabLayout;

import app.ticket2.TicketUtils;

import java.util.List;

import device.identity.SelectedProvidersStore;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.accessors.LDTHistoryAccessor;
import pl.melsavo.app.accessors.ParkingHistoryAccessor;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.ldt.LDTHistoryTicketsGroupFragment;
import pl.melsavo.app.fragments.ldt.LDTTicketSummaryFragment;
import pl.melsavo.app.fragments.parking.ActiveParkingTicketFragment;
import pl.melsavo.app.fragments.parking.ParkingHistoryUtils;
import pl.melsavo.app.fragments.parking.ParkingTicketSummaryFragment;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldTicket;
import pl.melsavo.app.fragments.parking.villa_pro.VillaProTicket;
import pl.melsavo.app.fragments.public_transport.PublicTransportHistoryTicketsGroupFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportNewTicketFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportTicketSummaryFragment;
import pl.melsavo.app.fragments.public_transport.TransportTariffLoader;
import pl.melsavo.app.fragments.public_transport.TransportTicketUtils;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.utils.SingleEntryList;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.layouts.HistorySlidingTabLayout;

import kotlin.Unit;

import app.callback.TicketCallback;

import storage.TransportProviderStorage;

import adapters2.HistoryAdapter;

import app.ui.adapter.TicketHistoryAdapter;

import app.persistence.TicketCaches;

import app.dialogs.AlertDialogs;

import dialogs.DialogUtils;

import ldtadapters.LdtHistoryAdapter;

public class MainHistoryFragment extends MelsavoBaseFragment {

    /**
     * Child order is the tab order, so a tab position can be used directly as a displayed-child
     * index and the reverse.
     */
    private ViewFlipper mFlipper;
    private HistorySlidingTabLayout mTabLayout;
    private View parkingHistoryView;
    private View publicTransportHistoryView;
    private View ldtHistoryView;
    /**
     * The fourth page is inflated up front but joins the flipper only in onTicketsLoaded, so the
     * flipper may hold three or four children.
     */
    private View publicTransportTicketView;
    private ListView parkingHistoryListView;
    private ListView publicTransportHistoryListView;
    private ListView ldtHistoryListView;
    private ListView publicTransportTicketListView;
    /**
     * These flags are checked on tab selection to decide whether to start a load; onStart clears
     * all four and reloadCurrentTab clears the three non-parking ones, so the next selection of
     * those tabs reloads them.
     */
    private boolean parkingListLoaded = false;
    private boolean publicTransportListLoaded = false;
    private boolean ldtListLoaded = false;
    private boolean publicTransportTicketListLoaded = false;
    private final int previousTicketId = 0;

    /**
     * Shows progress on the calling thread, then reads the list off the UI thread;
     * populatePublicTransportTicketList later hides progress on the UI thread.
     */
    private void startPublicTransportTicketsLoad(final ListView listView) {
        showProgress();
        new Thread(() -> loadPublicTransportTicketsData(listView)).start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Progress is hidden again before this method returns, and startParkingHistoryLoad turns
        // it back on for the first real load.
        showProgress();

        final View fragment = inflater.inflate(R.layout.fragment_history_main, container, false);

        mTabLayout = fragment.findViewById(R.id.tab_layout);
        mFlipper = fragment.findViewById(R.id.ldt_viewFlipper);

        // The first colour is for unselected tab text and the second for the selected tab.
        mTabLayout.setTabTextColors(Color.parseColor("#ADABAE"), Color.parseColor("#FFFFFF"));
        // These three tabs match the three pages added to the flipper below; the fourth tab is
        // appended later in onTicketsLoaded.
        mTabLayout.addTitledTabs(R.string.parking_title, R.string.pt_title, R.string.ld_communication_uppercase);

        // All four pages come from the same layout, so each has its own list under the same id;
        // the tags set below tell the lists apart.
        parkingHistoryView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_parking_history, mFlipper, false);
        publicTransportHistoryView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_parking_history, mFlipper, false);
        ldtHistoryView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_parking_history, mFlipper, false);
        publicTransportTicketView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_parking_history, mFlipper, false);
        parkingHistoryListView = parkingHistoryView.findViewById(R.id.history_tickets_list);
        parkingHistoryListView.setTag("PARKING_HISTORY_LIST_VIEW");
        publicTransportHistoryListView = publicTransportHistoryView.findViewById(R.id.history_tickets_list);
        publicTransportHistoryListView.setTag("PUBLIC_TRANSPORT_HISTORY_LIST_VIEW");
        ldtHistoryListView = ldtHistoryView.findViewById(R.id.history_tickets_list);
        ldtHistoryListView.setTag("LDT_HISTORY_LIST_VIEW");
        publicTransportTicketListView = publicTransportTicketView.findViewById(R.id.history_tickets_list);
        publicTransportTicketListView.setTag("PUBLIC_TRANSPORT_TICKET_LIST_VIEW");
        mFlipper.addView(parkingHistoryView);
        mFlipper.addView(publicTransportHistoryView);
        // Only three pages are added here, so the flipper has children 0 to 2 until a ticket check
        // adds page 3.
        mFlipper.addView(ldtHistoryView);

        setHasOptionsMenu(true);
        setupTabListener();
        hideProgress();
        // The provider check can append the fourth tab asynchronously, and the parking list loads
        // at once because tab 0 is shown first.
        loadTransportProviders();
        startParkingHistoryLoad(parkingHistoryListView);
        return fragment;
    }

    private void loadTransportProviders() {
        // With the fourth tab already present the count is 4, so the check is skipped and a second
        // tickets tab is never appended from here.
        if (mTabLayout.getTabCount() <= 3) {
            final TransportProvidersList list = TransportProviderStorage.loadProvidersList(requireContext());
            // With no stored provider list, no check runs and the tickets tab is not added.
            if (list != null) {
                TransportTicketUtils.checkQrRequired(this, SelectedProvidersStore.getSelectedTransportProviders(requireContext(), list), this::onTicketsLoaded);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is kept so the tab listener and onDialogResult can toggle the refresh item
        // after this method has run.
        mMenu = menu;
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.findItem(R.id.action_delete_element).setVisible(true);
        menu.findItem(R.id.action_delete_element).setOnMenuItemClickListener(this::onDeleteElementClicked);
        // Refresh is offered only away from the parking tab (child 0), and reloadCurrentTab has no
        // parking case either.
        menu.findItem(R.id.action_refresh).setVisible(mFlipper.getDisplayedChild() > 0);
        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(this::onRefreshClicked);
    }

    private void setupTabListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Tab positions equal flipper indexes: 0 parking, 1 public transport history, 2
                // LDT, 3 tickets.
                final int selected = tab.getPosition();
                if (mMenu != null)
                    mMenu.findItem(R.id.action_refresh).setVisible(selected > 0);

                switch (selected) {
                    case 0:
                        // A load starts only if the flag is false, and the page is shown at once,
                        // so it fills in when the background load posts its results.
                        if (!parkingListLoaded) {
                            startParkingHistoryLoad(parkingHistoryListView);
                        }
                        mFlipper.setDisplayedChild(0);
                        break;
                    case 1:
                        if (!publicTransportListLoaded) {
                            startPublicTransportHistoryLoad(publicTransportHistoryListView);
                        }
                        mFlipper.setDisplayedChild(1);
                        break;
                    case 2:
                        if (!ldtListLoaded) {
                            startLdtHistoryLoad(ldtHistoryListView);
                        }
                        mFlipper.setDisplayedChild(2);
                        break;
                    case 3:
                        if (!publicTransportTicketListLoaded) {
                            startPublicTransportTicketsLoad(publicTransportTicketListView);
                        }
                        mFlipper.setDisplayedChild(3);
                        break;
                    // Any other position falls back to the parking page.
                    default:
                        if (!parkingListLoaded) {
                            startParkingHistoryLoad(parkingHistoryListView);
                        }
                        mFlipper.setDisplayedChild(0);
                        break;
                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Static so it can be used without this fragment's instance. It does nothing for a null ticket
     * or a null accessor.
     */
    public static void openParkingTicketFromHistory(final Context context, final FragmentCallback callback, final ParkingTicket ticket) {
        if (ticket != null) {
            final ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
            if (ticketsAccessor != null) {
                final ParkingTicket activeTicket = ticketsAccessor.getActiveParkingTicket(context);
                // Tickets are matched by id only: if the history entry is the active parking
                // ticket, the active-ticket screen opens with a WITH_ACTION marker instead of the
                // serialized ticket.
                if (activeTicket != null && activeTicket.getId() == ticket.getId()) {
                    final ActiveParkingTicketFragment fragment = new ActiveParkingTicketFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putString("WITH_ACTION", "SUMMARY_TICKET_FROM_HISTORY");
                    fragment.setArguments(bundle);
                    callback.onFragmentOpened(fragment);
                } else {
                    final ParkingTicketSummaryFragment fragment = new ParkingTicketSummaryFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
                    fragment.setArguments(bundle);
                    // Any other parking ticket opens a read-only summary that carries the
                    // serialized ticket.
                    callback.onFragmentClosed(fragment);
                }
            }
        }
    }

    @Override
    public void dismissAndNotify() {
        // Back steps one tab to the left and selects the matching tab so that the flipper and tab
        // strip stay in step; from 2 it goes to 1.
        final int displayedChild = mFlipper.getDisplayedChild();
        if (displayedChild > 0) {
            final int index = displayedChild - 1;
            mFlipper.setDisplayedChild(index);
            mTabLayout.getTabAt(index).select();
        } else {
            // On the first tab there is nowhere left to go, so the callback's showMessage is
            // called instead.
            getCallback().showMessage("");
        }
    }

    // 1 moves to the next tab, 0 to the previous one (or leaves the screen on the first tab)
    @Override
    public void onDialogResult(final int which) {
        final int displayedChild = mFlipper.getDisplayedChild();
        final int childCount = mFlipper.getChildCount();
        // With four children, a child of 3 and a which of 1 fail this check and nothing moves. A
        // child of 1 and a which of 0 match the second branch and move to index 0.
        if (displayedChild < childCount - 1 && which == 1) {
            final int index = displayedChild + 1;
            mFlipper.setDisplayedChild(index);
            mTabLayout.getTabAt(index).select();
        } else if (displayedChild > 0 && which == 0) {
            final int index = displayedChild - 1;
            mFlipper.setDisplayedChild(index);
            mTabLayout.getTabAt(index).select();
        } else if (displayedChild == 0 && which == 0) {
            getCallback().showMessage("");
        }

        // The refresh item is recomputed from whichever page ended up shown, because the branches
        // above may or may not have moved.
        if (mMenu != null)
            mMenu.findItem(R.id.action_refresh).setVisible(mFlipper.getDisplayedChild() > 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each return to the started state makes every tab load again on its next selection.
        parkingListLoaded = false;
        publicTransportListLoaded = false;
        ldtListLoaded = false;
        publicTransportTicketListLoaded = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is set up on each resume; the base class then calls setupActionBar.
        setupToolbar();
    }

    private void onTicketsLoaded(final Boolean ticketsLoaded) {
        // A true result appends the tab and its page together so that tab position 3 and flipper
        // child 3 refer to the same list.
        if (ticketsLoaded) {
            mTabLayout.addTitledTab(R.string.tickets_title);
            mFlipper.addView(publicTransportTicketView);
        }
    }

    @Override
    protected void setupActionBar(final ActionBar actionBar, final Toolbar toolbar, final MelsavoSubBar subBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar != null) {
            // The toolbar is stored in the base class field, and its back arrow runs the same
            // tab-stepping as dismissAndNotify.
            mToolbar = toolbar;
            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            toolbar.setTitle(R.string.go_back);
            toolbar.setSubtitle("");
            toolbar.setNavigationOnClickListener(this::onNavigateBack);
            setupBackArrow(toolbar);
        }
    }

    private void onHistoryCleared() {
        // This runs on the UI thread after clearHistoryData, which has already queued the three
        // reloads.
        hideProgress();
        DialogUtils.showToast(getActivity(), R.string.msg_clear_all_tickets_history_done);
    }

    private void clearHistoryInBackground() {
        final Activity activity = getActivity();
        // If the fragment is no longer attached, nothing is cleared and no toast is shown.
        if (activity == null) {
            return;
        }
        clearHistoryData(activity);
        // The toast is posted after clearing returns, so it appears only once every store has been
        // processed.
        activity.runOnUiThread(this::onHistoryCleared);
    }

    private void onClearHistoryConfirmed(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        showProgress();
        // Clearing touches several stores and runs off the UI thread. Progress stays visible until
        // onHistoryCleared or the reloads hide it.
        new Thread(this::clearHistoryInBackground).start();
    }

    private void onNavigateBack(final View v) {
        dismissAndNotify();
    }

    private boolean onDeleteElementClicked(final MenuItem item) {
        showClearHistoryDialog();
        // Returning false leaves the click unconsumed, so the usual menu item handling still runs
        // after the dialog is shown.
        return false;
    }

    private void reloadCurrentTab() {
        // The provider check runs again, so a tickets tab can be appended if it was missing.
        loadTransportProviders();

        // The parking flag is left alone because refresh is hidden on the parking tab. Only the
        // shown non-parking page reloads now, and the cleared flags make the others reload when
        // selected.
        publicTransportListLoaded = false;
        ldtListLoaded = false;
        publicTransportTicketListLoaded = false;

        if (mFlipper.getDisplayedChild() == 1)
            startPublicTransportHistoryLoad(publicTransportHistoryListView);
        else if (mFlipper.getDisplayedChild() == 2)
            startLdtHistoryLoad(ldtHistoryListView);
        else if (mFlipper.getDisplayedChild() == 3)
            startPublicTransportTicketsLoad(publicTransportTicketListView);
    }

    private boolean onRefreshClicked(final MenuItem item) {
        // The current tab is reloaded from the sync helper's completion callback, so the lists
        // read data after the tickets have been reloaded.
        TicketSyncHelper.reloadTickets(getActivity(), this::reloadCurrentTab);
        return false;
    }

    private void populateLdtList(final List<?> tickets, final ListView listView) {
        // An empty list removes the adapter and sets no click listener; progress is hidden in both
        // cases.
        if (tickets.size() == 0)
            listView.setAdapter(null);
        else {
            listView.setAdapter(new LdtHistoryAdapter(getActivity(), tickets));
            setLdtItemClickListener(listView);
        }
        hideProgress();
    }

    private void onLdtItemClicked(final AdapterView<?> parent, final View v, final int position, final long id) {
        // LDT rows can hold single tickets or grouped containers: a ticket opens its summary and a
        // container opens a group screen.
        final Object data = parent.getItemAtPosition(position);
        if (data instanceof LDTTicket) {
            final LDTTicket ticket = (LDTTicket) data;
            final LDTTicketSummaryFragment fragment = new LDTTicketSummaryFragment();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
            fragment.setArguments(bundle);
            getCallback().onFragmentClosed(fragment);
        } else if (data instanceof LDTTicketContainer) {
            final LDTTicketContainer container = (LDTTicketContainer) data;
            final LDTHistoryTicketsGroupFragment fragment = new LDTHistoryTicketsGroupFragment();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("TICKETS_GROUP", container);
            fragment.setArguments(bundle);
            getCallback().onFragmentClosed(fragment);
        }
    }

    private void populateParkingList(final List<?> tickets, final ListView listView) {

        // Must run on the UI thread; showParkingHistory posts it there.
        if (tickets.size() == 0)
            listView.setAdapter(null);
        else {
            listView.setAdapter(new HistoryAdapter(getActivity(), tickets));
            setParkingItemClickListener(listView);
        }
        hideProgress();
    }

    private void onParkingItemClicked(final AdapterView<?> parent, final View v, final int position, final long id) {
        final Object data = parent.getItemAtPosition(position);
        // The type checks run in this order and the first match wins, so the two operator-specific
        // ticket types get their own screens before the general ParkingTicket path.
        if (data instanceof VillaProTicket) {
            final VillaProTicket ticket = (VillaProTicket) data;
            ParkingHistoryUtils.showVillaProTicket(getCallback(), ticket, true);
        } else if (data instanceof ParkfieldTicket) {
            final ParkfieldTicket ticket = (ParkfieldTicket) data;
            ParkingHistoryUtils.showParkfieldTicket(getCallback(), ticket, true);
        } else if (data instanceof ParkingTicket) {
            final ParkingTicket ticket = (ParkingTicket) data;
            openParkingTicketFromHistory(getActivity(), getCallback(), ticket);
        }
    }

    /**
     * The tariff loader's callback is typed to return kotlin Unit, so this adapter returns a value
     * after opening the ticket.
     */
    private Unit onTicketTariffSelected(final TransportTicket ticket, final TransportTariff tariff) {
        openPublicTransportTicket(ticket, tariff);
        return null;
    }

    private void onPublicTransportItemClicked(final AdapterView<?> parent, final View v, final int position, final long id) {
        final Object data = parent.getItemAtPosition(position);
        if (data instanceof TransportTicket) {
            final TransportTicket ticket = (TransportTicket) data;
            // The tariff is fetched before the ticket is opened, and openPublicTransportTicket
            // returns at once if no tariff arrives.
            TransportTariffLoader.requestTariff(getActivity(), ticket,
                    (selectedTicket, selectedTariff) -> onTicketTariffSelected((TransportTicket) selectedTicket, (TransportTariff) selectedTariff));
        } else if (data instanceof TicketContainer) {
            final TicketContainer container = (TicketContainer) data;
            final PublicTransportHistoryTicketsGroupFragment fragment = new PublicTransportHistoryTicketsGroupFragment();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("TICKETS_GROUP", container);
            fragment.setArguments(bundle);
            getCallback().onFragmentClosed(fragment);
        }
    }

    /**
     * This is used for the history tab, and populatePublicTransportTicketList for the tickets tab.
     * Both use the same adapter and click handling, so rows on either page open in the same way.
     */
    private void populatePublicTransportList(final List<?> tickets, final ListView listView) {
        if (tickets.size() == 0)
            listView.setAdapter(null);
        else {
            listView.setAdapter(new TicketHistoryAdapter(getActivity(), tickets));
            setPublicTransportItemClickListener(listView);
        }
        hideProgress();
    }

    private void populatePublicTransportTicketList(final List<?> tickets, final ListView listView) {
        if (tickets.size() == 0)
            listView.setAdapter(null);
        else {
            listView.setAdapter(new TicketHistoryAdapter(getActivity(), tickets));
            setPublicTransportItemClickListener(listView);
        }
        hideProgress();
    }

    private void loadLdtHistoryData(final ListView listView) {
        final LDTHistoryAccessor ldtAccessor = LDTHistoryAccessor.getInstance(getActivity());
        // This runs on a background thread, and the sorted list is handed to showLdtHistory to be
        // posted to the UI thread.
        final List<?> data = ldtAccessor.getSortedTickets(getActivity());
        showLdtHistory(listView, data);
    }

    private void loadParkingHistoryData(final ListView listView) {
        // requireActivity throws if the fragment has been detached by the time this background
        // thread runs.
        final List<?> data = ParkingHistoryUtils.loadCombinedHistory(requireActivity());
        showParkingHistory(listView, data);
    }

    private void loadPublicTransportHistoryData(final ListView listView) {
        final PublicTransportHistoryAccessor ptAccessor = PublicTransportHistoryAccessor.getInstance(getActivity());
        // The history tab and the tickets tab read the same sorted history but apply different
        // filters: filterPendingTickets here and filterUsable for the tickets tab.
        final List<?> data = TransportTicketUtils.filterPendingTickets(ptAccessor.getSortedHistory(getActivity()));
        showPublicTransportHistory(listView, data);
    }

    private void loadPublicTransportTicketsData(final ListView listView) {
        final PublicTransportHistoryAccessor ptAccessor = PublicTransportHistoryAccessor.getInstance(getActivity());
        final List<?> data = TransportTicketUtils.filterUsable(ptAccessor.getSortedHistory(getActivity()));
        showPublicTransportTickets(listView, data);
    }

    // Tickets validated online or with a tariff that needs refreshing are fetched again before opening
    private void openPublicTransportTicket(final TransportTicket ticket, final TransportTariff tariff) {
        // A null tariff means there is nothing to open.
        if (tariff == null) {
            return;
        }
        if (!ticket.isOnlineValidated() && !tariff.requireRefresh()) {
            // A null notValidated counts as false, so such tickets open the summary screen rather
            // than the new-ticket screen.
            final Boolean notValidated = ticket.notValidated;
            if (notValidated != null && notValidated) {
                final PublicTransportNewTicketFragment fragment = new PublicTransportNewTicketFragment();
                final Bundle bundle = new Bundle();
                bundle.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
                // FROM_HISTORY tells the new-ticket screen that it was opened from history and not
                // from a purchase.
                bundle.putBoolean("FROM_HISTORY", true);
                fragment.setArguments(bundle);
                getCallback().onFragmentClosed(fragment);
                return;
            }
            final PublicTransportTicketSummaryFragment fragment = new PublicTransportTicketSummaryFragment();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
            fragment.setArguments(bundle);
            getCallback().onFragmentClosed(fragment);
            return;
        }
        TicketUtils.loadTicket(getActivity(), ticket, new TicketCallback() {
            @Override
            public void onError(final Exception e) {
                // A cancelled ticket is removed from both the cache and the history store, then
                // the history list reloads. Any other error leaves the screen unchanged.
                if (e instanceof TicketHasBeenCanceledException) {
                    TicketCaches.removeTicket(getActivity(), ticket);
                    PublicTransportHistoryAccessor.getInstance(getActivity())
                            .removeTicket(getActivity(), ticket);
                    startPublicTransportHistoryLoad(publicTransportHistoryListView);
                }
            }

            @Override
            public void onSuccess(final TransportTicket refreshedTicket) {
                // The screen choice uses the refreshed ticket's state and not the stale history
                // copy.
                final Boolean notValidated = refreshedTicket.notValidated;
                if (notValidated != null && notValidated) {
                    final PublicTransportNewTicketFragment fragment = new PublicTransportNewTicketFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("SUMMARY_TICKET_FROM_HISTORY", refreshedTicket);
                    bundle.putBoolean("FROM_HISTORY", true);
                    fragment.setArguments(bundle);
                    getCallback().onFragmentClosed(fragment);
                    return;
                }
                final PublicTransportTicketSummaryFragment fragment = new PublicTransportTicketSummaryFragment();
                final Bundle bundle = new Bundle();
                bundle.putSerializable("SUMMARY_TICKET_FROM_HISTORY", refreshedTicket);
                fragment.setArguments(bundle);
                getCallback().onFragmentClosed(fragment);
            }
        });
    }

    private void clearHistoryData(final Activity context) {
        // This runs on a background thread. Each ticket kind has its cache cleared and then its
        // stored entries removed.
        TicketCaches.clearLdtTickets(context);
        final LDTHistoryAccessor ldtAccesor = LDTHistoryAccessor.getInstance(context);
        if (ldtAccesor != null) {
            final List<LDTTicket> tickets = ldtAccesor.getTickets(context);
            // Every LDT ticket and then every container is removed one by one through the
            // accessor.
            for (final LDTTicket ticket : tickets) {
                ldtAccesor.removeTicket(context, ticket);
            }
            final List<LDTTicketContainer> containers = ldtAccesor.getContainers(context);
            for (final LDTTicketContainer container : containers) {
                ldtAccesor.removeContainer(context, container);
            }
        }
        TicketCaches.clearPublicTransportTickets(context);
        final PublicTransportHistoryAccessor accessor = PublicTransportHistoryAccessor.getInstance(context);
        if (accessor != null) {
            // Public transport history keeps whatever removeStaleEntries leaves, rather than being
            // emptied entry by entry.
            accessor.removeStaleEntries(context);
        }
        final ActiveTicketsAccessor ticketsAccessor = ActiveTicketsAccessor.getInstance(context);
        if (ticketsAccessor != null) {
            ticketsAccessor.clearOtherActiveTickets(context);
        }
        TicketCaches.clearParkingTickets(context);
        final ParkingHistoryAccessor parkingAccessor = ParkingHistoryAccessor.getInstance(context);
        if (parkingAccessor != null) {
            // the currently active parking ticket is kept
            final long previousTicketId = ticketsAccessor != null ? ticketsAccessor.getActiveParkingTicketId() : -1;
            final SingleEntryList<ParkingTicket> tickets = parkingAccessor.getTickets(context);
            for (final ParkingTicket ticket : tickets) {
                if (ticket.getId() != previousTicketId) {
                    parkingAccessor.remove(context, ticket);
                }
            }
        }
        TicketCaches.clearParkfieldTickets(context);
        TicketCaches.clearVillaProTickets(context);
        // Three reloads are queued on the UI thread after the stores are cleared, so the lists
        // show what remains. The parking flag is not changed here, so the parking list reloads
        // directly.
        context.runOnUiThread(() -> {
            startPublicTransportHistoryLoad(publicTransportHistoryListView);
            startLdtHistoryLoad(ldtHistoryListView);
            startParkingHistoryLoad(parkingHistoryListView);
        });
    }

    private void showClearHistoryDialog() {
        // The "no" button does nothing more; the dialog only closes.
        final DialogInterface.OnClickListener noClickListener = (o, p) -> {
        };
        final DialogInterface.OnClickListener yesClickListener = this::onClearHistoryConfirmed;
        AlertDialogs.showTitleMessageYesNoDialog(getActivity(), R.string.button_attention, R.string.msg_clear_all_history, yesClickListener, noClickListener);
    }

    private void showLdtHistory(final ListView listView, final List<?> tickets) {
        final Activity activity = getActivity();
        // If the fragment is detached, the loaded list is dropped and no UI update is posted.
        if (activity != null) {
            activity.runOnUiThread(() -> populateLdtList(tickets, listView));
        }
    }

    private void setLdtItemClickListener(final ListView listView) {
        // The listener is set again on each populate, replacing the earlier one on the same list.
        listView.setOnItemClickListener((parent, view, position, id) -> onLdtItemClicked(parent, view, position, id));
    }

    private void showParkingHistory(final ListView listView, final List<?> tickets) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> populateParkingList(tickets, listView));
        }
    }

    private void setParkingItemClickListener(final ListView listView) {
        listView.setOnItemClickListener((parent, view, position, id) -> onParkingItemClicked(parent, view, position, id));
    }

    private void setPublicTransportItemClickListener(final ListView listView) {
        // Both public transport pages share this handler, so rows open the same way on the history
        // tab and on the tickets tab.
        listView.setOnItemClickListener((parent, view, position, id) -> onPublicTransportItemClicked(parent, view, position, id));
    }

    private void showPublicTransportHistory(final ListView listView, final List<?> tickets) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> populatePublicTransportList(tickets, listView));
        }
    }

    private void showPublicTransportTickets(final ListView listView, final List<?> tickets) {
        final Activity activity = getActivity();
        if (activity != null) {
            // Same pattern as the other show methods: the background result is posted to the UI
            // thread only while the fragment has an activity.
            activity.runOnUiThread(() -> populatePublicTransportTicketList(tickets, listView));
        }
    }

    /**
     * Each call starts a new thread, so overlapping calls can populate the same list more than
     * once; the last one to post sets the final adapter.
     */
    private void startLdtHistoryLoad(final ListView listView) {
        showProgress();
        new Thread(() -> loadLdtHistoryData(listView)).start();
    }

    private void startParkingHistoryLoad(final ListView listView) {
        showProgress();
        new Thread(() -> loadParkingHistoryData(listView)).start();
    }

    private void startPublicTransportHistoryLoad(final ListView listView) {
        showProgress();
        new Thread(() -> loadPublicTransportHistoryData(listView)).start();
    }

}
