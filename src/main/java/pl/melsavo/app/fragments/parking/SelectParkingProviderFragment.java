/*
 * Shows the cached parking areas in a list view, lets the user narrow them with a search of at
 * least two characters or reload them from the menu, and records the tapped area as selected
 * before handing control back through dismissAndNotify. The cache is read and drawn at once, then
 * an async update replaces mParkingElementsList and redraws while the fragment still has an
 * activity. mParkingElementsList is the full set shared by the initial load, the refresh callback
 * and the filter. The list view shows that set, a filtered copy or nothing. Each redraw rebinds
 * the item click listener to the exact list it shows, so a tapped index maps into that list.
 */
package pl.melsavo.app.fragments.parking;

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

import app.parking.ParkingAreasLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.identity.SelectedProvidersStore;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingAreasList;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.listview.OverScrollListView;

import app.callback.SuccessCompleteCallback;
import app.callback.ContextCallback;

import app.cache2.ParkingAreasCache;

import adapters2.ParkingAreaAdapter;

public class SelectParkingProviderFragment extends MelsavoBaseFragment {

    private OverScrollListView mParkingElementsListView;
    /**
     * Full set of areas. It starts empty, so showParkingElements gets a non-null list even when
     * the cache holds nothing. After a load it is a fixed-size view from Arrays.asList over the
     * cache's array.
     */
    private List<ParkingAreaListElement> mParkingElementsList = new ArrayList<>();
    int mVisibleItem = 0;

    /**
     * Navigation taps on the action bar dismiss the screen without changing the selection.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subToolbar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.button_cancel);

        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);

        setupBackArrow(toolbar);
    }

    private void onToolbarNavigationClick(View v) {
        dismissAndNotify();
    }

    /**
     * Writes the chosen area to SelectedProvidersStore and ParkingAreasCache and puts its id in
     * ParkingHistoryUtils.selectedIndex, all before dismissing. The index i refers to the list
     * passed in, which is the one the adapter shows, so it stays correct while a filtered list is
     * on screen.
     */
    private void onProviderItemClick(List<ParkingAreaListElement> parkingTariffElements, AdapterView<?> adapterView, View view, int i, long l) {
        SelectedProvidersStore.setParkingAreaSelected(getActivity(), parkingTariffElements.get(i), true);
        ParkingAreasCache.selectParkingArea(getActivity(), parkingTariffElements.get(i));

        ParkingHistoryUtils.selectedIndex = (parkingTariffElements.get(i).getId());

        dismissAndNotify();
    }

    /**
     * Opening the search box empties the list view. Entries reappear once the query reaches two
     * characters.
     */
    private void onSearchOpened(View view) {
        mParkingElementsListView.setAdapter(null);
    }

    /**
     * Restores the full list on close. Returning false leaves the SearchView to run its default
     * close handling.
     */
    private boolean onSearchClosed() {
        showParkingElements(mParkingElementsList);
        return false;
    }

    /**
     * Returns false, so this listener does not mark the click as consumed.
     */
    private boolean onRefreshClicked(MenuItem menuItem) {
        fetchParkingAreas();
        return false;
    }

    /**
     * Clears the list and shows progress, then asks ParkingAreasLoader for fresh providers. Only
     * onUpdated redraws the list. Every other outcome just hides progress and leaves the list view
     * empty.
     */
    private void fetchParkingAreas() {
        showProgress();
        mParkingElementsListView.setAdapter(null);

        ParkingAreasLoader.loadServiceProviders(getActivity(), new ContextCallback() {
            @Override
            public void onSaved(Context context, String id) {

                hideProgress();

            }

            @Override
            public void onError(Context context, Exception e) {
                hideProgress();
            }

            @Override
            public void onRemoved(Context context, String id) {
                hideProgress();
            }

            @Override
            public void onUpdated(Context context, Object pojo, String id) {

                // Skips the redraw once the fragment has lost its activity. ParkingAreasCache is
                // then reread, and the full list is replaced only when the cache is non-null.
                if (getActivity() != null && getParkingElementsList() != null) {
                    if (ParkingAreasCache.loadParkingAreas(getActivity()) != null) {
                        setParkingElementsList(Arrays.asList(ParkingAreasCache.loadParkingAreas(getActivity()).getParkingTariffListElements()));
                        showParkingElements(getParkingElementsList());
                    }
                }
                hideProgress();

            }

            @Override
            public void onListUpdated(Context context, List items, String id) {

                hideProgress();

            }
        });
    }


    List getParkingElementsList() {
        return mParkingElementsList;
    }

    void setParkingElementsList(List parkingElementsList) {
        mParkingElementsList = parkingElementsList;
    }

    /**
     * A null list clears the view. Otherwise a new adapter wraps the given list, and the click
     * listener captures that same list, so clicks resolve against what is displayed rather than
     * against mParkingElementsList.
     */
    void showParkingElements(List<ParkingAreaListElement> parkingTariffElements) {

        if (parkingTariffElements == null) {

            mParkingElementsListView.setAdapter(null);

        } else {

            ParkingAreaAdapter adapter = new ParkingAreaAdapter(getActivity(), parkingTariffElements);

            mParkingElementsListView.setAdapter(adapter);

            mParkingElementsListView.setOnItemClickListener((adapterView, view, i, l) -> {
                onProviderItemClick(parkingTariffElements, adapterView, view, i, l);
            });

        }

    }

    /**
     * Keeps each area whose basename contains the query in any case, scanning the full list in
     * order. Example: query "Ce" keeps an area named "Centrum" because "centrum" contains "ce". An
     * empty query would keep every element.
     */
    synchronized List filterParkingElements(String query) {

        List<ParkingAreaListElement> filtered = new ArrayList<>();

        for(ParkingAreaListElement parkingTariffElement : mParkingElementsList) {
            if (parkingTariffElement.getBasename().toLowerCase().contains(query.toLowerCase())) {
                filtered.add(parkingTariffElement);
            }
        }

        return filtered;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Progress shown here is hidden in loadInitialParkingElements once the cached list is
        // drawn.
        setHasOptionsMenu(true);
        showProgress();

        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_parking_select_providers_list, container, false);

        mParkingElementsListView = (OverScrollListView)root.findViewById(R.id.list_view);

        // Must run after the list view is found, since it sets the adapter on it.
        loadInitialParkingElements();

        return root;
    }

    /**
     * Runs at each menu preparation. It hides the favorite and parking groups, shows search and
     * refresh, and rebinds their listeners.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_refresh).setVisible(true);

        SearchView searchView = (SearchView)menu.findItem( R.id.action_search).getActionView();

        searchView.setOnSearchClickListener(this::onSearchOpened);
        searchView.setOnCloseListener(this::onSearchClosed);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterByQuery(s);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterByQuery(s);

                return true;
            }

            // Queries shorter than two characters show an empty list rather than the full one.
            // Example: "a" clears the view, while "al" shows the areas whose basename contains
            // "al" in any case.
            public void filterByQuery(String query) {

                if (query.length() >= 2) {

                    List<ParkingAreaListElement> filteredTariffListElements = filterParkingElements(query);

                    showParkingElements(filteredTariffListElements);

                } else {

                    showParkingElements(null);

                }
            }
        });

        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(this::onRefreshClicked);

    }

    /**
     * Looks up the toolbar on the activity at each resume. When it is found, its back arrow is
     * rebound to dismiss this screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        if (mToolbar != null) {

            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            mToolbar.setNavigationOnClickListener(this::onResumeNavigationClick);
            setupBackArrow(mToolbar);

        }
    }

    private void onResumeNavigationClick(View view) {
        dismissAndNotify();
    }

    /**
     * Draws the cached areas straight away, or the current list if the cache is empty, and hides
     * progress before the async update starts. On success the update swaps in the new list, but it
     * redraws only if the fragment still has an activity. onComplete takes no action.
     */
    protected void loadInitialParkingElements() {
        ParkingAreasList parkingTariffList = ParkingAreasCache.loadParkingAreas(getActivity());

        if(parkingTariffList != null){
            mParkingElementsList = Arrays.asList(parkingTariffList.getParkingTariffListElements());
        }

        showParkingElements(mParkingElementsList);
        hideProgress();

        ParkingAreasLoader.updateAreasAsync(getActivity(), new SuccessCompleteCallback() {
            @Override
            public void onSuccess(Object pojo) {
                ParkingAreasList data = (ParkingAreasList) pojo;
                setParkingElementsList(Arrays.asList(data.getParkingTariffListElements()));
                if (getActivity() != null) {
                    showParkingElements(getParkingElementsList());
                }
            }

            @Override
            public void onComplete() {

            }

        });

    }

    /**
     * Reports back to the host through its callback. Navigation taps and item selection both end
     * here.
     */
    @Override
    public void dismissAndNotify() {
        getCallback().showMessage("");
    }

}
