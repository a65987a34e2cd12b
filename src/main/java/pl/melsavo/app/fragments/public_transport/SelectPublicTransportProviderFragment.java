/*
 * Lists public transport providers so the user can pick one, with a name search and a refresh
 * action in the options menu. loadProviders first shows the list saved in TransportProviderStorage
 * and then replaces it when the asynchronous TransportProvidersUpdater.loadProviders returns.
 * Refresh clears the list, shows progress and calls reloadProviders, whose callbacks re-read
 * storage and hide progress. Picking a provider marks it selected in SelectedProvidersStore, saves
 * it, copies its id into TransportTicketUtils.pendingCount and dismisses the screen.
 * mTransportElementsList is the unfiltered source that searches filter, while the list view may
 * show a filtered subset.
 */
package pl.melsavo.app.fragments.public_transport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.ticket2.TransportProvidersUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.identity.SelectedProvidersStore;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.listview.OverScrollListView;

import app.callback.SuccessCompleteCallback;

import app.callback.ContextCallback;

import storage.TransportProviderStorage;

import app.ui.adapter.TransportProviderAdapter;

public class SelectPublicTransportProviderFragment extends MelsavoBaseFragment {

    private OverScrollListView mTransportElementsListView;

    /**
     * Begins as an empty list, so filtering and showing work before any data arrives. After that
     * it is replaced with fixed-size lists from Arrays.asList.
     */
    private List<TransportProvider> mTransportElementsList = new ArrayList<>();

    int mVisibleItem = 0;

    private void reloadProviders() {
        showProgress();
        // The list is cleared while reloading and only filled again by one of the callbacks below.
        mTransportElementsListView.setAdapter(null);

        TransportProvidersUpdater.reloadProviders(getActivity(), new ContextCallback() {
            @Override
            public void onUpdated(Context context, Object data, String filename) {
                // The new data is read back from storage instead of from the data argument. If
                // there is no activity or storage holds nothing, the list stays empty on screen
                // until a later refresh or search.
                if (getActivity() != null && mTransportElementsList != null
                        && TransportProviderStorage.loadProvidersList(getActivity()) != null) {
                    mTransportElementsList = Arrays.asList(TransportProviderStorage.loadProvidersList(getActivity()).getTransportProviders());
                    showProviders(mTransportElementsList);
                }
                hideProgress();
            }

            @Override
            public void onError(Context context, Exception ex) {
                // The adapter was cleared at the start of the reload, so on error the previous
                // list is put back.
                showProviders(mTransportElementsList);
                hideProgress();
            }

            @Override
            public void onRemoved(Context context, String filename) {
                hideProgress();
            }

            @Override
            public void onSaved(Context context, String filename) {
                hideProgress();
            }

            @Override
            public void onListUpdated(Context context, List list, String filename) {
                hideProgress();
            }
        });
    }

    //region UI listeners
    private void onProviderClick(List adapter, AdapterView<?> parent, View view, int position, long id) {
        // The list passed in is the one shown, which may be a search result, so position indexes
        // into the filtered entries and not into mTransportElementsList.
        SelectedProvidersStore.setTransportProviderSelected(getActivity(), ((TransportProvider) adapter.get(position)), true);

        TransportProviderStorage.saveSelectedProvider(getActivity(), ((TransportProvider) adapter.get(position)));
        TransportTicketUtils.pendingCount = ((TransportProvider) adapter.get(position)).getId();

        dismissAndNotify();
    }

    private void onSearchClick(View view) {
        // The list stays empty while the search field is open, until a query of at least two
        // characters or closing the search fills it again.
        mTransportElementsListView.setAdapter(null);
    }

    private boolean onSearchClosed() {
        showProviders(mTransportElementsList);
        // Returning false lets SearchView run its default close handling after the full list is
        // shown again.
        return false;
    }

    private boolean onRefreshClick(MenuItem item) {
        reloadProviders();
        return false;
    }

    private void onNavigationClick(View view) {
        dismissAndNotify();
    }
    //endregion

    @Override
    protected void setupActionBar(ActionBar actionbar, Toolbar toolbar, MelsavoSubBar melsavoSubBar) {
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.button_cancel);
        toolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));
        setupBackArrow(toolbar);
    }

    void showProviders(List list) {
        if (list == null) {
            mTransportElementsListView.setAdapter(null);
            return;
        }
        TransportProviderAdapter adapter = new TransportProviderAdapter(getActivity(), list);
        mTransportElementsListView.setAdapter(adapter);
        // The listener captures this exact list, so each new search result gets its own listener
        // that matches positions to that result.
        mTransportElementsListView.setOnItemClickListener((parent, view, position, id) ->
                onProviderClick(list, parent, view, position, id));
    }

    synchronized List filterProviders(String search) {
        List<TransportProvider> matchingProviders = new ArrayList<>();
        for (TransportProvider provider : mTransportElementsList) {
            // Both sides are lowercased, so the match ignores case: "bus" matches a provider named
            // "City Bus".
            if (provider.getName().toLowerCase().contains(search.toLowerCase())) {
                matchingProviders.add(provider);
            }
        }
        return matchingProviders;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The progress indicator shown here is hidden by loadProviders once the stored list is on
        // screen.
        showProgress();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_public_transport_select_providers_list, container, false);

        mTransportElementsListView = (OverScrollListView) rootView.findViewById(R.id.list_view);

        setHasOptionsMenu(true);
        // This needs mTransportElementsListView to be assigned first, because loadProviders calls
        // showProviders right away.
        loadProviders();
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_public_transport, false);

        // Unlike other screens, search and refresh are shown here. Their listeners are attached
        // again each time the menu is prepared.
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_refresh).setVisible(true);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnSearchClickListener((view) -> onSearchClick(view));
        searchView.setOnCloseListener(() -> onSearchClosed());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return true;
            }

            public void search(String query) {
                // Queries shorter than two characters, including an empty one, clear the list. For
                // example, "k" shows nothing, and "kr" shows every provider whose name contains
                // "kr".
                if (query.length() >= 2) {
                    List filteredData = filterProviders(query);
                    showProviders(filteredData);
                } else {
                    showProviders(null);
                }
            }
        });

        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener((item) -> onRefreshClick(item));

    }

    protected void loadProviders() {
        if (getActivity() != null && TransportProviderStorage.loadProvidersList(getActivity()) != null) {
            // The stored list is shown first. With no activity or no stored list, the previous
            // list (initially empty) is shown instead.
            mTransportElementsList = Arrays.asList(TransportProviderStorage.loadProvidersList(getActivity()).getTransportProviders());
        }
        showProviders(mTransportElementsList);
        hideProgress();

        // The cached list is already on screen when this call starts; a successful result, cast to
        // TransportProvidersList, then replaces both the source list and the view.
        TransportProvidersUpdater.loadProviders(getActivity(), new SuccessCompleteCallback() {
            @Override
            public void onSuccess(Object result) {
                mTransportElementsList = Arrays.asList(((TransportProvidersList) result).getTransportProviders());
                showProviders(mTransportElementsList);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
