/*
 * Builds a long-distance ticket order step by step: the user picks a provider, a start station, a
 * destination and an optional via station, then loads the matching connections and opens a preview
 * of the chosen one. The ViewFlipper holds three base pages in a fixed order: 0 is the station
 * form, 1 is the history list and 2 is a shared choice list reused for providers, stations and
 * connections. Each picker runs a RetryingRequestTask, stores the result in a static field and
 * shows the choice list. The pick callback saves the item, flips back to page 0 and relabels the
 * buttons. Picking an earlier step clears the later ones, and the tab bar and the back arrow move
 * between the form and the history.
 */
package pl.melsavo.app.fragments.ldt;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.actions.TicketSyncHelper;
import app.callback.AbstractResultCallback;
import app.callback.TicketsReloadCallback;
import app.cache.ProviderCache;
import app.dialogs.AlertDialogs;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import com.google.android.material.tabs.TabLayout;

import dialogs.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.LDTHistoryAccessor;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.ldtransport.FavoriteLDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTConnection;
import pl.melsavo.app.model.pojo.ldtransport.LDTConnectionContainer;
import pl.melsavo.app.model.pojo.ldtransport.LDTLocation;
import pl.melsavo.app.model.pojo.ldtransport.LDTLocationContainer;
import pl.melsavo.app.model.pojo.ldtransport.LDTProvider;
import pl.melsavo.app.model.pojo.ldtransport.LDTProviderContainer;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.adapters.ldt.LDTGroupAdapter;
import pl.melsavo.app.view.layouts.SlidingTabLayout;

import requests.ConnectionsRequest;
import requests.DestinationsRequest;
import requests.FromLocationsRequest;
import requests.ProvidersRequest;
import requests.ViaLocationsRequest;

import adapters.ConnectionListAdapter;
import ldtadapters.LdtHistoryAdapter;

public class LDTMainFragment extends MelsavoBaseFragment {
    private ListView mHistoryTicketListView;
    private ViewFlipper mViewFlipper;
    protected boolean mFragmentWasPaused = false;
    /**
     * True only while the history page (child 1) is shown; it decides where back goes, whether the
     * refresh item is visible and whether a tab change must switch pages.
     */
    private boolean mHistoryShown = false;
    private View stationsView, choiceLDTItemView;

    private Button providerButton, startStationButton, endStationButton, viaStationsButton, ticketsButton;
    /**
     * The selections are static, so every instance of this fragment shares them and they outlive a
     * recreated view. Anonymous task listeners write them through the static setters at the end of
     * the class.
     */
    private static LDTProvider selectedProvider;
    private static LDTLocation startLocation;
    private static LDTLocation endLocation;
    private static LDTLocation viaLocation;
    private static LDTConnection selectedConnection;

    /**
     * The last fetched lists, held as Object[] so that LDTGroupAdapter can take them; null means
     * nothing has been loaded, and a null or empty viaLocations also keeps the via button on its
     * default label.
     */
    private static Object[] providers;
    private static Object[] fromLocations;
    private static Object[] destinationLocations;
    private static Object[] viaLocations;
    private static LDTConnection[] connections;
    private SlidingTabLayout mTabLayout;

    int mDescriptionViewIndex = -100;

    @Override
    protected void setupActionBar(final ActionBar supportActionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        subBar.setVisibility(View.GONE);

        supportActionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);

        mToolbar = toolbar;
        mToolbar.setTitle(getString(R.string.go_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(v);
            }
        });

        setupBackArrow(mToolbar);
    }

    @Override
    public void dismissAndNotify() {
        if (mViewFlipper != null) {
            if (mViewFlipper.getDisplayedChild() == 0) {
                getCallback().popBackStack("");
                return;
            }

            // Pickers put their own title on the toolbar, so leaving any inner page restores the
            // default one.
            mToolbar.setTitle(getString(R.string.go_back));

            if (mHistoryShown) {
                showStationsPage();
                return;
            }

            showPageBackward(mViewFlipper.getDisplayedChild() - 1);
            return;
        }

        getCallback().popBackStack("");
    }

    @Override
    public void onDialogResult(int returnCode) {
        final int indexOf = mViewFlipper.getDisplayedChild();
        if (returnCode == 0) {
            dismissAndNotify();
        } else if (returnCode == 1 && indexOf == 0) {
            showHistoryTab();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // A recreated view always starts on the form, so the flag must not carry over from an
        // earlier view.
        mHistoryShown = false;
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ldt_flipper_page_one, container, false);

        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.ldt_viewFlipper);
        stationsView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ldt_flipper_page_two, mViewFlipper, false);
        choiceLDTItemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ldt_flipper_page_three, mViewFlipper, false);

        providerButton = (Button) stationsView.findViewById(R.id.providers);
        startStationButton = (Button) stationsView.findViewById(R.id.first_station);
        endStationButton = (Button) stationsView.findViewById(R.id.last_station);
        viaStationsButton = (Button) stationsView.findViewById(R.id.via_station);
        ticketsButton = (Button) stationsView.findViewById(R.id.tickets_button);

        mTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);

        // Unselected and selected tab text colors, in that order.
        mTabLayout.setTabTextColors(Color.parseColor("#ADABAE"), Color.parseColor("#FFFFFF"));
        mTabLayout.addTitledTabs(R.string.ldt_title, R.string.historry_title);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // showHistoryTab and showStationsPage set mHistoryShown before they call select(),
                // so when they select a tab the guards below skip, and only a user tap switches
                // the page here.
                if (mTabLayout.getSelectedTabPosition() == 1) {
                    if (!mHistoryShown) {
                        showHistoryTab();
                    }
                } else {
                    if (mHistoryShown) {
                        showStationsPage();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        bindClickListeners();

        // Clears every selection and starts the provider request; the button labels are refreshed
        // when the result arrives.
        loadProviders();

        mViewFlipper.addView(stationsView);
        // The history list is filled at once from local storage, so it is ready before the user
        // opens the tab.
        mHistoryTicketListView = createHistoryList();
        mViewFlipper.addView(mHistoryTicketListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mViewFlipper.addView(choiceLDTItemView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Detaches the three pages; onCreateView inflates and adds them again.
        if (mViewFlipper != null) {
            mViewFlipper.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        mMenu = menu;

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);

        // The sorting item starts hidden; showConnections shows it only while the connection list
        // is on screen.
        menu.findItem(R.id.action_change_sorting).setVisible(false);
        menu.findItem(R.id.action_change_sorting).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onSortingClick(menuItem);
            }
        });

        // Refresh is offered only on the history page, where it syncs tickets and reloads the
        // list.
        menu.findItem(R.id.action_refresh).setVisible(mHistoryShown);
        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onRefreshMenuClick(menuItem);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackNavigationClick(v);
                }
            });

            setupBackArrow(mToolbar);
        }

        // Re-resume the summary fragment on top of the back stack, if there is one
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        // The top entry sits at index count - 1, so this lookup needs at least one entry on the
        // back stack.
        FragmentManager.BackStackEntry backEntryAt = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.getBackStackEntryCount() - 1);
        String name = backEntryAt.getName();
        final Fragment fragmentById = getActivity().getSupportFragmentManager().findFragmentByTag(name);

        if (fragmentById != null) {
            // Matched on the lowercased class name, so for example LDTTicketSummaryFragment
            // counts, whatever its case.
            if (fragmentById.getClass().getSimpleName().toLowerCase().contains("summary")) {
                fragmentById.onResume();
            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sets the flag before selecting tab 1 so that the tab listener does not switch pages a second
     * time.
     */
    private void showHistoryTab() {
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_parking, false);
        mMenu.findItem(R.id.action_refresh).setVisible(true);
        mHistoryShown = true;
        mTabLayout.getTabAt(1).select();
        // With mHistoryShown already true, showPageForward leaves the tab bar visible and warns
        // when there are no tickets.
        showPageForward(1);
    }

    /**
     * The reverse of showHistoryTab: it hides refresh and sorting, clears the flag before
     * selecting tab 0, then slides back to the form.
     */
    private void showStationsPage() {
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_parking, false);
        mMenu.findItem(R.id.action_change_sorting).setVisible(false);
        mMenu.findItem(R.id.action_refresh).setVisible(false);
        mHistoryShown = false;
        mTabLayout.getTabAt(0).select();
        showPageBackward(0);
    }

    /**
     * Each button on the form starts exactly one step: provider, start, destination, via or the
     * connection search.
     */
    private void bindClickListeners() {
        providerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProviderClick(v);
            }
        });

        startStationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartStationClick(v);
            }
        });

        endStationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndStationClick(v);
            }
        });

        viaStationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViaStationClick(v);
            }
        });

        ticketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTicketsClick(v);
            }
        });
    }

    /**
     * Page 1 is turned into 0, so a backward move from the choice list always lands on the form.
     * On page 0 the tab bar comes back, the sorting item is hidden and any children beyond the
     * three base pages are removed.
     */
    private void showPageBackward(int page) {
        if (page == 1) {
            page = 0;
        }

        if (page == 0) {
            mToolbar.setTitle(R.string.go_back);
            mTabLayout.setVisibility(View.VISIBLE);

            // keep only the three base pages of the flipper
            int count = mViewFlipper.getChildCount();
            if (count > 3) {
                // Removes from the end down to index 3. For example, a count of 5 removes index 4,
                // then index 3, which leaves the three base pages.
                for (int i = count; i > 3; i--) {
                    mViewFlipper.removeViewAt(i - 1);
                }
            }

            // Can run before onPrepareOptionsMenu has stored the menu, so a null mMenu is allowed
            // here.
            if (mMenu != null) {
                mMenu.findItem(R.id.action_change_sorting).setVisible(false);
            }
        }

        // Constants.showHints chooses the sliding animations; otherwise the _zero resources are
        // used.
        if (Constants.showHints) {
            mViewFlipper.setInAnimation(getActivity(),
                    R.anim.slide_in_from_left);

            mViewFlipper.setOutAnimation(getActivity(),
                    R.anim.slide_out_to_right);
        } else {
            mViewFlipper.setInAnimation(getActivity(),
                    R.anim.slide_in_from_left_zero);

            mViewFlipper.setOutAnimation(getActivity(),
                    R.anim.slide_out_to_right_zero);
        }

        mViewFlipper.setDisplayedChild(page);
    }

    private void showPageForward(int page) {
        // The tab bar is hidden only while the form gives way to the choice list; on history it
        // stays visible so the user can switch tabs.
        if (!mHistoryShown && page > 0) {
            mTabLayout.setVisibility(View.GONE);
        }

        if (Constants.showHints) {
            mViewFlipper.setInAnimation(getActivity(),
                    R.anim.slide_in_from_right);

            mViewFlipper.setOutAnimation(getActivity(),
                    R.anim.slide_out_to_left);
        } else {
            mViewFlipper.setInAnimation(getActivity(),
                    R.anim.slide_in_from_right_zero);

            mViewFlipper.setOutAnimation(getActivity(),
                    R.anim.slide_out_to_left_zero);
        }

        // setHistoryAdapter leaves the adapter null when there are no tickets, so a null adapter
        // here means the history is empty and a message is shown.
        if (page == 1) {
            // Child 1 is the history ListView because of the order in which onCreateView adds the
            // pages.
            ListView historyItemsView = (ListView) mViewFlipper.getChildAt(1);

            if (historyItemsView != null)
                if (historyItemsView.getAdapter() == null) {
                    DialogUtils.showMessage(getActivity(), R.string.msg_no_history_tickets);
                }

        }

        mViewFlipper.setDisplayedChild(page);
    }

    private void onNavigationClick(View v) {
        dismissAndNotify();
    }

    private void onProviderClick(View v) {
        chooseProvider();
    }

    private void onStartStationClick(View v) {
        loadFromStations();
    }

    private void onEndStationClick(View v) {
        loadDestinations();
    }

    private void onViaStationClick(View v) {
        // Uses the via list already stored by loadViaStations and sends no request; if that list
        // is null or empty, showChoiceList returns and nothing changes.
        ViaStationCallback viaStationCallback = new ViaStationCallback(this);
        showChoiceList(getString(R.string.ldt_via_title), viaLocations, viaStationCallback);
    }

    private void onTicketsClick(View v) {
        loadConnections();
    }

    /**
     * Returning false lets the click go on to the normal menu handling after the sorting has been
     * toggled.
     */
    private boolean onSortingClick(MenuItem menuItem) {
        toggleSorting();
        return false;
    }

    private void reloadHistory() {
        loadHistory();
    }

    /**
     * Syncs tickets first, and only when that reports completion reloads the history list from
     * local storage.
     */
    private boolean onRefreshMenuClick(MenuItem menuItem) {
        TicketSyncHelper.reloadTickets(getActivity(), new TicketsReloadCallback() {

            @Override
            public void onReloaded() {
                reloadHistory();
            }
        });

        return false;
    }

    private void onBackNavigationClick(View v) {
        dismissAndNotify();
    }

    /**
     * A history row is either one ticket, which opens its summary, or a ticket group, which opens
     * the group screen. Any other item type is ignored.
     */
    private void onHistoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof LDTTicket) {
            LDTTicket ticket = (LDTTicket) obj;
            LDTTicketSummaryFragment mSummaryTicketFragment = new LDTTicketSummaryFragment();

            Bundle args = new Bundle();
            args.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
            mSummaryTicketFragment.setArguments(args);

            getCallback().pushFragment(mSummaryTicketFragment);
        } else if (obj instanceof LDTTicketContainer) {
            LDTTicketContainer ticket = (LDTTicketContainer) obj;
            LDTHistoryTicketsGroupFragment mHistoryTicketsGroupFragment = new LDTHistoryTicketsGroupFragment();

            Bundle args = new Bundle();
            args.putSerializable("TICKETS_GROUP", ticket);
            mHistoryTicketsGroupFragment.setArguments(args);

            getCallback().pushFragment(mHistoryTicketsGroupFragment);
        }
    }


    /**
     * Re-sorts the stored connections with the current sorting preference and binds a new adapter
     * and click listener to the shared choice list.
     */
    private void refreshConnectionList() {
        showProgress();

        connections = sortConnections(connections);

        ConnectionListAdapter connectionsAdapter = new ConnectionListAdapter(getActivity(), connections, selectedProvider, startLocation, endLocation, viaLocation);
        ListView choiceList = (ListView) choiceLDTItemView.findViewById(R.id.ldt_choice_container);
        choiceList.setAdapter(connectionsAdapter);
        choiceList.setOnItemClickListener((p, v, pos, id) -> onChoiceItemPicked(connectionsAdapter, p, v, pos, id));

        hideProgress();
    }

    // Puts discounted ("ulga") connections last or, for sorting type 0, first
    private LDTConnection[] sortConnections(LDTConnection[] connections) {
        // With nothing stored, the sorting type is 1, which puts the discounted connections last.
        EncryptedPreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
        int sortingType = preferenceStore.getInt(PreferenceStore.sortingTypeKey, 1);

        List<LDTConnection> ldtConnectionList = new ArrayList<>();
        List<LDTConnection> discountedConnectionList = new ArrayList<>();


        // Keeps the order within each group. For example, [A, B ulga, C] gives [A, C, B ulga] for
        // type 1 and [B ulga, A, C] for type 0; names are lowercased first, so "Ulga" matches too.
        for (LDTConnection connection : connections) {
            String connectionName = connection.getName().toLowerCase();

            if (connectionName.contains("ulga") || connectionName.contains("ulgowy")) {
                discountedConnectionList.add(connection);
            } else {
                ldtConnectionList.add(connection);
            }
        }

        if (sortingType == 0) {
            discountedConnectionList.addAll(ldtConnectionList);
            return discountedConnectionList.toArray(new LDTConnection[discountedConnectionList.size()]);
        } else {
            ldtConnectionList.addAll(discountedConnectionList);
        }

        return ldtConnectionList.toArray(new LDTConnection[ldtConnectionList.size()]);
    }

    private void onConnectionPicked(ConnectionListAdapter connectionsAdapter,
                                    AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {

        // The picked position indexes the adapter's already sorted array, not the server's order.
        selectedConnection = connectionsAdapter.getItem(position);
        openTicketPreview();
    }

    private void onChoiceItemPicked(ConnectionListAdapter connectionsAdapter,
                                    AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {

        // Reads the connection from the adapter bound by refreshConnectionList and opens the
        // preview the same way a first pick does.
        selectedConnection = connectionsAdapter.getItem(position);
        openTicketPreview();
    }

    /**
     * Flips the stored type between 0 and 1, and any stored value other than 0 becomes 0. For
     * example, 1 becomes 0 and the discounted connections move to the front; the list is then
     * rebuilt in that order.
     */
    private void toggleSorting() {
        EncryptedPreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
        int sortingType = preferenceStore.getInt(PreferenceStore.sortingTypeKey, 1);

        if (sortingType == 0) {
            preferenceStore.putInt(PreferenceStore.sortingTypeKey, 1);
        } else {
            preferenceStore.putInt(PreferenceStore.sortingTypeKey, 0);
        }

        refreshConnectionList();
    }

    /**
     * Bundles the current selections into a FavoriteLDTTicket under "FAVORITE_TICKET" for the
     * preview screen; viaLocation may be null when no via station was chosen.
     */
    private void openTicketPreview() {
        mMenu.findItem(R.id.action_change_sorting).setVisible(false);

        FavoriteLDTTicket ticket = new FavoriteLDTTicket(
                selectedProvider,
                startLocation,
                endLocation,
                viaLocation,
                selectedConnection
        );

        LDTNewTicketPreviewFragment newTicketPreview = new LDTNewTicketPreviewFragment();

        Bundle args = new Bundle();
        args.putSerializable("FAVORITE_TICKET", ticket);
        newTicketPreview.setArguments(args);

        getCallback().pushFragment(newTicketPreview);
    }

    /**
     * A null or empty array returns before the title or page changes, so a picker with nothing to
     * offer does nothing. Otherwise the adapter passes each selected item to the callback and also
     * acts as the list's click listener.
     */
    private void showChoiceList(String titleStr, Object[] array, final AbstractResultCallback callback) {
        if (array == null || array.length == 0) {
            return;
        }

        mToolbar.setTitle(titleStr);

        LDTGroupAdapter adapter = new LDTGroupAdapter(getActivity(), array) {
            @Override
            public void onItemSelected(Object item) {
                callback.onResult(item);
            }
        };

        // Gives the adapter the current provider, which may be null while the provider itself is
        // being chosen.
        adapter.setSelectedServiceProvider(selectedProvider);

        ListView choiceList = (ListView) choiceLDTItemView.findViewById(R.id.ldt_choice_container);
        choiceList.setAdapter(adapter);
        choiceList.setOnItemClickListener(adapter);

        mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
        mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);
        // Page 2 is the shared choice list; showPageForward also hides the tab bar because history
        // is not shown.
        showPageForward(2);
    }

    /**
     * Like showChoiceList, but for connections: it shows the sorting item and binds a
     * ConnectionListAdapter. It sorts into a new array, so the static connections field keeps the
     * server's order until refreshConnectionList sorts it.
     */
    private void showConnections(String titleStr, LDTConnection[] array) {
        if (array == null || array.length == 0) {
            return;
        }

        mToolbar.setTitle(titleStr);
        mMenu.findItem(R.id.action_change_sorting).setVisible(true);

        array = sortConnections(array);

        ConnectionListAdapter connectionsAdapter = new ConnectionListAdapter(getActivity(), array, selectedProvider, startLocation, endLocation, viaLocation);
        ListView choiceList = (ListView) choiceLDTItemView.findViewById(R.id.ldt_choice_container);
        choiceList.setAdapter(connectionsAdapter);
        choiceList.setOnItemClickListener((p, v, pos, id) -> onConnectionPicked(connectionsAdapter, p, v, pos, id));

        mViewFlipper.setInAnimation(getActivity(), R.anim.slide_in_from_right);
        mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_to_left);
        showPageForward(2);
    }

    private void loadDestinations() {
        // A destination list needs a start station, so without one the user gets a warning and no
        // request is sent.
        if (startLocation == null) {
            AlertDialogs.showTitleMessageResDialog(getActivity(),
                    R.string.button_attention,
                    R.string.ldt_end_station_attention
            );

            return;
        }

        // The via station and the chosen connection depend on the old route, so they are cleared
        // before the new destination is requested.
        viaLocation = null;
        selectedConnection = null;

        DestinationsRequest request = new DestinationsRequest(startLocation.getId());
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.please_wait);
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object object) {
                LDTLocationContainer container = (LDTLocationContainer) object;
                setDestinationLocations(container.getLocations());

                // After a pick: store the end station, return to the form, relabel the buttons,
                // then ask for via stations for the new start and end pair.
                AbstractResultCallback locationChoiceCallback = new AbstractResultCallback() {
                    @Override
                    public void onResult(Object selectedItem) {
                        setEndLocation((LDTLocation) selectedItem);
                        showPageOf(LDTMainFragment.this, 0);
                        updateButtonTextsOf(LDTMainFragment.this);
                        loadViaStationsOf(LDTMainFragment.this);
                    }
                };

                showChoiceListOf(LDTMainFragment.this, getString(R.string.ldt_dest_title), getDestinationLocations(), locationChoiceCallback);
            }

            // Failure and empty results leave the form as it is, with no picker shown.
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onEmpty() {

            }
        });

        task.execute();
    }


    /**
     * Resets every selection and the via list, and hides the via button until a route is known. It
     * only caches and stores the providers and shows no picker.
     */
    private void loadProviders() {
        selectedProvider = null;
        startLocation = null;
        endLocation = null;
        viaLocation = null;
        selectedConnection = null;

        viaLocations = null;
        viaStationsButton.setVisibility(View.GONE);

        ProvidersRequest request = new ProvidersRequest();
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.please_wait);
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object object) {
                LDTProviderContainer container = (LDTProviderContainer) object;
                ProviderCache.saveProviders(getActivity(), container);

                setProviders(container.getProviders());

                // Labels are refreshed only when at least one provider came back.
                if (getProviders() != null && getProviders().length > 0) {
                    updateButtonTextsOf(LDTMainFragment.this);
                }

            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onEmpty() {
            }
        });

        task.execute();
    }

    /**
     * End, via and connection are cleared and relabelled before the request is sent, but the start
     * itself is only replaced when a new one is picked. With no provider selected, no request is
     * made.
     */
    private void loadFromStations() {
        endLocation = null;
        viaLocation = null;
        selectedConnection = null;
        updateButtonTexts();

        if (selectedProvider != null) {
            FromLocationsRequest request = new FromLocationsRequest(selectedProvider.getId());
            RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
            task.setMessageRes(R.string.please_wait);
            task.setListener(new AbstractAsyncTask.TaskListener() {

                @Override
                public void onSuccess(Object object) {
                    LDTLocationContainer container = (LDTLocationContainer) object;
                    setFromLocations(container.getLocations());

                    AbstractResultCallback locationChoiceCallback = new AbstractResultCallback() {
                        @Override
                        public void onResult(Object selectedItem) {
                            setStartLocation((LDTLocation) selectedItem);
                            showPageOf(LDTMainFragment.this, 0);
                            updateButtonTextsOf(LDTMainFragment.this);
                        }
                    };

                    showChoiceListOf(LDTMainFragment.this, getString(R.string.ldt_from_title), getFromLocations(), locationChoiceCallback);
                }

                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onEmpty() {
                }
            });

            task.execute();
        }
    }

    private void loadConnections() {
        // Start, end and provider are all required; a missing one gets a warning and no request is
        // sent.
        if (startLocation == null || endLocation == null || selectedProvider == null) {
            AlertDialogs.showTitleMessageResDialog(getActivity(),
                    R.string.button_attention,
                    R.string.ldt_ticket_attention
            );

            return;
        }

        // The request gets -1 when there is no via station; otherwise it gets the via station's
        // id, for example 42 for a via with id 42.
        int via = -1;
        if (viaLocation != null) {
            via = viaLocation.getId();
        }

        ConnectionsRequest request = new ConnectionsRequest(startLocation.getId(), endLocation.getId(), via);
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.please_wait);
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object object) {
                LDTConnectionContainer container = (LDTConnectionContainer) object;
                setConnections(container.getConnections());

                // The list is shown only when at least one connection came back; otherwise the
                // form stays as it is.
                if (getConnections() != null && getConnections().length > 0) {
                    showConnectionsOf(LDTMainFragment.this, getString(R.string.ldt_buy_ldt_ticket), getConnections());
                }

            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onEmpty() {
            }
        });

        task.execute();
    }

    /**
     * Fetches the possible via stations between the chosen start and end, and shows the via button
     * only when the result has some. An empty result also clears the stored list.
     */
    private void loadViaStations() {
        if (startLocation == null || endLocation == null) {
            AlertDialogs.showTitleMessageResDialog(getActivity(),
                    R.string.button_attention,
                    R.string.ldt_via_station_attention
            );

            return;
        }

        ViaLocationsRequest request = new ViaLocationsRequest(startLocation.getId(), endLocation.getId());
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.please_wait);
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object object) {
                LDTLocationContainer container = (LDTLocationContainer) object;

                if (container.getLocations().length > 0) {
                    viaStationsButton.setVisibility(View.VISIBLE);
                    setViaLocations(container.getLocations());
                } else {
                    setViaLocations(null);
                    viaStationsButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Exception e) {
                viaStationsButton.setVisibility(View.GONE);
            }

            @Override
            public void onEmpty() {
                viaStationsButton.setVisibility(View.VISIBLE);
            }
        });

        task.execute();
    }

    /**
     * Re-reads the sorted tickets from local storage and rebinds the history list on the UI
     * thread.
     */
    private void loadHistory() {
        LDTHistoryAccessor ldtHistoryAccessor = LDTHistoryAccessor.getInstance(getActivity());
        List<LDTTicket> tickets = ldtHistoryAccessor.getSortedTickets(getActivity());

        populateHistoryList(mHistoryTicketListView, tickets);
    }

    /**
     * Clears the provider, stations and via list and relabels the form before fetching providers,
     * so a new provider never inherits old stations. The picked provider is then stored and the
     * form shown again.
     */
    private void chooseProvider() {
        mMenu.findItem(R.id.action_change_sorting).setVisible(false);
        selectedProvider = null;
        startLocation = null;
        endLocation = null;
        viaLocation = null;

        viaLocations = null;
        viaStationsButton.setVisibility(View.GONE);

        updateButtonTexts();

        ProvidersRequest request = new ProvidersRequest();
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
        task.setMessageRes(R.string.please_wait);
        task.setListener(new AbstractAsyncTask.TaskListener() {

            @Override
            public void onSuccess(Object object) {
                LDTProviderContainer container = (LDTProviderContainer) object;
                ProviderCache.saveProviders(getActivity(), container);
                setProviders(container.getProviders());

                AbstractResultCallback providerChoiceCallback = new AbstractResultCallback() {
                    @Override
                    public void onResult(Object selectedItem) {
                        setSelectedProvider((LDTProvider) selectedItem);
                        showPageOf(LDTMainFragment.this, 0);
                        updateButtonTextsOf(LDTMainFragment.this);
                    }
                };

                showChoiceListOf(LDTMainFragment.this, getString(R.string.ldt_service_provider_title), getProviders(), providerChoiceCallback);
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onEmpty() {
            }
        });

        task.execute();
    }

    /**
     * Refreshes all four labels from the static selections; none of them sends a request.
     */
    private void updateButtonTexts() {
        updateProviderText();
        updateStartStationText();
        updateViaStationText();
        updateEndStationText();
    }

    private void updateProviderText() {
        if (selectedProvider != null) {
            providerButton.setText(selectedProvider.getName());
        } else {
            providerButton.setText(R.string.ldt_service_provider_text);
        }
    }

    private void updateStartStationText() {
        if (startLocation != null) {
            startStationButton.setText(startLocation.getName());
        } else {
            startStationButton.setText(R.string.ldt_from_text);
        }
    }

    /**
     * With via stations loaded, the button is made visible and shows the pick or the default
     * label. With none, only the label is reset and the visibility stays as loadViaStations set
     * it.
     */
    private void updateViaStationText() {
        if (viaLocations == null || viaLocations.length == 0) {
            viaStationsButton.setText(R.string.ldt_via_text);
        } else {
            viaStationsButton.setVisibility(View.VISIBLE);

            if (viaLocation != null) {
                viaStationsButton.setText(viaLocation.getName());
            } else {
                viaStationsButton.setText(R.string.ldt_via_text);
            }
        }
    }

    private void updateEndStationText() {
        if (endLocation != null) {
            endStationButton.setText(endLocation.getName());
        } else {
            endStationButton.setText(R.string.ldt_dest_text);
        }
    }

    /**
     * Posts the adapter change to the UI thread, and skips it when the fragment has no activity.
     */
    private void populateHistoryList(final ListView historyList, final List<LDTTicket> tickets) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setHistoryAdapter(tickets, historyList);
                }
            });
        }
    }

    /**
     * Called from onCreateView on the UI thread, where runOnUiThread runs at once, so the list
     * already has its adapter, or none if empty, when it is returned.
     */
    private ListView createHistoryList() {
        ListView listView = new ListView(getActivity());
        listView.setTag("LDT_HISTORY_LIST_VIEW");
        listView.setVerticalScrollBarEnabled(true);
        listView.setEnabled(true);

        LDTHistoryAccessor ldtHistoryAccessor = LDTHistoryAccessor.getInstance(getActivity());
        List<LDTTicket> tickets = ldtHistoryAccessor.getSortedTickets(getActivity());
        populateHistoryList(listView, tickets);

        return listView;
    }

    private void setHistoryClickListener(ListView historyList) {
        historyList.setOnItemClickListener((parent, view, position, id) -> onHistoryItemClick(parent, view, position, id));
    }

    /**
     * An empty ticket list leaves the adapter null; showPageForward reads that null as "no
     * history". The click listener is bound only when there are tickets to click.
     */
    private void setHistoryAdapter(List<LDTTicket> tickets, ListView localList) {
        if (tickets.size() == 0) {
            localList.setAdapter(null);
            return;
        }

        LdtHistoryAdapter adapter = new LdtHistoryAdapter(getActivity(), tickets);
        localList.setAdapter(adapter);
        setHistoryClickListener(localList);
    }

    /**
     * Static entry points that let the anonymous task listeners and ViaStationCallback reach this
     * fragment's private page and label methods.
     */
    static void showPageOf(LDTMainFragment fragment, int page) {
        fragment.showPageBackward(page);
    }

    static void updateButtonTextsOf(LDTMainFragment fragment) {
        fragment.updateButtonTexts();
    }

    static void loadViaStationsOf(LDTMainFragment fragment) {
        fragment.loadViaStations();
    }

    static void showChoiceListOf(LDTMainFragment fragment, String titleStr, Object[] array, AbstractResultCallback callback) {
        fragment.showChoiceList(titleStr, array, callback);
    }

    static void showConnectionsOf(LDTMainFragment fragment, String titleStr, LDTConnection[] array) {
        fragment.showConnections(titleStr, array);
    }

    /**
     * Static accessors for the shared lists and selections, which the listeners use to store
     * results and read them back.
     */
    static Object[] getDestinationLocations() {
        return destinationLocations;
    }

    static Object[] getProviders() {
        return providers;
    }

    static Object[] getFromLocations() {
        return fromLocations;
    }

    static LDTConnection[] getConnections() {
        return connections;
    }

    static void setDestinationLocations(Object[] destinationLocations) {
        LDTMainFragment.destinationLocations = destinationLocations;
    }

    static void setProviders(Object[] providers) {
        LDTMainFragment.providers = providers;
    }

    static void setEndLocation(LDTLocation endLocation) {
        LDTMainFragment.endLocation = endLocation;
    }

    static void setSelectedProvider(LDTProvider selectedProvider) {
        LDTMainFragment.selectedProvider = selectedProvider;
    }

    static void setStartLocation(LDTLocation startLocation) {
        LDTMainFragment.startLocation = startLocation;
    }

    static void setViaLocation(LDTLocation viaLocation) {
        LDTMainFragment.viaLocation = viaLocation;
    }

    static void setFromLocations(Object[] fromLocations) {
        LDTMainFragment.fromLocations = fromLocations;
    }

    static void setConnections(LDTConnection[] connections) {
        LDTMainFragment.connections = connections;
    }

    static void setViaLocations(Object[] viaLocations) {
        LDTMainFragment.viaLocations = viaLocations;
    }
}
