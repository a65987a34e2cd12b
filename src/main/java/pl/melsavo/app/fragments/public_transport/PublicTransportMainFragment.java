package pl.melsavo.app.fragments.public_transport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.actions.TicketSyncHelper;

import com.google.android.material.tabs.TabLayout;

import app.ticket2.TransportProvidersUpdater;
import app.ticket2.TariffUpdater;
import app.ticket2.TicketUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.support.TimeUtils;

import app.util.FragmentKt;
import app.util.ActivityUiKt;

import device.identity.SelectedProvidersStore;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.NoSelectedServiceProvider;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketCategory;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.model.pojo.publictransport.TransportTicketDescription;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.utils.SingleEntryList;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.layouts.SlidingTabLayout;

import app.persistence.TicketCaches;

import app.callback.TicketCallback;
import app.callback.ListDoneCallback;
import app.callback.ContextCallback;
import app.callback.TicketsReloadCallback;

import storage.TransportProviderStorage;

import app.dialogs.AlertDialogs;
import app.dialogs.PinDialogs;

import app.ui.adapter.TicketCategoryAdapter;
import app.ui.adapter.TicketHistoryAdapter;
import app.ui.adapter.TransportProviderAdapter;
import app.ui.adapter.PricingAdapter;

import app.settings.PreferenceStore;
import app.settings.EncryptedPreferenceStore;

import dialogs.DialogUtils;

import kotlin.Unit;

public class PublicTransportMainFragment extends MelsavoBaseFragment {
    /**
     * Written only by checkPinLock when it shows a PIN prompt: true for the cancelable prompt
     * before the deadline, false for the mandatory one after it. Being static, it is shared by
     * every instance of this fragment.
     */
    private static boolean pinMandatory;
    private TransportProvidersList mTransportProvidersList;
    private List<TransportProvider> mUserSelectedProviders;

    private TransportProvider selectedTransportProvider;
    private TransportTariff selectedTransportTariff;
    private TicketCategory selectedTransportCategory;
    private int selectedDescriptionId;
    /**
     * TOTAL_TABS, TAB_HISTORY, TAB_PROVIDER and TAB_CATEGORY are reassigned by setupTabs: 3/2/3/4
     * when the tickets tab exists, 2/1/2/3 without it. In the two-tab layout TAB_HISTORY equals
     * TAB_TICKETS (both 1).
     */
    private int TOTAL_TABS = 3;
    private final int TAB_PROVIDERS = 0;
    private final int TAB_TICKETS = 1;
    private int TAB_HISTORY = 2;
    private int TAB_PROVIDER = 3;
    private int TAB_CATEGORY = 4;

    private ViewFlipper mViewFlipper;
    private SlidingTabLayout mTabLayout;

    private boolean mHistoryShown = false;
    private boolean mTicketsShown = false;
    private boolean mFragmentWasPaused = false;
    /**
     * Sentinel that matches no flipper index until addDescriptionList records the description
     * page's index; slideBackToPage shows the sorting action only when it returns to that index.
     */
    private int mDescriptionViewIndex = -100;

    /**
     * Set after a refresh of the tickets or history tab; showProvidersPage re-reads the stored
     * selection once and clears the flag.
     */
    private boolean mUpdateUserSelectedProviders = false;

    /**
     * Parallel lists for long-press multi-select on the providers page: toggleElementSelection
     * adds or removes a row view and its provider together, and clearSelection or
     * deleteSelectedProviders empties both.
     */
    private final SingleEntryList<View> mSelectedViews = new SingleEntryList<>();
    private final SingleEntryList<TransportProvider> mSelectedListElements = new SingleEntryList<>();

    /**
     * Set when the user leaves the empty-selection dialog for provider selection; the next
     * bindProviderList clears it and tells the host to disable swiping.
     */
    private boolean mNoProviderSelected = false;
    /**
     * Volatile because loadHistoryData and loadTicketsData write these flags from worker threads
     * while the tab handlers read them on the UI thread.
     */
    private volatile boolean mHistoryWasLoaded = false;
    private volatile boolean mTicketsWasLoaded = false;
    /**
     * Ticket id taken from the fragment arguments; while it is non-zero, history rows cannot be
     * multi-selected, and it is forwarded to every fragment opened from here.
     */
    private int previousTicketId = 0;
    private ListView mPublicTransprotProvidersListView;
    private ListView mHistoryTicketListView;
    private ListView mTicketListView;

    /**
     * Lets the anonymous cancel listener pass this fragment to the host; assigned in onCreateView.
     */
    private PublicTransportMainFragment currentFragment;
    /**
     * Buttons of the empty-selection dialog: OK opens provider selection, cancel sends this
     * fragment to the host with an empty message.
     */
    private final DialogInterface.OnClickListener okClick = (dialog, which) -> onNoProviderClick(dialog, which);
    private final DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            getCallback().onFragmentMessage(currentFragment, "");
        }
    };

    /**
     * Created in onCreateView with suppliers for the tab layout and flipper; handles the scanner,
     * ticket multi-selection and part of the menu state.
     */
    private PublicTransportTicketController scanHelper;

    /**
     * The flipper child index of each page must equal its tab index, so setupTabs calls the create
     * methods in tab order; this page lands at TAB_HISTORY.
     */
    private void createHistoryListView() {
        mHistoryTicketListView = new ListView(getActivity());
        mHistoryTicketListView.setTag("PUBLIC_TRANSPORT_HISTORY_LIST_VIEW");
        mHistoryTicketListView.setVerticalScrollBarEnabled(true);
        mHistoryTicketListView.setEnabled(true);
        mViewFlipper.addView(mHistoryTicketListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Reads the stored history synchronously on the calling thread and drops pending tickets; only
     * the adapter update is posted to the UI thread.
     */
    private void loadHistoryList() {
        PublicTransportHistoryAccessor accessor = PublicTransportHistoryAccessor.getInstance(getActivity());
        List<TransportTicket> history = accessor.getSortedHistory(getActivity());
        List<TransportTicket> historyTickets = (List) TransportTicketUtils.filterPendingTickets(history);
        showHistoryInView(mHistoryTicketListView, historyTickets);
    }

    private void createTicketListView() {
        mTicketListView = new ListView(getActivity());
        mTicketListView.setTag("PUBLIC_TRANSPORT_TICKET_LIST_VIEW");
        mTicketListView.setVerticalScrollBarEnabled(true);
        mTicketListView.setEnabled(true);
        mViewFlipper.addView(mTicketListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Always the first page created after setupTabs clears the flipper, so it sits at index 0
     * (TAB_PROVIDERS).
     */
    private void createProvidersListView(List<TransportProvider> providers) {
        mPublicTransprotProvidersListView = new ListView(getActivity());
        mPublicTransprotProvidersListView.setTag("PUBLIC_TRANSPROT_PROVIDERS_LIST_VIEW");
        mPublicTransprotProvidersListView.setVerticalScrollBarEnabled(true);
        mPublicTransprotProvidersListView.setEnabled(true);
        bindProviderList(providers, mPublicTransprotProvidersListView);
        mViewFlipper.addView(mPublicTransprotProvidersListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Re-reads the stored selection, then rebuilds every tab and page; the tab index is reselected
     * afterwards because setupTabs removes all tabs.
     */
    private void reloadProvidersAndSelectTab(final int tabIndex) {
        mUserSelectedProviders = SelectedProvidersStore.getSelectedTransportProviders(getActivity(), mTransportProvidersList);
        runAfterProvidersLoad(() -> selectTab(tabIndex));
    }

    /**
     * Removes each selected provider from the user's selection, deletes its cached tariff where
     * one exists and forgets the stored current provider, then rebuilds the tabs and rebinds page
     * 0 with the refreshed list.
     */
    private void deleteSelectedProviders() {
        showProgress();
        mMenu.setGroupVisible(R.id.group_public_transport, true);
        mMenu.setGroupVisible(R.id.group_delete, false);
        // With nothing selected the stores stay untouched, but the tabs are still rebuilt and the
        // list rebound.
        if (mSelectedListElements.size() > 0) {
            for (TransportProvider transportProvider : mSelectedListElements) {
                TransportTariff cachedTariff = getTariffForProvider(transportProvider.getId());
                if (cachedTariff != null) {
                    TariffUpdater.deleteTariffCache(getActivity(), transportProvider);
                }
            }
            TransportProviderStorage.clearSelectedProvider(getActivity());

            SelectedProvidersStore.deselectTransportProviders(getActivity(), mSelectedListElements);

            selectedTransportProvider = null;
            mSelectedListElements.clear();
            mSelectedViews.clear();

            mUserSelectedProviders = SelectedProvidersStore.getSelectedTransportProviders(getActivity(), mTransportProvidersList);
        }
        runAfterProvidersLoad(() -> {});
        showProvidersList(mUserSelectedProviders, mPublicTransprotProvidersListView);
        hideProgress();
    }

    /**
     * Long-press toggle: a selected row is painted gray and its provider added; pressing it again
     * paints it white and removes it. Example: long-press rows 2 and 5, then row 2 again; one
     * provider stays selected, so the delete group stays visible in place of the main group.
     */
    private void toggleElementSelection(
            ListView listView,
            TransportProviderAdapter adapter,
            int position) {
        // May return a freshly built view when the position is off screen; see getChildViewAt.
        View childView = getChildViewAt(position, listView);
        if (mSelectedViews.contains(childView)) {
            childView.setBackgroundColor(Color.WHITE);
            mSelectedViews.remove(childView);
            mSelectedListElements.remove(adapter.getItem(position));
        } else {
            childView.setBackgroundColor(Color.GRAY);
            mSelectedViews.add(childView);
            mSelectedListElements.add(adapter.getItem(position));
        }

        if (mSelectedViews.isEmpty()) {
            mMenu.setGroupVisible(R.id.group_public_transport, true);
            mMenu.setGroupVisible(R.id.group_delete, false);
        } else {
            mMenu.setGroupVisible(R.id.group_public_transport, false);
            mMenu.setGroupVisible(R.id.group_delete, true);
        }
    }

    /**
     * Binds page 0 for the first build; a null list clears the adapter so the page shows nothing.
     * Taps go to onProviderClick and long presses to onProviderLongClick.
     */
    private void bindProviderList(List<TransportProvider> providers,
                                  final ListView listView) {
        if (providers == null) {
            listView.setAdapter(null);
            return;
        }

        if (mNoProviderSelected) {
            mNoProviderSelected = false;
            getCallback().onSwipeChanged(false);
        }
        final TransportProviderAdapter adapter = new TransportProviderAdapter(getActivity(), providers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onProviderClick(adapter, listView, parent, view, position, id));
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener((parent, view, position, id) ->
                onProviderLongClick(listView, adapter, parent, view, position, id));
    }

    /**
     * Called after the first tab build, so the tickets tab exists. A history ticket id also
     * switches to the tickets tab; a provider ticket id is only stored. If both keys are present
     * the history key wins.
     */
    private void readArgumentsTicketId() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("NOT_VALIDATED_TICKET_FROM_HISTORY")) {
                previousTicketId = args.getInt("NOT_VALIDATED_TICKET_FROM_HISTORY");
                mTabLayout.selectTab(mTabLayout.getTabAt(TAB_TICKETS));
            } else if (args.containsKey("NOT_VALIDATED_TICKET_FROM_PROVIDER")) {
                previousTicketId = args.getInt("NOT_VALIDATED_TICKET_FROM_PROVIDER");
            }
        }
    }

    /**
     * Posts the adapter update because callers may run on a worker thread.
     */
    private void showHistoryInView(final ListView listView, final List<TransportTicket> history) {
        ActivityUiKt.postToUiThread(getActivity(), () -> fillHistoryAdapter(history, listView));
    }

    /**
     * onList and onDone are called from the worker thread in loadHistoryData and each posts its
     * handler to the UI thread. The handlers return null as a Kotlin Unit so they fit the posting
     * helper's lambda type.
     */
    private ListDoneCallback createHistoryLoadCallback() {
        return new ListDoneCallback() {
            @Override
            public void onList(List value) {
                ActivityUiKt.postToUiThread(getActivity(), () -> onHistoryList(value));
            }

            @Override
            public void onDone() {
                ActivityUiKt.postToUiThread(getActivity(), () -> onHistoryEmpty());
            }

            // Hides the progress started by showHistoryTab and shows the list minus pending
            // tickets; showHistoryInView posts again, so the adapter changes on a later UI-thread
            // turn.
            private Unit onHistoryList(List value) {
                hideProgress();
                List ticketList = value;
                ticketList = TransportTicketUtils.filterPendingTickets(ticketList);
                showHistoryInView(mHistoryTicketListView, ticketList);
                return null;
            }

            // An empty list makes fillHistoryAdapter clear the adapter and show the no-history
            // message.
            private Unit onHistoryEmpty() {
                hideProgress();
                List ticketList = new ArrayList();
                showHistoryInView(mHistoryTicketListView, ticketList);
                return null;
            }

        };
    }

    private void setHistoryItemClickListener(ListView listView) {
        listView.setOnItemClickListener((parent, view, position, id) ->
                onHistoryItemClick(parent, view, position, id));
    }

    /**
     * Every tab switch first drops provider and ticket multi-selections so a delete or scan action
     * never acts on rows of another page.
     */
    private TabLayout.OnTabSelectedListener createTabSelectionListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                clearSelection();
                scanHelper.clearSelection();
                int position = mTabLayout.getSelectedTabPosition();
                // TAB_HISTORY is tested before TAB_TICKETS, so in the two-tab layout, where both
                // are 1, position 1 shows history; any other position shows the providers page.
                if (TAB_HISTORY == position) {
                    showHistoryTab();
                } else if (TAB_TICKETS == position) {
                    showTicketsTab();
                } else {
                    showProvidersPage();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    private void setHistoryItemLongClickListener(ListView listView) {
        listView.setOnItemLongClickListener((parent, view, position, id) ->
                onHistoryItemLongClick(parent, view, position, id));
    }

    /**
     * Linear search by id over the category's descriptions; returns null when none matches.
     */
    private TransportTicketDescription findTicketDescription(TicketCategory category, int descriptionId) {
        for (TransportTicketDescription td : category.getTransportTicketDescriptions()) {
            if (td.getId() == descriptionId) {
                return td;
            }
        }
        return null;
    }

    private void fillTicketsView(final ListView listView, final List<TransportTicket> ticketList) {
        ActivityUiKt.postToUiThread(getActivity(), () -> fillTicketsAdapter(listView, ticketList));
    }

    /**
     * Same posting scheme as the history callback, but the list is filtered to usable tickets and
     * an empty result clears the adapter without a message.
     */
    private ListDoneCallback createTicketsLoadCallback() {
        return new ListDoneCallback() {
            @Override
            public void onList(List value) {
                ActivityUiKt.postToUiThread(getActivity(), () -> onTicketsList(value));
            }

            @Override
            public void onDone() {
                ActivityUiKt.postToUiThread(getActivity(), () -> onTicketsEmpty());
            }

            private Unit onTicketsList(List value) {
                hideProgress();
                List list = (List) value;
                list = TransportTicketUtils.filterUsable(list);
                fillTicketsView(mTicketListView, list);
                return null;
            }

            private Unit onTicketsEmpty() {
                hideProgress();
                List list = new ArrayList();
                fillTicketsView(mTicketListView, list);
                return null;
            }
        };
    }

    /**
     * Position 0 gets the back title and the main menu group; TAB_PROVIDER shows the provider name
     * and TAB_CATEGORY adds the category name as subtitle. Those two branches read mToolbar, mMenu
     * and the selected provider and category directly, so they expect all four to be set. Any
     * other position only hides the menu groups.
     */
    private void updateToolbarForTab(int tabPosition) {
        if (tabPosition == 0) {
            if (mToolbar != null) {
                mToolbar.setTitle(getString(R.string.go_back));
                mToolbar.setSubtitle("");
            }

            if (mMenu != null) {
                mMenu.setGroupVisible(R.id.group_public_transport, true);
                mMenu.setGroupVisible(R.id.group_favorite, false);
            }

        } else if (tabPosition == TAB_PROVIDER) {
            mToolbar.setTitle(selectedTransportProvider.getName());
            mToolbar.setSubtitle("");
            mMenu.setGroupVisible(R.id.group_public_transport, false);
            mMenu.setGroupVisible(R.id.group_favorite, false);
        } else if (tabPosition == TAB_CATEGORY) {
            mToolbar.setTitle(selectedTransportProvider.getName());
            mToolbar.setSubtitle(selectedTransportCategory.getName());
            mMenu.setGroupVisible(R.id.group_public_transport, false);
            mMenu.setGroupVisible(R.id.group_favorite, false);
        } else {
            mMenu.setGroupVisible(R.id.group_public_transport, false);
            mMenu.setGroupVisible(R.id.group_favorite, false);
        }
    }

    /**
     * Returns the cached tariff or null; callers treat null as "fetch from network first".
     */
    private TransportTariff getTariffForProvider(int transportProviderId) {
        return TariffUpdater.loadCachedTariff(getActivity(), transportProviderId);
    }

    /**
     * Each call starts a new thread; openTicket passes a null callback, which only clears
     * mHistoryWasLoaded so the next history visit reloads.
     */
    private void loadHistoryAsync(final ListDoneCallback callback) {
        new Thread(() -> loadHistoryData(callback)).start();
    }

    /**
     * ListView keeps child views only for visible rows, so the adapter position is shifted by the
     * first visible position. Example: first visible 10 with 6 children covers 10..15, and
     * position 12 maps to child 2. Outside that range the adapter builds a new view that is not
     * attached to the list.
     */
    private View getChildViewAt(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position >= firstListItemPosition && position <= lastListItemPosition) {
            return listView.getChildAt(position - firstListItemPosition);
        } else {
            return listView.getAdapter().getView(position, null, listView);
        }
    }

    private void loadTicketsAsync(final ListDoneCallback callback) {
        new Thread(() -> loadTicketsData(callback)).start();
    }

    /**
     * Goes back to a page. Any target equal to the last tab page (TOTAL_TABS - 1) becomes 0, so
     * leaving the first drill-down page returns to providers, not to history. Example with three
     * tabs: from category page 3, target 2 becomes 0 and all children from index 3 are removed.
     */
    private void slideBackToPage(int page) {
        // In the two-tab layout history is index 1, so going back to it also means going back to
        // providers.
        if (page == TAB_HISTORY && TOTAL_TABS == 2) {
            page = TAB_PROVIDERS;
        }
        if (page == TOTAL_TABS - 1) {
            page = 0;
        }
        if (page == 0) {
            mTabLayout.setVisibility(View.VISIBLE);
            int count = mViewFlipper.getChildCount();
            if (count > TOTAL_TABS) {
                // Removes children from the end down to index TOTAL_TABS, leaving only the tab
                // pages; count 5 with 3 tabs removes indices 4 and 3.
                for (int i = count; (i > TOTAL_TABS); i--) {
                    mViewFlipper.removeViewAt(i - 1);
                }
            }
        } else {
            // Removes the page being left, which is expected to be the last child at page + 1.
            // Example: category at 3 and descriptions at 4; going back to 3 removes index 4.
            mViewFlipper.removeViewAt(page + 1);
        }

        updateToolbarForTab(page);
        if (mMenu != null) {
            // The sorting action is shown only when the target page is the description list
            // recorded by addDescriptionList.
            mMenu.findItem(R.id.action_change_sorting).setVisible(mDescriptionViewIndex == page);
        }

        // Constants.showHints picks the animated slide or the zero-duration variant of the same
        // transition.
        if (Constants.showHints) {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right);
        } else {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_left_zero);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_right_zero);
        }
        mViewFlipper.setDisplayedChild(page);
    }

    /**
     * Starts a chain by calling onSaved on its own callback with "FETCH_ALL_PROVIDERS_LIST":
     * storage loads the provider list into onUpdated, or signals onRemoved so the list is fetched
     * with the same callback; onUpdated then requests the selected providers, which arrive in
     * onListUpdated. callback.onReloaded runs only once a non-empty selection is known.
     */
    private void fetchProvidersAndSetup(final TicketsReloadCallback callback) {
        new ContextCallback() {

            @Override
            public void onUpdated(Context context, Object value, String fragment) {
                // Ignores any value that is not a provider list; the list is stored so the
                // selected-provider lookups can resolve against it.
                if (value instanceof TransportProvidersList) {
                    mTransportProvidersList = (TransportProvidersList) value;
                    SelectedProvidersStore.fetchSelectedTransportProviders(context, mTransportProvidersList, this);
                }
            }

            @Override
            public void onError(Context context, Exception ex) {
                ActivityUiKt.postToUiThread(getActivity(), () -> showFetchError(ex));
            }

            @Override
            public void onSaved(Context context, String canceledAtStep) {
                // Only this step name continues the chain; any other canceled step is ignored.
                if (canceledAtStep.equals("FETCH_ALL_PROVIDERS_LIST")) {
                    TransportProviderStorage.loadProvidersListOrNotify(context, this);
                }
            }

            @Override
            public void onListUpdated(Context context, List list, String key) {
                if (list != null && key.equals("USER_SELECTED_PROVIDERS_FETCHED")) {
                    mUserSelectedProviders = list;
                    // An empty selection shows a dialog. "OK" opens provider selection, and cancel
                    // removes this fragment through currentFragment. callback.onReloaded is not
                    // called in that case.
                    if (mUserSelectedProviders.size() == 0) {
                        ActivityUiKt.postToUiThread(getActivity(), () -> showSelectProviderWarning());
                    } else {
                        callback.onReloaded();
                    }
                } else if (list != null && key.equals("PROVIDERS_JUST_SELECTED")) {
                    // A selection returned just after choosing providers goes straight to
                    // onReloaded, with no empty-list check.
                    mUserSelectedProviders = list;
                    callback.onReloaded();
                }
            }

            @Override
            public void onRemoved(Context context, String state) {

                // Signalled with the simple class name of the provider list when no stored list
                // exists; the update runs on the UI thread and reports back to this same callback.
                if (state.equals(TransportProvidersList.class.getSimpleName())) {
                    ActivityUiKt.postToUiThread(getActivity(), () -> updateProvidersWith(this));
                }
            }

            private Unit showFetchError(Exception ex) {
                hideProgress();
                DialogUtils.showError(getActivity(), ex.getMessage());
                return null;
            }

            private Unit showSelectProviderWarning() {
                hideProgress();
                AlertDialogs.showCancelableMessageDialog(getActivity(),
                        R.string.npt_set_atleast_one_provider, false, okClick, cancelClick);
                return null;
            }
            private Unit updateProvidersWith(ContextCallback callback) {
                hideProgress();
                TransportProvidersUpdater.updateProviders(getActivity(), callback);
                return null;
            }
        }.onSaved(getActivity(), "FETCH_ALL_PROVIDERS_LIST");
    }

    /**
     * Shows a page without removing any. Pages beyond the fixed tabs hide the tab strip: with
     * three tabs page 3 hides it, page 2 leaves it as it is. Only slideBackToPage(0) and onResume
     * make it visible again.
     */
    private void slideToPage(int page) {
        if (TOTAL_TABS == 2 && page > TAB_TICKETS) {
            mTabLayout.setVisibility(View.GONE);
        } else if (TOTAL_TABS == 3 && page > TAB_HISTORY) {
            mTabLayout.setVisibility(View.GONE);
        }
        if (Constants.showHints) {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);
        } else {
            mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right_zero);
            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left_zero);
        }

        mViewFlipper.setDisplayedChild(page);
    }

    /**
     * The loaded flag is set before the worker starts so repeated taps do not start more loads;
     * loadHistoryData clears it again when there was nothing to show. Selecting an already
     * selected tab reaches onTabReselected, which does nothing, so this does not loop.
     */
    private void showHistoryTab() {
        mMenu.setGroupVisible(R.id.group_delete, false);
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_public_transport, false);
        mMenu.findItem(R.id.action_refresh).setVisible(true);
        mHistoryShown = true;
        mTicketsShown = false;
        TabLayout.Tab tab = mTabLayout.getTabAt(TAB_HISTORY);
        if (tab != null) {
            tab.select();
        }
        slideToPage(TAB_HISTORY);
        if (!mHistoryWasLoaded) {
            mHistoryWasLoaded = true;
            showProgress();
            loadHistoryAsync(createHistoryLoadCallback());
        } else {
            slideToPage(TAB_HISTORY);
        }
    }

    // Blocks the provider while a PIN lock is active and asks for a PIN when the tariff requires one.
    private boolean checkPinLock(int transportProviderId) {
        // Lock entries are keyed per provider id; the blocking branch needs both the provider key
        // and the lock-time key to exist.
        PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
        if (preferenceStore.contains(PreferenceStore.pinLockProviderKey + "_" + transportProviderId)
                && preferenceStore.contains(PreferenceStore.pinLockTimeKey + "_" + transportProviderId)) {
            int lockTries = preferenceStore.getInt(PreferenceStore.lockTriesKey + "_" + transportProviderId, 0);
            // The lock end is stored as a string of epoch milliseconds and compared with server
            // time, not device time.
            long time = Long.parseLong(preferenceStore.getString(PreferenceStore.pinLockTimeKey + "_" + transportProviderId, ""));
            int pid = preferenceStore.getInt(PreferenceStore.pinLockProviderKey + "_" + transportProviderId, -1);
            String code = preferenceStore.getString(PreferenceStore.pinLockTypeKey + "_" + transportProviderId, "");
            String blockCode = null;
            if ("STATE_APP_PROVIDER_PIN".equals(code)) {
                blockCode = getString(R.string.pin_locked_pin);
            } else if ("STATE_APP_PROVIDER_LOCKTIME".equals(code)) {
                blockCode = getString(R.string.pin_locked_locktime);
            } else {
                blockCode = getString(R.string.pin_locked_time);
            }
            long now = TimeUtils.fetchServerTime();
            // Without a LOCK_TRIES property the maximum is 0, so any stored try count meets it and
            // an active lock blocks.
            int maxLockTries = selectedTransportTariff.getInt("LOCK_TRIES", 0);
            // Blocks only when the lock belongs to this tariff's provider, has not expired and the
            // try limit is reached; returning false stops the caller's navigation.
            if (pid == selectedTransportTariff.getTransportProviderId()
                    && now < time && lockTries >= maxLockTries) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setCancelable(false);
                // Remaining minutes, rounded up by adding one after integer division. Example:
                // 150000 ms left gives 150 s, 2 whole minutes, shown as 3.
                long timeDifferenceInMinutes = ((time - now) / 1000) / 60 + 1;
                alertDialogBuilder.setMessage(blockCode + " " + timeDifferenceInMinutes);
                alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return false;
            } else if (now > time) {
                preferenceStore.putInt(PreferenceStore.lockTriesKey + "_" + pid, 0);

            }
        }
        // Evaluated before the PIN check, though it is used only when a prompt is needed.
        boolean afterLimit = isPinDeadlinePassed();
        if (!isPinRequired()) return true;
        EncryptedPreferenceStore encryptedPreferenceStore = new EncryptedPreferenceStore(getContext());
        String pin = encryptedPreferenceStore.getString(PreferenceStore.pinCodeValueKey, "");
        // A non-empty PIN other than the mask string "****" counts as set, so navigation goes
        // ahead.
        if (pin != null && !pin.isEmpty() && !pin.equals("****")) return true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // After the deadline the prompt cannot be dismissed and offers only the set-PIN button;
        // before it, a "later" button cancels. In both cases this returns false, so the user must
        // tap the provider again after setting a PIN.
        if (afterLimit) {
            alertDialogBuilder.setMessage(R.string.pin_req_2);
            pinMandatory = false;
        } else {
            alertDialogBuilder.setMessage(R.string.pin_req_1);
            pinMandatory = true;
        }
        alertDialogBuilder.setCancelable(!afterLimit);
        alertDialogBuilder.setPositiveButton(R.string.set_pin, (dialog, which) -> onSetPinClick(dialog, which));
        if (!afterLimit) {
            alertDialogBuilder.setNegativeButton(R.string.general_later, (dialog, which) -> dialog.cancel());
        }
        alertDialogBuilder.create().show();
        return false;
    }

    /**
     * Mirrors showHistoryTab for the tickets page, but tolerates a null menu.
     */
    private void showTicketsTab() {
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.group_delete, false);
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_public_transport, false);
            mMenu.findItem(R.id.action_refresh).setVisible(true);
        }

        mTicketsShown = true;
        mHistoryShown = false;
        TabLayout.Tab tab = mTabLayout.getTabAt(TAB_TICKETS);
        if (tab != null) {
            tab.select();
        }
        slideToPage(TAB_TICKETS);
        if (!mTicketsWasLoaded) {
            mTicketsWasLoaded = true;
            showProgress();
            loadTicketsAsync(createTicketsLoadCallback());
        } else {
            slideToPage(TAB_TICKETS);
        }
    }

    /**
     * True only when the tariff's extra properties contain REQUIRE_PIN equal to "true", ignoring
     * case; a null or empty map gives false.
     */
    private boolean isPinRequired() {
        Map<String, String> properties = selectedTransportTariff.getAdditionalProperties();
        if (properties != null && !properties.isEmpty()) {
            if (properties.containsKey("REQUIRE_PIN") && properties.get("REQUIRE_PIN").equalsIgnoreCase("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from the sorting action, which is visible only on the description page, so the current
     * flipper view is taken to be that ListView. The descriptions are re-sorted in place and a new
     * adapter is bound.
     */
    private void refreshCategoryDescriptions() {
        showProgress();
        ListView listView = (ListView) mViewFlipper.getCurrentView();
        // Sorting in place on the category keeps its array in the same order as the adapter, which
        // onDescriptionItemClick relies on when it indexes by position.
        selectedTransportCategory.setTransportTicketDescriptions(sortDescriptions(selectedTransportCategory.getTransportTicketDescriptions()));
        PricingAdapter adapter = new PricingAdapter(getActivity(), selectedTransportCategory,
                selectedTransportProvider, selectedTransportTariff);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onDescriptionItemClick(parent, view, position, id));
        hideProgress();
    }

    /**
     * Compares the current time with a fixed calendar date at local midnight in the default time
     * zone; MILLISECOND keeps its current value, so the cutoff moves by under a second.
     */
    private boolean isPinDeadlinePassed() {
        Calendar pinDeadline = Calendar.getInstance();
        pinDeadline.set(Calendar.DAY_OF_MONTH, 1);
        pinDeadline.set(Calendar.MONTH, Calendar.APRIL);
        pinDeadline.set(Calendar.YEAR, 2017);
        pinDeadline.set(Calendar.HOUR_OF_DAY, 0);
        pinDeadline.set(Calendar.MINUTE, 0);
        pinDeadline.set(Calendar.SECOND, 0);
        Date today = new Date();
        return today.after(pinDeadline.getTime());
    }

    /**
     * Splits descriptions into those with tariff "U" and all others, keeping order within each
     * group. Sorting type 0 puts "U" first; any other value, default 1, puts it last. Example:
     * [A:N, B:U, C:N] gives A, C, B for type 1 and B, A, C for type 0.
     */
    private TransportTicketDescription[] sortDescriptions(TransportTicketDescription[] descriptions) {

        EncryptedPreferenceStore store = new EncryptedPreferenceStore(getActivity());
        int sortingType = store.getInt(PreferenceStore.sortingTypeKey, 1);
        List<TransportTicketDescription> before = new ArrayList<>();
        List<TransportTicketDescription> after = new ArrayList<>();
        for (TransportTicketDescription td : descriptions) {
            if (td.getTariff().equals("U")) {
                after.add(td);
            } else {
                before.add(td);
            }
        }
        if (sortingType == 0) {
            after.addAll(before);
            return after.toArray(new TransportTicketDescription[after.size()]);
        }
        before.addAll(after);
        return before.toArray(new TransportTicketDescription[before.size()]);
    }

    /**
     * "nil" marks that no tariff has been taken yet; the first element's tariff becomes the
     * reference. Later null tariffs are skipped. Example: [N, N, U] returns true at the third; a
     * single element or an empty array returns false.
     */
    private boolean hasMixedTariffs(TransportTicketDescription[] descriptions) {
        String firstTariff = "nil";
        for (TransportTicketDescription td : descriptions) {
            if (firstTariff.equals("nil")) {
                firstTariff = td.getTariff();
            } else {
                if (td.getTariff() != null && !td.getTariff().equals(firstTariff)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A category with child categories pushes another category list; a leaf category pushes its
     * description list.
     */
    private void onCategoryClick(TicketCategoryAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        selectedTransportCategory = adapter.getItem(position);
        if (selectedTransportCategory.getChilds() != null && selectedTransportCategory.getChilds().length > 0) {
            int newPage = addCategoryList(selectedTransportCategory.getChilds(), selectedTransportCategory.getName());
            slideToPage(newPage);
        } else {
            int newPage = addDescriptionList(selectedTransportCategory);
            slideToPage(newPage);
        }
    }

    /**
     * Rebinds an existing providers page after refreshes. Unlike bindProviderList it has no null
     * check on the list, routes taps to onProviderSelected and always tells the host to disable
     * swiping.
     */
    private void showProvidersList(List<TransportProvider> providers, ListView listView) {
        TransportProviderAdapter adapter = new TransportProviderAdapter(getActivity(), providers);
        listView.setAdapter(adapter);
        getCallback().onSwipeChanged(false);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onProviderSelected(adapter, listView, parent, view, position, id));
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener((parent, view, position, id) ->
                onProviderLongSelected(listView, adapter, parent, view, position, id));
    }

    /**
     * The description id is read from the adapter item at the tapped position.
     */
    private void onDescriptionClick(PricingAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        selectedDescriptionId = adapter.getItem(position).getId();
        openTicketPreview();
    }

    /**
     * The QR check decides whether the tickets tab exists; setupTabs rebuilds everything from
     * mUserSelectedProviders, which must be set before this is called, and then runs the callback.
     */
    private void runAfterProvidersLoad(final TicketsReloadCallback callback) {
        TransportTicketUtils.checkQrRequired(this, mUserSelectedProviders,
                requiresQrCode -> setupTabs(callback, requiresQrCode));
    }

    private void onNavigationBack(View view) {
        dismissAndNotify();
    }

    /**
     * Used when no cached tariff exists: the tariff is fetched, then the same PIN checks and
     * navigation as the cached path in onProviderClick follow. Errors and the other callback
     * events do nothing, so the providers page stays shown.
     */
    private void loadTariffAndNavigate() {
        TariffUpdater.updateTariff(getActivity(), selectedTransportProvider, new ContextCallback() {
            @Override
            public void onUpdated(Context context, Object value, String fragment) {
                selectedTransportTariff = (TransportTariff) value;
                if (!checkPinLock(selectedTransportProvider.getId())) {
                    return;
                }
                // A tariff with exactly one category skips the category list: it opens that
                // category's children, or its descriptions when it has none.
                if (selectedTransportTariff.getTicketCategories().length == 1) {
                    selectedTransportCategory = selectedTransportTariff.getTicketCategories()[0];
                    if (selectedTransportCategory.getChilds() != null && selectedTransportCategory.getChilds().length > 0) {
                        int newPage = addCategoryList(selectedTransportCategory.getChilds(), selectedTransportCategory.getName());
                        slideToPage(newPage);
                    } else {
                        int newPage = addDescriptionList(selectedTransportCategory);
                        slideToPage(newPage);
                    }
                } else {
                    int newPage = addCategoryList(selectedTransportTariff.getTicketCategories(), selectedTransportProvider.getName());
                    slideToPage(newPage);
                }
            }

            @Override
            public void onError(Context context, Exception ex) {

            }

            @Override
            public void onSaved(Context context, String canceledAtStep) {

            }

            @Override
            public void onListUpdated(Context context, List list, String key) {

            }

            @Override
            public void onRemoved(Context context, String state) {

            }
        });
    }

    /**
     * Stores the tapped provider as the current one before any checks, so it is saved even if a
     * lock later stops navigation.
     */
    private void onProviderClick(
            TransportProviderAdapter adapter,
            final ListView listView,
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        clearSelection();
        mMenu.setGroupVisible(R.id.group_delete, false);
        TransportProviderStorage.saveSelectedProvider(getActivity(), adapter.getItem(position));
        listView.setVerticalScrollBarEnabled(false);
        selectedTransportProvider = adapter.getItem(position);
        // Returns without navigating when the provider check reports true.
        if (TransportTicketUtils.checkProviderLock(requireActivity(), selectedTransportProvider.getId())) {
            return;
        }
        mToolbar.setTitle(selectedTransportProvider.getName());

        // The cached tariff decides between going straight on and fetching first in
        // loadTariffAndNavigate.
        selectedTransportTariff = getTariffForProvider(selectedTransportProvider.getId());
        if (selectedTransportTariff == null) {
            loadTariffAndNavigate();
        } else {
            if (!checkPinLock(selectedTransportProvider.getId())) {
                return;
            }
            if (selectedTransportTariff.getTicketCategories().length == 1) {
                selectedTransportCategory = selectedTransportTariff.getTicketCategories()[0];
                if (selectedTransportCategory.getChilds() != null && selectedTransportCategory.getChilds().length > 0) {
                    int newPage = addCategoryList(selectedTransportCategory.getChilds(), selectedTransportCategory.getName());
                    slideToPage(newPage);
                } else {
                    int newPage = addDescriptionList(selectedTransportCategory);
                    slideToPage(newPage);
                }
            } else {
                int newPage = addCategoryList(selectedTransportTariff.getTicketCategories(), selectedTransportProvider.getName());
                slideToPage(newPage);
            }
        }
    }

    /**
     * Variant for onProviderSelected: the value passed to onUpdated is ignored and the tariff is
     * read back from the cache, so it relies on updateTariff having stored it. It always pushes
     * the full category list, with no single-category shortcut.
     */
    private void loadTariffAndNavigateAgain() {
        TariffUpdater.updateTariff(getActivity(), selectedTransportProvider, new ContextCallback() {
            @Override
            public void onUpdated(Context context, Object value, String fragment) {
                selectedTransportTariff = getTariffForProvider(selectedTransportProvider.getId());
                if (!checkPinLock(selectedTransportProvider.getId())) {
                    return;
                }
                int newPage = addCategoryList(selectedTransportTariff.getTicketCategories(), selectedTransportProvider.getName());
                slideToPage(newPage);
            }

            @Override
            public void onError(Context context, Exception ex) {

            }

            @Override
            public void onSaved(Context context, String canceledAtStep) {

            }

            @Override
            public void onListUpdated(Context context, List list, String key) {

            }

            @Override
            public void onRemoved(Context context, String state) {

            }
        });
    }

    /**
     * Returning true consumes the long press so the item click listener does not also fire.
     */
    private boolean onProviderLongClick(
            final ListView listView,
            TransportProviderAdapter adapter,
            AdapterView<?> parent,
            View clickedView,
            int clickedPosition,
            long id) {

        toggleElementSelection(listView, adapter, clickedPosition);
        return true;
    }

    /**
     * A negative dialog result stores nothing. A new PIN also resets the wrong-PIN counter to 3
     * and is copied to Constants.maskedValue.
     */
    private void savePin(boolean positive, String newPin) {
        if (!positive) {
            return;
        }

        PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
        preferenceStore.putString(PreferenceStore.pinCodeValueKey, newPin);
        preferenceStore.putInt(PreferenceStore.wrongPinCounterKey, 3);
        Constants.maskedValue = newPin;
    }

    /**
     * The prompt is closed first; the PIN setter is tied to the provider of the selected tariff.
     */
    private void onSetPinClick(DialogInterface dialog, int which) {
        dialog.cancel();
        PinDialogs.createPinSetterDialog(getContext(), selectedTransportTariff.getTransportProviderId(), (positive, newPin) -> savePin(positive, newPin)).show();
    }

    /**
     * The flag makes the next providers-page bind re-enable normal swiping state through
     * onSwipeChanged.
     */
    private void onNoProviderClick(DialogInterface dialog, int which) {
        mNoProviderSelected = true;
        getCallback().onFragmentOpened(new SelectPublicTransportProviderFragment());
    }

    /**
     * Exposed as method references so scanHelper always reads the current tab layout and flipper.
     */
    private SlidingTabLayout getTabLayout() {
        return mTabLayout;
    }

    private ViewFlipper getViewFlipper() {
        return mViewFlipper;
    }

    private void onRetryProviders() {
        loadProvidersAndBack();
    }

    /**
     * Runs after tickets are re-synced: rebuilds tabs, reselects the current one, refills the
     * ticket list and marks the providers page for a re-read.
     */
    private void refreshTicketsTab() {
        final int tabSelectedIndex = mTabLayout.getSelectedTabPosition();
        reloadProvidersAndSelectTab(tabSelectedIndex);
        loadTicketsList();
        mUpdateUserSelectedProviders = true;
    }

    /**
     * Refreshes whichever list tab is active. Returning false leaves the click unconsumed by this
     * listener.
     */
    private boolean onRefreshClick(MenuItem item) {
        if (mHistoryShown) {
            TicketSyncHelper.reloadTickets(getActivity(), () -> refreshHistoryTab());
        }
        if (mTicketsShown) {
            TicketSyncHelper.reloadTickets(getActivity(), () -> refreshTicketsTab());
        }
        return false;
    }

    /**
     * The host opens provider selection; the flag makes the next onResume wait for the new
     * selection through reloadProvidersLater.
     */
    private boolean onCityClick(MenuItem item) {
        getCallback().onFragmentClosed(new SelectPublicTransportProviderFragment());
        mFragmentWasPaused = true;
        return false;
    }

    private boolean onSortClick(MenuItem item) {
        toggleSorting();
        return false;
    }

    /**
     * Restores the main menu group before deleting so the delete group disappears at once.
     */
    private boolean onDeleteClick(Menu menu, MenuItem item) {
        menu.setGroupVisible(R.id.group_public_transport, true);
        menu.setGroupVisible(R.id.group_delete, false);
        deleteSelectedProviders();
        return false;
    }

    /**
     * Returns true so the scan click is consumed here.
     */
    private boolean onScanClick(MenuItem item) {
        scanHelper.startScanner();
        return true;
    }

    /**
     * Same as refreshTicketsTab for the history list.
     */
    private void refreshHistoryTab() {
        final int tabSelectedIndex = mTabLayout.getSelectedTabPosition();
        reloadProvidersAndSelectTab(tabSelectedIndex);
        loadHistoryList();
        mUpdateUserSelectedProviders = true;
    }

    private void onNavigationBackClick(View view) {
        dismissAndNotify();
    }

    /**
     * The index may not exist after a rebuild with fewer tabs, in which case getTabAt returns
     * null.
     */
    private void selectTab(final int tabIndex) {
        TabLayout.Tab tab = mTabLayout.getTabAt(tabIndex);
        mTabLayout.selectTab(tab);
    }

    /**
     * Runs after the first tab build: hides the progress shown in onCreateView, then applies
     * arguments that may switch tabs.
     */
    private void readArgumentsAndHide() {
        hideProgress();
        readArgumentsTicketId();
    }

    /**
     * An empty history clears the adapter and shows a message; otherwise rows get a tap listener
     * only, with no long press as on the tickets page.
     */
    private Unit fillHistoryAdapter(List value, ListView listView) {
        List list = (List) value;
        if (list.size() == 0) {
            listView.setAdapter(null);
            DialogUtils.showMessage(getActivity(), R.string.msg_no_history_tickets);
        } else {
            listView.setAdapter(new TicketHistoryAdapter(getActivity(), list));
            setHistoryItemClickListener(listView);
        }
        return null;
    }

    /**
     * Stores the tariff first because openTicket returns early when selectedTransportTariff is
     * null.
     */
    private Unit onTicketTariffLoaded(TransportTicket value, TransportTariff tariff) {
        selectedTransportTariff = tariff;
        openTicket(value, tariff);
        return null;
    }

    /**
     * While scanHelper holds a selection and no carried ticket id exists, a tap toggles selection
     * instead of opening. A single ticket loads its tariff and opens; a ticket group opens a group
     * fragment with the container and carried ticket id.
     */
    private void onHistoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (scanHelper.hasSelection() && previousTicketId == 0) {
            scanHelper.toggleTicketSelection(view, parent, position);
        } else {
            Object listItem = parent.getItemAtPosition(position);
            if (listItem instanceof TransportTicket) {
                TransportTicket value = (TransportTicket) listItem;
                TransportTariffLoader.requestTariff(getActivity(), value,
                        (v, tariff) -> onTicketTariffLoaded((TransportTicket) v, (TransportTariff) tariff));
            } else if (listItem instanceof TicketContainer) {
                TicketContainer container = (TicketContainer) listItem;
                PublicTransportHistoryTicketsGroupFragment fragment = new PublicTransportHistoryTicketsGroupFragment();
                Bundle args = new Bundle();
                args.putSerializable("TICKETS_GROUP", container);
                args.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
                fragment.setArguments(args);
                getCallback().onFragmentClosed(fragment);
            }
        }
    }

    /**
     * Multi-selection starts only when no ticket id was carried in; the long press is consumed
     * either way.
     */
    private boolean onHistoryItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (previousTicketId == 0) {
            scanHelper.toggleTicketSelection(view, parent, position);
        }
        return true;
    }

    /**
     * mTicketListView is only assigned in the three-tab layout, so before that it is null and the
     * call does nothing. Ticket rows get both tap and long-press listeners.
     */
    private Unit fillTicketsAdapter(ListView listView, List value) {
        List ticketList = (List) value;
        if (listView == null)
            return null;
        if (ticketList.size() == 0) {
            listView.setAdapter(null);
        } else {
            listView.setAdapter(new TicketHistoryAdapter(getActivity(), ticketList));
            setHistoryItemClickListener(listView);
            setHistoryItemLongClickListener(listView);
        }
        return null;
    }

    /**
     * Runs on a worker thread. A null callback, a null history or an empty one clears
     * mHistoryWasLoaded so the next tab visit loads again; the unfiltered history goes to the
     * callback, which filters it.
     */
    private void loadHistoryData(final ListDoneCallback callback) {
        PublicTransportHistoryAccessor accessor = PublicTransportHistoryAccessor.getInstance(getActivity());
        List<TransportTicket> history = accessor.getSortedHistory(getActivity());
        if (callback == null || history == null || history.size() <= 0) {
            mHistoryWasLoaded = false;
            if (callback != null) {
                callback.onDone();
            }
        } else {
            mHistoryWasLoaded = true;
            callback.onList(history);
        }
    }

    /**
     * Same as loadHistoryData for the tickets page; filtering to usable tickets happens in the
     * callback.
     */
    private void loadTicketsData(final ListDoneCallback callback) {
        PublicTransportHistoryAccessor accessor = PublicTransportHistoryAccessor.getInstance(getActivity());
        List<TransportTicket> history = accessor.getSortedHistory(getActivity());
        if (callback == null || history == null || history.size() <= 0) {
            mTicketsWasLoaded = false;
            if (callback != null) {
                callback.onDone();
            }
        } else {
            mTicketsWasLoaded = true;
            callback.onList(history);
        }
    }

    /**
     * Appends a category page and returns its flipper index for slideToPage. Example: in the
     * three-tab layout the first category list lands at index 3.
     */
    private int addCategoryList(TicketCategory[] categories, String subTitle) {
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_public_transport, false);
        ListView categoryListView = new ListView(getActivity());
        TicketCategoryAdapter adapter = new TicketCategoryAdapter(getActivity(), categories);
        categoryListView.setAdapter(adapter);
        categoryListView.setTag("PUBLIC_TRANSPORT_CATEGORY_LIST_VIEW");
        categoryListView
                .setOnItemClickListener((parent, view, position, id) -> onCategoryClick(
                        adapter, parent, view, position, id));
        mViewFlipper.addView(categoryListView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mViewFlipper.getChildCount() - 1;
    }

    /**
     * The position indexes the category's array, which matches the adapter because the array was
     * sorted in place before binding.
     */
    private void onDescriptionItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedDescriptionId = selectedTransportCategory.getTransportTicketDescriptions()[position].getId();
        openTicketPreview();
    }

    /**
     * Appends a description page; the sorting action is shown only when the descriptions mix
     * tariff groups.
     */
    private int addDescriptionList(TicketCategory category) {
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_public_transport, false);
        if (hasMixedTariffs(category.getTransportTicketDescriptions())) {
            mMenu.findItem(R.id.action_change_sorting).setVisible(true);
        }
        ListView descriptionListView = new ListView(getActivity());
        descriptionListView.setTag("PUBLIC_TRANSPORT_DESCRIPTION_LIST_VIEW");
        mToolbar.setSubtitle(category.getName());
        // Sorting writes back into the category object, so later index-based lookups and
        // refreshCategoryDescriptions see the same order.
        category.setTransportTicketDescriptions(sortDescriptions(category.getTransportTicketDescriptions()));
        PricingAdapter adapter = new PricingAdapter(getActivity(), category,
                selectedTransportProvider, selectedTransportTariff);
        descriptionListView.setAdapter(adapter);
        descriptionListView.setOnItemClickListener((parent, view, position, id) ->
                onDescriptionClick(adapter, parent, view, position, id));
        mViewFlipper.addView(descriptionListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Records this page's index so slideBackToPage shows the sorting action only when
        // returning to it.
        mDescriptionViewIndex = mViewFlipper.getChildCount() - 1;
        return mViewFlipper.getChildCount() - 1;
    }

    // Polls for up to 4 seconds until the expected provider appears among the user's selected providers.
    private void waitForProviders() {
        boolean providersFound = false;
        int count = 0;
        // At most 40 rounds of 100 ms. A round ends the wait when any selected provider's id
        // equals TransportTicketUtils.pendingCount, or when that value is 0 and at least one
        // provider is selected; an empty selection waits the full 4 seconds.
        while (providersFound == false && 4000 > count) {
            count += 100;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The fragment can be detached while waiting; then it stops without rebuilding.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            mUserSelectedProviders = SelectedProvidersStore.getSelectedTransportProviders(activity, mTransportProvidersList);
            for (TransportProvider provider : mUserSelectedProviders) {
                if (provider.getId() == TransportTicketUtils.pendingCount || TransportTicketUtils.pendingCount == 0) {
                    providersFound = true;
                    break;
                }
            }
        }
        // Before the first tab build the page does not exist yet; runAfterProvidersLoad builds it with the list.
        if (mPublicTransprotProvidersListView != null) {
            showProvidersList(mUserSelectedProviders, mPublicTransprotProvidersListView);
        }
        // Rebuilds the tabs with the new selection and then refills the tickets list.
        runAfterProvidersLoad(() -> loadTicketsList());
    }

    /**
     * Packs the chosen provider, category and description id as a favorite ticket for the preview
     * fragment, with the carried ticket id.
     */
    private void openTicketPreview() {
        FavoritePublicTransportTicket favoriteTicket =
                new FavoritePublicTransportTicket(selectedTransportProvider, selectedTransportCategory, selectedDescriptionId);
        TransportTicketDescription description = findTicketDescription(selectedTransportCategory, selectedDescriptionId);
        NewPublicTransportTicketPreviewFragment fragment = new NewPublicTransportTicketPreviewFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable("FAVORITE_TICKET", favoriteTicket);
        fragmentArgs.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
        fragment.setArguments(fragmentArgs);
        // The current page is hidden while the preview is shown; onResume makes it visible again.
        mViewFlipper.getCurrentView().setVisibility(View.GONE);
        getCallback().onFragmentClosed(fragment);
    }

    /**
     * Saves the tapped provider and reads it back from storage, returning without navigating if
     * that fails. Unlike onProviderClick it has no provider-lock check and always shows the full
     * category list.
     */
    private void onProviderSelected(
            TransportProviderAdapter adapter,
            final ListView listView,
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        clearSelection();
        mMenu.setGroupVisible(R.id.group_delete, false);
        TransportProviderStorage.saveSelectedProvider(getActivity(), adapter.getItem(position));
        listView.setVerticalScrollBarEnabled(false);
        try {
            selectedTransportProvider = TransportProviderStorage.loadSelectedProvider(getActivity());
        } catch (FileNotFoundException | NoSelectedServiceProvider e) {
            return;
        }
        mToolbar.setTitle(selectedTransportProvider.getName());
        selectedTransportTariff = getTariffForProvider(selectedTransportProvider.getId());
        if (selectedTransportTariff == null) {
            loadTariffAndNavigateAgain();
        } else {
            if (!checkPinLock(selectedTransportProvider.getId())) {
                return;
            }
            int newPage = addCategoryList(selectedTransportTariff.getTicketCategories(), selectedTransportProvider.getName());
            slideToPage(newPage);
        }
    }

    /**
     * Flips the stored sorting type between 0 and 1 (any non-zero value becomes 0), then rebinds
     * the description page.
     */
    private void toggleSorting() {
        PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
        int sortingType = preferenceStore.getInt(PreferenceStore.sortingTypeKey, 1);
        if (sortingType == 0) {
            preferenceStore.putInt(PreferenceStore.sortingTypeKey, 1);
        } else {
            preferenceStore.putInt(PreferenceStore.sortingTypeKey, 0);
        }
        refreshCategoryDescriptions();
    }

    private boolean onProviderLongSelected(
            final ListView listView,
            TransportProviderAdapter adapter,
            AdapterView<?> parent,
            View clickedView,
            int clickedPosition,
            long id) {
        toggleElementSelection(listView, adapter, clickedPosition);
        return true;
    }

    /**
     * Un-highlights the tracked rows; the menu groups are swapped back only while the delete
     * action is visible.
     */
    private void clearSelection() {
        for (View v : mSelectedViews) {
            v.setBackgroundColor(Color.WHITE);
        }
        mSelectedViews.clear();
        mSelectedListElements.clear();
        if (mMenu != null && mMenu.findItem(R.id.action_delete_element).isVisible()) {
            mMenu.setGroupVisible(R.id.group_public_transport, true);
            mMenu.setGroupVisible(R.id.group_delete, false);
        }
    }

    /**
     * Clears all pages and tabs, then recreates them so each flipper index equals its tab index:
     * with QR tickets providers 0, tickets 1, history 2, drill-downs from 3; without them
     * providers 0, history 1, drill-downs from 2.
     */
    private void setupTabs(TicketsReloadCallback callback, Boolean requiresQrCode) {
        mViewFlipper.removeAllViews();
        mTabLayout.removeAllTabs();

        if (requiresQrCode) {
            TOTAL_TABS = 3;
            TAB_HISTORY = 2;
            TAB_PROVIDER = 3;
            TAB_CATEGORY = 4;

            mTabLayout.addTitledTab(R.string.pt_title);
            mTabLayout.addTitledTab(R.string.tickets_title);
            mTabLayout.addTitledTab(R.string.historry_title);

            createProvidersListView(mUserSelectedProviders);
            createTicketListView();
            createHistoryListView();
            loadHistoryList();
            // Both lists are filled synchronously from storage here; the loaded flags stay
            // unchanged, so the first tab visit still starts a worker load.
            loadTicketsList();
        } else {
            TOTAL_TABS = 2;
            TAB_HISTORY = 1;
            TAB_PROVIDER = 2;
            TAB_CATEGORY = 3;

            mTabLayout.addTitledTab(R.string.pt_title);
            mTabLayout.addTitledTab(R.string.historry_title);

            createProvidersListView(mUserSelectedProviders);
            createHistoryListView();
            loadHistoryList();
        }
        // Runs synchronously after the pages exist, so callers may select tabs or read arguments.
        callback.onReloaded();
    }

    /**
     * Re-reads the selection when a refresh marked it stale, selects tab 0 and removes every
     * drill-down page through slideBackToPage(0).
     */
    private void showProvidersPage() {
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.setGroupVisible(R.id.group_public_transport, true);
            mMenu.findItem(R.id.action_refresh).setVisible(false);
        }

        if (mUpdateUserSelectedProviders) {
            mUserSelectedProviders = SelectedProvidersStore.getSelectedTransportProviders(getActivity(), mTransportProvidersList);
            showProvidersList(mUserSelectedProviders, mPublicTransprotProvidersListView);
            mUpdateUserSelectedProviders = false;
        }
        mHistoryShown = false;
        mTicketsShown = false;
        TabLayout.Tab tab = mTabLayout.getTabAt(TAB_PROVIDERS);
        if (tab != null) {
            tab.select();
        }
        slideBackToPage(0);
    }

    /**
     * Online-validated tickets, or any ticket whose tariff requires refresh, are reloaded before
     * opening. A ticket with notValidated true opens the new-ticket fragment marked FROM_HISTORY;
     * every other ticket opens the summary.
     */
    private void openTicket(final TransportTicket tkt, TransportTariff tariff) {
        if (selectedTransportTariff == null) {
            return;
        }
        if (tkt.isOnlineValidated() || tariff.requireRefresh()) {
            TicketUtils.loadTicket(getActivity(), tkt, new TicketCallback() {
                @Override
                public void onSuccess(TransportTicket tkt) {
                    if (tkt.notValidated != null && tkt.notValidated) {
                        PublicTransportNewTicketFragment fragment = new PublicTransportNewTicketFragment();
                        Bundle fragmentArgs = new Bundle();
                        fragmentArgs.putSerializable("SUMMARY_TICKET_FROM_HISTORY", tkt);
                        fragmentArgs.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
                        fragmentArgs.putBoolean("FROM_HISTORY", true);
                        fragment.setArguments(fragmentArgs);
                        getCallback().onFragmentClosed(fragment);
                    } else {
                        PublicTransportTicketSummaryFragment fragment = new PublicTransportTicketSummaryFragment();
                        Bundle fragmentArgs = new Bundle();
                        fragmentArgs.putSerializable("SUMMARY_TICKET_FROM_HISTORY", tkt);
                        fragmentArgs.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
                        fragment.setArguments(fragmentArgs);
                        getCallback().onFragmentClosed(fragment);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // A ticket canceled on the server is removed from the cache and the history,
                    // and the history-loaded flag is cleared so the tab reloads next time. Other
                    // errors are ignored.
                    if (ex instanceof TicketHasBeenCanceledException) {
                        TicketCaches.removeTicket(getActivity(), tkt);
                        PublicTransportHistoryAccessor accessor = PublicTransportHistoryAccessor.getInstance(getActivity());
                        accessor.removeTicket(getActivity(), tkt);
                        loadHistoryAsync(null);
                    }
                }
            });
        } else {
            // Same choice as the reload path, but the current page and the tab strip are also
            // hidden; onResume restores them.
            if (tkt.notValidated != null && tkt.notValidated) {
                PublicTransportNewTicketFragment fragment = new PublicTransportNewTicketFragment();
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putSerializable("SUMMARY_TICKET_FROM_HISTORY", tkt);
                fragmentArgs.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
                fragmentArgs.putBoolean("FROM_HISTORY", true);
                fragment.setArguments(fragmentArgs);
                mViewFlipper.getCurrentView().setVisibility(View.GONE);
                mTabLayout.setVisibility(View.GONE);
                getCallback().onFragmentClosed(fragment);
            } else {
                PublicTransportTicketSummaryFragment fragment = new PublicTransportTicketSummaryFragment();
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putSerializable("SUMMARY_TICKET_FROM_HISTORY", tkt);
                fragmentArgs.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
                fragment.setArguments(fragmentArgs);
                mViewFlipper.getCurrentView().setVisibility(View.GONE);
                mTabLayout.setVisibility(View.GONE);
                getCallback().onFragmentClosed(fragment);
            }
        }
    }

    /**
     * Synchronous read and filter on the calling thread; the adapter update is posted.
     */
    void loadTicketsList() {
        PublicTransportHistoryAccessor accessor = PublicTransportHistoryAccessor.getInstance(getActivity());
        List<TransportTicket> history = accessor.getSortedHistory(getActivity());
        List<TransportTicket> usableTickets = (List) TransportTicketUtils.filterUsable(history);
        fillTicketsView(mTicketListView, usableTickets);
    }

    @Override
    public void dismissAndNotify() {
        if (mViewFlipper != null) {
            if (mViewFlipper.getDisplayedChild() == 0) {
                getCallback().showMessage("");
            } else {
                if (mHistoryShown || mTicketsShown) {
                    showProvidersPage();
                } else {
                    slideBackToPage(mViewFlipper.getDisplayedChild() - 1);
                }
            }
        } else {
            // With no flipper the screen was never built, so the progress shown in onCreateView is
            // hidden before the host is told.
            hideProgress();
            getCallback().showMessage("");
        }
    }

    /**
     * Rebuilds the tabs, then reads the launch arguments and hides the progress.
     */
    protected void loadProvidersAndBack() {
        runAfterProvidersLoad(() -> readArgumentsAndHide());
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        subBar.setVisibility(View.GONE);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationContentDescription(R.string.TTS_BACK_BUTTON);
        mToolbar = toolbar;
        toolbar.setNavigationOnClickListener(view -> onNavigationBack(view));
        setupBackArrow(mToolbar);
    }

    /**
     * Posted to the main looper, so the wait starts after the current callback, such as onResume,
     * has returned.
     */
    public void reloadProvidersLater() {
        new Handler(Looper.getMainLooper()).post(() -> waitForProviders());
    }

    @Override
    public void onDialogResult(int result) {
        final int mDisplayedChildIndex = mViewFlipper.getDisplayedChild();
        if (mDisplayedChildIndex < mViewFlipper.getChildCount() - 1 && result == 1) {
            TabLayout.Tab selectedTab = mTabLayout.getTabAt(mDisplayedChildIndex + 1);
            if (selectedTab != null) {
                mViewFlipper.setDisplayedChild(mDisplayedChildIndex + 1);
                selectedTab.select();
            }
        } else if (mDisplayedChildIndex > 0 && result == 0) {
            mViewFlipper.setDisplayedChild(mDisplayedChildIndex - 1);
            TabLayout.Tab selectedTab = mTabLayout.getTabAt(mDisplayedChildIndex - 1);
            if (selectedTab != null) {
                selectedTab.select();
            }
        } else if (mDisplayedChildIndex == 0 && result == 0) {
            getCallback().showMessage("");
        }
        clearSelection();
        scanHelper.clearSelection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the fragment on top forwards scanner results, so a hidden instance does not handle
        // them.
        if (FragmentKt.isTopFragment(this)) {
            scanHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.findItem(R.id.action_refresh).setVisible(false);
        if (mViewFlipper != null && mMenu != null) {
            updateToolbarForTab(mViewFlipper.getDisplayedChild());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        scanHelper = new PublicTransportTicketController(
                1, getActivity(), getCallback(), this::getTabLayout, this::getViewFlipper);
        setHasOptionsMenu(true);
        mSelectedListElements.clear();
        mSelectedViews.clear();
        showProgress();
        currentFragment = this;
        ViewGroup rootView;
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_public_transport_ticket_choice, container, false);
        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.npt_viewFlipper);
        mTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);
        mTabLayout.setTabTextColors(Color.parseColor("#ADABAE"), Color.parseColor("#FFFFFF"));
        TabLayout.OnTabSelectedListener listener = createTabSelectionListener();
        mTabLayout.addOnTabSelectedListener(listener);
        rootView.findViewById(R.id.main_container_view);
        // The reload callback runs once providers are known and builds the tabs through
        // onRetryProviders.
        fetchProvidersAndSetup(() -> onRetryProviders());
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (mViewFlipper != null) {
            mViewFlipper.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mMenu = menu;
        mMenu.setGroupVisible(R.id.group_favorite, false);
        if (!mHistoryShown && !mTicketsShown) {
            mMenu.setGroupVisible(R.id.group_public_transport, true);
            mMenu.findItem(R.id.action_public_city).setTitle(
                    getActivity().getResources().getText(R.string.public_transport_choose_city));
        }
        mMenu.findItem(R.id.action_public_city).setOnMenuItemClickListener(item -> onCityClick(item));
        mMenu.findItem(R.id.action_change_sorting).setOnMenuItemClickListener(item -> onSortClick(item));
        mMenu.findItem(R.id.action_delete_element).setOnMenuItemClickListener(item -> onDeleteClick(menu, item));
        scanHelper.setMenu(mMenu);
        mMenu.findItem(R.id.action_scan).setOnMenuItemClickListener(item -> onScanClick(item));
        mMenu.findItem(R.id.action_refresh).setVisible(mHistoryShown || mTicketsShown);
        mMenu.findItem(R.id.action_refresh).setOnMenuItemClickListener(item -> onRefreshClick(item));
        // Indices above 1 include the three-tab history page, which only has its menu groups
        // hidden.
        if (mViewFlipper.getDisplayedChild() > 1) {
            updateToolbarForTab(mViewFlipper.getDisplayedChild());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewFlipper != null && mMenu != null) {
            updateToolbarForTab(mViewFlipper.getDisplayedChild());
        }
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener((view) -> onNavigationBackClick(view));
            setupBackArrow(mToolbar);
        }

        if (mFragmentWasPaused) {
            mFragmentWasPaused = false;
            reloadProvidersLater();
        }

        if (mMenu != null && !mHistoryShown && !mTicketsShown) {
            mMenu.setGroupVisible(R.id.group_public_transport, true);
            mMenu.findItem(R.id.action_change_sorting).setVisible(false);
            mMenu.setGroupVisible(R.id.group_favorite, false);
        } else if (mMenu != null && (mHistoryShown || mTicketsShown)) {
            mMenu.setGroupVisible(R.id.group_public_transport, false);
            mMenu.setGroupVisible(R.id.group_favorite, false);
            mMenu.findItem(R.id.action_change_sorting).setVisible(false);
            mMenu.findItem(R.id.action_refresh).setVisible(true);
        }
        // Reads the top back-stack entry name as a fragment tag; a matching fragment whose class
        // name contains "summary" or "preview", ignoring case, gets onResume called again.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        String backStackTop = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(backStackTop);
        if (fragment != null  && (fragment.getClass().getSimpleName().toLowerCase().contains("summary")
                ||fragment.getClass().getSimpleName().toLowerCase().contains("preview"))) {
            fragment.onResume();
        }

        // Undoes the hiding done before handing off to a preview, summary or new-ticket fragment;
        // the tab strip returns only while a tickets or history tab is active.
        if (mViewFlipper != null && mViewFlipper.getCurrentView() != null) {
            mViewFlipper.getCurrentView().setVisibility(View.VISIBLE);
        }
        if (mTabLayout != null && mTabLayout.getVisibility() == View.GONE && mHistoryShown) {
            mTabLayout.setVisibility(View.VISIBLE);
        }
        if (mTabLayout != null && mTabLayout.getVisibility() == View.GONE && mTicketsShown) {
            mTabLayout.setVisibility(View.VISIBLE);
        }
        scanHelper.updateMenuVisibility();
        // Re-reads the active list from storage so tickets changed elsewhere show up.
        if (mTicketsShown) {
            loadTicketsList();
        }
        if (mHistoryShown) {
            loadHistoryList();
        }
    }
}
