/*
 * Lets the user pick a parking provider from their saved list and drill down through tariff
 * groups, subareas and options or pricings to a ticket preview, with a second tab for ticket
 * history. A ViewFlipper works as a page stack: the provider list and history list are added
 * first, and each drill-down step appends a page and flips to its index; stepping back removes
 * pages again. The selected area, tariff, subarea, pricing index, duration, price and end-time
 * calendar are fields shared by the list handlers, time dialogs and preview builders. Provider
 * loading runs as a keyed callback chain that ends by building the first pages.
 */
package pl.melsavo.app.fragments.parking;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.actions.ServerInfoSync;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.support.TimeUtils;

import app.persistence.ServerInfoCache;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldDownloadTicketFragment;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldTicket;
import pl.melsavo.app.fragments.parking.villa_pro.VillaProTicket;
import pl.melsavo.app.model.pojo.licenseplate.LicenscePlates;
import pl.melsavo.app.model.pojo.parking.CurrentZoneAndServiceProvider;
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingAreasList;
import pl.melsavo.app.model.pojo.parking.ParkingOption;
import pl.melsavo.app.model.pojo.parking.ParkingTariff;
import pl.melsavo.app.model.pojo.parking.ParkingTariffServerInfo;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.server.ServerInfo;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.task.ServerInfoUpdateTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.utils.SingleEntryList;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.layouts.SlidingTabLayout;

import app.callback.ContextCallback;
import app.callback.ResultCallback;
import app.callback.TicketsReloadCallback;

import app.cache2.ParkingAreasCache;
import app.cache2.ParkingTariffCache;

import adapters2.ParkingAreaAdapter;
import adapters2.ParkingOptionsAdapter;
import adapters2.ParkingPricingAdapter;
import adapters2.StringSubareaAdapter;
import adapters2.TariffSubareaAdapter;
import adapters2.HistoryAdapter;

import parking.GetParkingTicketPrice;
import parking.FindCurrentZoneAndServiceProvider;

import app.dialogs.AlertDialogs;

import device.identity.SelectedProvidersStore;

import app.parking.ParkingAreasLoader;
import app.parking.ParkingTariffLoader;

import app.licenseplate.request.GetLicensePlatesRequest;

import dialogs.DialogUtils;

import plates.LicensePlatePicker;

import device.DeviceIdentity;

import androidx.core.content.ContextCompat;

import kotlin.Unit;

import sync.DataSyncManager;

public class ParkingMainFragment extends MelsavoBaseFragment implements LocationTracker.LocationListener {


    /**
     * Both location permissions are checked one at a time in requestLocationPermission, but always
     * requested together under request code 500, which onRequestPermissionsResult matches.
     */
    private static final String[] locationPermissions = {

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};


    /**
     * Stores view flipper. Used to cache list views of providers, options etc.
     */
    private ViewFlipper mViewFlipper;

    /**
     * Stores tab layout. Used to receive tabs clicked
     */
    private SlidingTabLayout mTabLayout;


    /**
     * Set when the city menu opens the provider chooser; the next onResume clears it and polls the
     * stored selection in the background instead of running the full load chain.
     */
    private boolean mFragmentWasPaused = false;
    /**
     * Set when a dialog sends the user to plate or provider selection; the next onResume clears it
     * and reruns the whole provider load chain.
     */
    private boolean mFragmentWasPausedByDialog = false;


    /**
     * Caches fetched/selected parking elements from server.
     */
    private ParkingAreasList mParkingElementsList;

    /**
     * Caches user selected parking elements from provider choice view.
     */
    private List<ParkingAreaListElement> mUserSelectedAreaListElements;

    /**
     * Stores selected parking provider.
     */
    private ParkingAreaListElement selectedParkingAreaListElement;

    /**
     * Tariff of the selected provider with its subareas.
     */
    private ParkingTariff selectedParkingTariff;

    /**
     * Caches selected subarea.
     */
    private ParkingTariffSubarea selectedParkingSubArea;

    /**
     * Caches selected group subarea. It is used when there are groups of subareas in selected provider.
     */
    private String selectedParkingGroupSubArea;

    /**
     * Caches user selected tariff option index.
     */
    private int selectedParkingPricingIndex;


    /**
     * Lists view with parking providers on it.
     */
    private ListView mParkingProvidersListView;


    /**
     * True while the history tab is shown. The tab listener, flipToPage, onPrepareOptionsMenu and
     * dismissAndNotify read it, and showHistoryTab or showParkingTab set it before selecting a tab
     * so the listener does not flip a second time.
     */
    private boolean mHistoryShown = false;


    /**
     * Used by timePicker as result.
     */
    private final Calendar mTicketEndTime = new GregorianCalendar();

    /**
     * Contains ticket duration from time picker.
     */
    private int mTicketDurationFromTimePicker = 0;

    /**
     * Contains the ticket price fetched for the selected option.
     */
    private long mMaxPriceFromPicker = 0;


    /**
     * Today's tariff window, taken from the subarea's "HH:MM" start and end strings and the server
     * time when createTimeDialog runs; durations start at mParkingTariffStartTime when now is
     * earlier.
     */
    private Calendar mParkingTariffStartTime;
    private Calendar mParkingTariffEndTime;


    /**
     * Contains all selected parking providers from providers list.
     */
    private final SingleEntryList<View> mSelectedViews = new SingleEntryList<>();

    /**
     * Contains elements selected for deletion.
     */
    private final SingleEntryList<ParkingAreaListElement> mSelectedListElements = new SingleEntryList<>();


    /**
     * Adapter used to notify dataSet changes.
     */
    private TariffSubareaAdapter parkingTariffSubareasAdapter;

    /**
     * Set when the user is sent to choose parking providers.
     */
    private boolean mNoProviderSelected = false;

    /**
     * Written only by buildTariffPage, from the tariff's area element id, when today's subareas
     * have no groups.
     */
    private int tariffId = 0;


    /**
     * Buttons of the "select at least one provider" dialog: confirm opens provider selection,
     * cancel hands an empty message to the host callback.
     */
    private final DialogInterface.OnClickListener okClick = this::onSelectProvidersConfirmed;


    private final DialogInterface.OnClickListener cancelClick = this::onCancelProviders;


    public ParkingMainFragment() {

    }

    /**
     * Each call builds a new layout, so the provider list view reference is reset;
     * addProvidersView then creates a fresh one. Progress shown here stays up until
     * showParkingListPage or an error handler hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        showProgress();
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_parking_ticket_choice, container, false);

        setHasOptionsMenu(true);

        // Clears selection state from an earlier view; views held from an old layout would no
        // longer be on screen.
        mSelectedListElements.clear();
        mSelectedViews.clear();
        // addProvidersView returns -1 while this field is non-null, so without the reset no
        // provider page would be added for the new layout.
        mParkingProvidersListView = null;

        mTabLayout = rootView.findViewById(R.id.tab_layout);
        // First colour is for unselected tab text, second for the selected tab.
        mTabLayout.setTabTextColors(Color.parseColor("#ADABAE"), Color.parseColor("#FFFFFF"));
        mTabLayout.addTitledTabs(R.string.parking_title, R.string.historry_title);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Not used.
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tab 1 is history. Because the show methods set mHistoryShown before calling
                // select(), a tab chosen in code finds the flag already matching and does nothing
                // here.
                if (mTabLayout.getSelectedTabPosition() == 1) {
                    if (!mHistoryShown) {
                        showHistoryTab();
                    }
                } else {
                    if (mHistoryShown) {
                        showParkingTab();
                    }
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Not used.
            }
        });

        mViewFlipper = rootView.findViewById(R.id.npt_viewFlipper);


        // A tap on the empty container area drops any long-press selection of providers and
        // restores the normal menu.
        rootView.findViewById(R.id.main_container_view).setLongClickable(false);
        rootView.findViewById(R.id.main_container_view).setOnClickListener(this::onContainerClick);


        // Starts the load chain; onProvidersFetched adds the provider and history pages once a
        // license plate is known.
        loadProvidersAndContinue(this::onProvidersFetched);


        return rootView;
    }

    @Override
    public void onDestroy() {

        // Drops all pages so the list views and their adapters are released with the fragment.
        if (mViewFlipper != null) {
            mViewFlipper.removeAllViews();
        }

        // Swaps the static hook installed in onResume for a lambda that does nothing, so
        // ParkingHistoryUtils no longer calls into this fragment's toolbar setup.
        ParkingHistoryUtils.fallbackProvider = () -> { };


        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept in a field because the menu groups are toggled from many handlers, not only from
        // the menu callbacks.
        mMenu = menu;

        if (mViewFlipper != null) {
            updateToolbarForPage(mViewFlipper.getDisplayedChild());
        }
    }

    /**
     * Sets toolbar text and the parking menu group for a page index. Index 0 is the provider list
     * and 1 the history list (left unchanged here). Index 2 is the first tariff page; with groups,
     * 3 is a group's subarea list and 4 a subarea's option page, while without groups 3 is the
     * subarea page. The method needs mToolbar and mMenu set, and a selected area for indices 2 and
     * up.
     */
    private void updateToolbarForPage(final int position) {
        switch (position) {
            case 0:
                // ProviderList view
                mToolbar.setTitle(getString(R.string.go_back));
                mToolbar.setSubtitle("");

                mMenu.setGroupVisible(R.id.group_parking, true);
                break;
            // Returning to the first tariff page forgets the chosen group, so a later page 3 shows
            // the subarea name unless a group is picked again.
            case 2:

                mToolbar.setTitle(selectedParkingAreaListElement.getBasename());
                mToolbar.setSubtitle("");

                mMenu.setGroupVisible(R.id.group_parking, false);
                selectedParkingGroupSubArea = null;

                break;
            case 3:

                mToolbar.setTitle(selectedParkingAreaListElement.getBasename());
                if (selectedParkingGroupSubArea != null) {
                    mToolbar.setSubtitle(selectedParkingGroupSubArea);
                } else {
                    mToolbar.setSubtitle(selectedParkingSubArea.getName());
                }

                mMenu.setGroupVisible(R.id.group_parking, false);
                break;
            // Page 4 exists only on the group path, so without a chosen group the toolbar is left
            // as it is.
            case 4:

                if (selectedParkingGroupSubArea != null) {
                    mToolbar.setTitle(selectedParkingAreaListElement.getBasename());
                    mToolbar.setSubtitle(selectedParkingSubArea.getName());

                    mMenu.setGroupVisible(R.id.group_parking, false);
                }
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mMenu = menu;
        // The favorite group is always hidden on this screen; the parking group is shown unless
        // history is on screen.
        mMenu.setGroupVisible(R.id.group_favorite, false);
        if (!mHistoryShown) {
            mMenu.setGroupVisible(R.id.group_parking, true);
        }
        // Listeners are attached again on each prepare, because the menu passed in may be a
        // different instance than before.
        mMenu.findItem(R.id.action_city).setOnMenuItemClickListener(this::onCityMenuClick);
        mMenu.findItem(R.id.action_bryka).setOnMenuItemClickListener(this::onBrykaMenuClick);

        // The delete handler gets the menu from this call so it can switch the groups on that same
        // menu.
        mMenu.findItem(R.id.action_delete_element).setOnMenuItemClickListener(item -> onDeleteMenuClick(menu, item));

        // Only drilled-down pages (index 2 and up) need their title and subtitle restored after
        // the menu is rebuilt.
        if (mViewFlipper.getDisplayedChild() > 1) {
            updateToolbarForPage(mViewFlipper.getDisplayedChild());
        }
    }


    /**
     * Switches the menu back to the parking group and starts deletion; returning false leaves the
     * click unconsumed, so normal menu handling still runs.
     */
    private boolean onDeleteMenuClick(Menu menu, MenuItem item) {
        menu.setGroupVisible(R.id.group_parking, true);
        menu.setGroupVisible(R.id.group_delete, false);

        deleteSelectedAsync();


        return false;
    }

    /**
     * Deletion touches the stores off the UI thread; removeSelectedElements posts reloadProviders
     * back to the UI thread, which hides the progress shown here.
     */
    private void deleteSelectedAsync() {
        showProgress();
        mMenu.setGroupVisible(R.id.group_delete, false);
        new Thread(this::removeSelectedElements).start();
    }

    /**
     * Hides the sub bar and makes the toolbar's back arrow call dismissAndNotify, which steps back
     * one page instead of leaving at once.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar bar, MelsavoSubBar info) {
        if (info != null) {
            info.setVisibility(View.GONE);
        }

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (bar != null) {
            bar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            mToolbar = bar;
            mToolbar.setNavigationOnClickListener(this::onNavigationClick);
            setupBackArrow(mToolbar);


        }

    }

    private void onNavigationClick(View view) {
        dismissAndNotify();
    }

    /**
     * Installs the history hook, refreshes the toolbar for the current page, handles the two
     * return flags, then resumes the top back-stack fragment by hand when its lowercased class
     * name contains "summary" or "activeparkingticket"; for example a class named
     * ParkingTicketSummaryFragment becomes "parkingticketsummaryfragment" and matches.
     */
    @Override
    public void onResume() {
        super.onResume();


        // ParkingHistoryUtils calls this hook to hand toolbar navigation back to this fragment;
        // onDestroy replaces it.
        ParkingHistoryUtils.fallbackProvider = this::setupToolbarNavigation;

        if (getActivity() == null) {
            return;
        }

        // Both the flipper and the menu must exist, since updateToolbarForPage writes to mMenu.
        if (mViewFlipper != null && mMenu != null) {
            updateToolbarForPage(mViewFlipper.getDisplayedChild());
        }

        // Back from the provider chooser: the stored selection may still be updating, so it is
        // polled for up to four seconds.
        if (mFragmentWasPaused) {
            mFragmentWasPaused = false;
            waitForProvidersAsync();
        }

        // Back from a dialog-started selection: the full chain runs again; onProvidersResumed adds
        // pages only if mParkingProvidersListView is null, as after a fresh onCreateView.
        if (mFragmentWasPausedByDialog) {
            mFragmentWasPausedByDialog = false;
            loadProvidersAndContinue(this::onProvidersResumed);
        }


        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        int fragCount = fragmentManager.getBackStackEntryCount();
        // The newest back-stack entry's name is used as a fragment tag to find the fragment on
        // top.
        String tag = fragmentManager.getBackStackEntryAt(fragCount - 1).getName();
        final Fragment fragment = getActivity()
                .getSupportFragmentManager()
                .findFragmentByTag(tag);

        if (fragment == null) {
            return;
        }

        String simpleName = fragment.getClass().getSimpleName().toLowerCase();

        if (simpleName.contains("summary") || simpleName.contains("activeparkingticket")) {
            fragment.onResume();
        }

    }



    /**
     * Builds one ContextCallback that moves itself through several steps, routed by key and by the
     * type of object delivered. It asks ParkingAreasLoader for all areas, caches any
     * ParkingAreasList it receives, handles the user's selected providers list, then asks
     * LicensePlatePicker for the selected plate. A non-empty plate rebuilds
     * mUserSelectedAreaListElements and runs reloadCallback on the UI thread. Errors, a removed
     * area list and a missing plate each end the chain with progress hidden.
     */
    private void loadProvidersAndContinue(TicketsReloadCallback reloadCallback) {

        final ContextCallback onFetchProvidersListener = new ContextCallback() {
            @Override
            public void onSaved(Context context, String key) {
                // onSaved doubles as the "next step" call: the same listener is passed on, so all
                // results return here.
                if (key.equals("FETCH_ALL_PROVIDERS_LIST")) {

                    ParkingAreasLoader.storeAreasCallback(getActivity(), this);
                } else if (key.equals("FETCH_LICENSE_PLATE")) {
                    LicensePlatePicker.fetchSelectedPlate(getActivity(), this);
                }
            }

            @Override
            public void onUpdated(Context context, Object object, String key) {
                if (object instanceof ParkingAreasList) {

                    // Callbacks can arrive after the fragment is detached; nothing is cached or
                    // passed on then.
                    if (getActivity() == null) {
                        return;
                    }

                    // The full area list is kept so later selection lookups in onResume, polling
                    // and deletion can resolve ids against it.
                    mParkingElementsList = (ParkingAreasList) object;
                    ParkingAreasLoader.notifyAreas(getActivity(), mParkingElementsList, this);
                } else if (object instanceof String) {
                    if (key.equals("FETCH_LICENSE_PLATE")) {

                        String first = (String) object;

                        // An empty plate string ends the chain here without calling
                        // reloadCallback.
                        if (first.length() > 0) {
                            // The selected providers are read again from the store against the
                            // full list, replacing any list delivered in an earlier step.
                            mUserSelectedAreaListElements = SelectedProvidersStore.getSelectedParkingAreas(getActivity(), mParkingElementsList);
                            if (getActivity() != null) {
                                // reloadCallback builds views, so it must run on the UI thread
                                // even though this callback may not.
                                getActivity().runOnUiThread(() -> reloadCallback.onReloaded());
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(Context context, final Exception ex) {
                // The error dialog and hiding progress touch views, so both are posted to the UI
                // thread.
                getActivity().runOnUiThread(() -> showError(ex));

            }

            private void showError(final Exception ex) {
                hideProgress();
                DialogUtils.showErrorMessage(getActivity(), ex.getMessage());
            }

            @Override
            public void onRemoved(Context context, String key) {

                if (getActivity() != null) {
                    // A removal keyed with the area list's simple class name, "ParkingAreasList",
                    // sends the same listener to ParkingAreasLoader.updateServiceProviders to
                    // fetch providers again.
                    if (key.equals(ParkingAreasList.class.getSimpleName())) {
                        getActivity().runOnUiThread(() -> refreshServiceProviders(this));
                    } else if (key.equals("NO_SELECTED_LICENSE_PLATE")) {
                        getActivity().runOnUiThread(this::showNoLicensePlates);

                    }
                }

            }

            private void refreshServiceProviders(ContextCallback onFetchProvidersListener) {
                hideProgress();
                ParkingAreasLoader.updateServiceProviders(getActivity(), onFetchProvidersListener);
            }

            private void showNoLicensePlates() {
                hideProgress();
                AlertDialogs.showMessageResDialog(getActivity(), R.string.lpd_no_active_license_plates, this::openLicensePlates);
            }

            private void openLicensePlates(DialogInterface dialogInterface, int i) {
                mFragmentWasPausedByDialog = true;
                getCallback().onFragmentOpened(new SelectLicensePlatesFragment());
            }

            @Override
            public void onListUpdated(Context context, List list, String key) {

                // Providers read from the store are checked for emptiness; an empty list stops the
                // chain with the "set at least one provider" dialog.
                if (list instanceof List && key.equals("USER_SELECTED_PROVIDERS_FETCHED")) {

                    mUserSelectedAreaListElements = list;

                    if (mUserSelectedAreaListElements.size() == 0) {

                        getActivity().runOnUiThread(this::showNoProviderDialog);
                    } else {
                        onSaved(context, "FETCH_LICENSE_PLATE");
                    }
                } else if (list instanceof List && key.equals("PROVIDERS_JUST_SELECTED")) {
                    mUserSelectedAreaListElements = list;
                    onSaved(context, "FETCH_LICENSE_PLATE");
                }

            }

            private void showNoProviderDialog() {
                hideProgress();
                AlertDialogs.showCancelableMessageDialog(getActivity(), R.string.npt_set_atleast_one_provider, false, okClick, cancelClick);
            }
        };

        // The chain is started only while attached, since every step passes getActivity() on.
        if (getActivity() != null) {
            onFetchProvidersListener.onSaved(getActivity(), "FETCH_ALL_PROVIDERS_LIST");
        }


    }

    /**
     * Kept separate from onProvidersResumed so each load path has its own continuation, though
     * both now show the list page.
     */
    private void onProvidersFetched() {
        showParkingListPage();
    }

    private void onProvidersResumed() {
        showParkingListPage();
    }

    /**
     * Adds the provider list page and then the history page, so history sits at the next index,
     * and flips to the provider page. A -1 from addProvidersView means the page already exists or
     * the fragment is detached; the method then returns early and leaves progress as it is.
     */
    protected void showParkingListPage() {

        int parkingListPosition = addProvidersView(mUserSelectedAreaListElements);
        if (parkingListPosition == -1) {

            return;
        }
        ListView historyInfoListView = createHistoryView();
        mViewFlipper.addView(historyInfoListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // With no list view to re-enable, the animation listener does nothing; it only replaces
        // any listener left from an earlier flip.
        flipToPage(parkingListPosition, new EnableViewOnAnimationEnd(null));

        hideProgress();
    }

    /**
     * Rows other than the one whose position equals the option count fetch a price for that
     * option. With three options, positions 0 to 2 fetch a price and position 3 opens the custom
     * time dialog, unless isWithNoOwnTime is true, in which case position 3 also fetches. The
     * stored pricing index is position - 1, so position 0 stores -1.
     */
    private void onOptionClicked(ParkingTariffSubarea parkingTariffSubarea, AdapterView<?> parent, View view, int position, long id) {
        if ((parkingTariffSubarea.isWithNoOwnTime() != null && parkingTariffSubarea.isWithNoOwnTime()) || position != parkingTariffSubarea.getParkingOptions().length) {
            selectedParkingPricingIndex = position - 1;
            ParkingOption selectedOption = (ParkingOption) parent.getItemAtPosition(position);

            // The price request carries the option's duration, the tariff id, the subarea id and
            // the plate saved on the device.
            GetParkingTicketPrice request = new GetParkingTicketPrice(selectedOption.getDuration(), selectedParkingTariff.getId(), selectedParkingSubArea.getId(), DeviceIdentity.getSelectedPlate(getActivity()));

            fetchTicketPrice(request);
        } else {

            createTicketDialog().show();
        }

    }

    /**
     * Runs the price request with retries. On success the price and duration are copied into the
     * shared fields before the preview is built, because showTicketPreviewForDates reads them from
     * there. onEmpty and onFailure leave the current page as it is.
     */
    private void fetchTicketPrice(GetParkingTicketPrice request) {
        RetryingRequestTask requestTask = new RetryingRequestTask(getActivity(), request);
        requestTask.setMessageRes(R.string.msg_fetching_ticket_price);

        requestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                ParkingTicket ticket = (ParkingTicket) result;

                mMaxPriceFromPicker = ticket.getPrice();
                mTicketDurationFromTimePicker = ticket.getDuration();

                // The preview uses the validity window returned by the server rather than one
                // computed from device time.
                showTicketPreviewForDates(ticket.getValidationDate().getTime(), ticket.getExpirationDate().getTime());

            }

            @Override
            public void onEmpty() {
                // Not used

            }

            @Override
            public void onFailure(Exception exception) {
                // Not used
            }
        });
        requestTask.execute();
    }

    /**
     * Builds a FavoriteParkingTicket from the current selection, without explicit dates, and opens
     * the preview fragment with it under "FAVORITE_TICKET". The duration and price fields must be
     * set beforehand.
     */
    private void showTicketPreview() {

        FavoriteParkingTicket ticket = new FavoriteParkingTicket(selectedParkingAreaListElement, selectedParkingSubArea, selectedParkingPricingIndex, mTicketDurationFromTimePicker, mMaxPriceFromPicker);

        NewParkingTicketPreviewFragment fragment = new NewParkingTicketPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("FAVORITE_TICKET", ticket);

        fragment.setArguments(args);
        getCallback().onFragmentOpened(fragment);
    }

    /**
     * Same as showTicketPreview, but passes an explicit validity window, either from the server
     * price response or from the custom time dialog.
     */
    private void showTicketPreviewForDates(Date vfrom, Date vto) {

        FavoriteParkingTicket ticket = new FavoriteParkingTicket(selectedParkingAreaListElement, selectedParkingSubArea, selectedParkingPricingIndex, mTicketDurationFromTimePicker, mMaxPriceFromPicker, vfrom, vto);

        NewParkingTicketPreviewFragment fragment = new NewParkingTicketPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("FAVORITE_TICKET", ticket);

        fragment.setArguments(args);
        getCallback().onFragmentOpened(fragment);
    }

    /**
     * For subareas that carry a ParkSys or VillaPro id, a download fragment is opened instead of
     * adding a flipper page. The returned index is childCount - 2, computed without adding a page;
     * with four children it returns 2.
     */
    private int addFavoriteDownloadPage() {
        FavoriteParkingTicket ticket = new FavoriteParkingTicket(selectedParkingAreaListElement, selectedParkingSubArea, selectedParkingPricingIndex, mTicketDurationFromTimePicker, mMaxPriceFromPicker);

        ParkfieldDownloadTicketFragment ticketFragment = new ParkfieldDownloadTicketFragment();
        Bundle args = new Bundle();
        args.putSerializable("FAVORITE_TICKET", ticket);
        ticketFragment.setArguments(args);


        getCallback().onFragmentOpened(ticketFragment);
        return mViewFlipper.getChildCount() - 2;
    }

    /**
     * Runs on the UI thread after deletion: rebinds the provider list to the refreshed selection
     * and hides the progress shown by deleteSelectedAsync.
     */
    private void reloadProviders() {
        showProviders(mUserSelectedAreaListElements, mParkingProvidersListView);
        hideProgress();
    }

    private void onContainerClick(View view) {
        clearSelection();
    }

    /**
     * Resets every highlighted row to white and empties both selection lists under the shared
     * lock. The menu is switched back only when the delete item is visible, that is, while a
     * selection was active.
     */
    private void clearSelection() {

        synchronized (mSelectedListElements) {
            for (View v : mSelectedViews) {
                v.setBackgroundColor(Color.WHITE);
            }

            mSelectedViews.clear();
            mSelectedListElements.clear();
        }


        if (mMenu.findItem(R.id.action_delete_element).isVisible()) {
            mMenu.setGroupVisible(R.id.group_parking, true);
            mMenu.setGroupVisible(R.id.group_delete, false);
        }
    }

    /**
     * The flag makes onResume poll for the updated provider selection; returning false leaves the
     * menu click unconsumed.
     */
    private boolean onCityMenuClick(MenuItem item) {
        getCallback().onFragmentOpened(new SelectParkingProviderFragment());
        mFragmentWasPaused = true;

        return false;
    }

    /**
     * Opens license plate selection; no return flag is set, so onResume does not reload providers
     * for this path.
     */
    private boolean onBrykaMenuClick(MenuItem item) {
        getCallback().onFragmentOpened(new SelectLicensePlatesFragment());
        return false;
    }


    /**
     * Clears mHistoryShown before selecting tab 0, so the tab listener sees no history and does
     * not call back in; setDisplayedPage(0) then drops every page past the first two.
     */
    private void showParkingTab() {
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_parking, true);

        mHistoryShown = false;
        TabLayout.Tab parkingTab = mTabLayout.getTabAt(0);

        if (parkingTab != null) {
            parkingTab.select();
        }

        setDisplayedPage(0);
    }

    /**
     * Hides all three menu groups, since none applies to history, and flips to page 1; flipToPage
     * shows an info message when the history list has no adapter.
     */
    private void showHistoryTab() {
        mMenu.setGroupVisible(R.id.group_delete, false);
        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_parking, false);


        mHistoryShown = true;
        TabLayout.Tab historyTab = mTabLayout.getTabAt(1);

        if (historyTab != null) {
            historyTab.select();
        }

        flipToPage(1, new EnableViewOnAnimationEnd(null));

    }

    /**
     * Generic history tickets open the summary fragment, with the ticket passed under
     * "SUMMARY_TICKET_FROM_HISTORY".
     */
    private void showTicketPreviewFromTicket(ParkingTicket ticket) {
        ParkingTicketSummaryFragment f = new ParkingTicketSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
        f.setArguments(args);
        getCallback().onFragmentOpened(f);
    }


    /**
     * Polling sleeps, so it runs on its own thread; the result is posted back to the UI thread.
     */
    public void waitForProvidersAsync() {
        new Thread(this::waitForProviders).start();
    }

    /**
     * Every 100 ms, up to 40 rounds, re-reads the selected providers and stops once one has the id
     * stored in ParkingHistoryUtils.selectedIndex. A selectedIndex of 0 stops at the first round
     * with any provider, and an empty list keeps polling. An interrupted sleep is printed and the
     * loop goes on. The list, found or not, is then shown.
     */
    private void waitForProviders() {
        boolean waitForResponse = false;
        long tries = 0;
        // Polls the selected providers for up to four seconds until the expected one shows up.
        while (!waitForResponse && 1000 * 4 > tries) {
            // tries counts elapsed milliseconds, so the bound of 4000 allows 40 sleeps of 100 ms.
            tries += 100;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A detached fragment ends polling at once, since the store lookup and the UI post
            // both need the activity.
            if (getActivity() == null) {
                return;
            }

            mUserSelectedAreaListElements = SelectedProvidersStore.getSelectedParkingAreas(getActivity(), mParkingElementsList);

            for (ParkingAreaListElement pe : mUserSelectedAreaListElements) {
                if (pe.getId() == ParkingHistoryUtils.selectedIndex || ParkingHistoryUtils.selectedIndex == 0) {
                    waitForResponse = true;

                    break;
                }
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showProviders(mUserSelectedAreaListElements, mParkingProvidersListView));
        }
    }


    /**
     * Turns off swiping in the host before rebinding the list with a new adapter.
     */
    private void showProviders(List<ParkingAreaListElement> userSelectedAreaListElements, ListView parkingProvidersListView) {
        getCallback().onSwipeChanged(false);
        bindProviderList(userSelectedAreaListElements, parkingProvidersListView);
    }

    /**
     * Moves forward to a page. The tab bar is hidden for any index above 0 unless history is
     * shown; showHistoryTab sets the flag first, so flipping to history keeps the tabs.
     * Constants.showHints picks the sliding or "_zero" animations. Both animations get the same
     * listener, and it stays attached until the next flip replaces it.
     */
    private void flipToPage(int index, Animation.AnimationListener listener) {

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


        // A history list without an adapter means bindHistoryAdapter found no tickets, so an info
        // message is shown as the page appears.
        if (index == 1) {
            ListView listView = (ListView) mViewFlipper.getChildAt(1);

            if (listView != null && listView.getAdapter() == null) {

                DialogUtils.showInfo(getActivity(), R.string.msg_no_history_tickets);

            }

        }

        mViewFlipper.getOutAnimation().setAnimationListener(listener);
        mViewFlipper.getInAnimation().setAnimationListener(listener);


        mViewFlipper.setDisplayedChild(index);
    }

    /**
     * Moves back to a page. Index 1 is mapped to 0, so a back step never lands on history. Going
     * to 0 removes every page past index 1; any other index removes only the page just after it,
     * which is the one being left when stepping back one page at a time. Toolbar text follows the
     * same page scheme as updateToolbarForPage, and the animations slide the other way.
     */
    private void setDisplayedPage(int index) {

        if (index == 1) {
            index = 0;
        }

        if (index == 0) {
            mTabLayout.setVisibility(View.VISIBLE);

            // clear all pages but first two ones
            int childCount = mViewFlipper.getChildCount();

            // Removal counts down from the last child; with five children it removes indices 4, 3
            // and 2, leaving the provider and history pages.
            if (childCount > 2) {
                for (int i = childCount; i > 2; i--) {
                    mViewFlipper.removeViewAt(i - 1);
                }
            }
        } else {
            mViewFlipper.removeViewAt(index + 1);
        }

        switch (index) {
            case 0:
                // ProviderList view
                mToolbar.setTitle(getString(R.string.go_back));
                mToolbar.setSubtitle("");

                mMenu.setGroupVisible(R.id.group_parking, true);
                break;
            case 2:
                mToolbar.setTitle(selectedParkingAreaListElement.getBasename());
                mToolbar.setSubtitle("");

                mMenu.setGroupVisible(R.id.group_parking, false);
                selectedParkingGroupSubArea = null;

                break;
            case 3:
                mToolbar.setTitle(selectedParkingAreaListElement.getBasename());
                if (selectedParkingGroupSubArea != null) {
                    mToolbar.setSubtitle(selectedParkingGroupSubArea);
                } else {
                    mToolbar.setSubtitle(selectedParkingSubArea.getName());
                }

                mMenu.setGroupVisible(R.id.group_parking, false);
                break;
            case 4:

                if (selectedParkingGroupSubArea != null) {
                    mToolbar.setTitle(selectedParkingAreaListElement.getBasename());
                    mToolbar.setSubtitle(selectedParkingSubArea.getName());

                    mMenu.setGroupVisible(R.id.group_parking, false);
                }

                break;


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
     * Creates the provider list page and returns its flipper index, or -1 when it already exists
     * or the fragment is detached; the null check on the field is what keeps the page from being
     * added twice.
     */
    private int addProvidersView(List<ParkingAreaListElement> areas) {

        if (mParkingProvidersListView != null || getActivity() == null) {

            return -1;
        }

        mParkingProvidersListView = new ListView(getActivity());
        mParkingProvidersListView.setTag("PARKING_PROVIDERS_LIST_VIEW");
        mParkingProvidersListView.setVerticalScrollBarEnabled(true);
        mParkingProvidersListView.setEnabled(true);

        setupProvidersList(areas, mParkingProvidersListView);
        mViewFlipper.addView(mParkingProvidersListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mViewFlipper.getChildCount() - 1;
    }


    /**
     * Loads the combined history at once with requireActivity(), which throws if detached, then
     * binds the adapter through a UI-thread post.
     */
    private ListView createHistoryView() {
        final ListView view = new ListView(getActivity());
        view.setTag("PARKING_HISTORY_LIST_VIEW");
        view.setVerticalScrollBarEnabled(true);
        view.setEnabled(true);

        List combinedHistory = ParkingHistoryUtils.loadCombinedHistory(requireActivity());

        fetchHistoryList(view, combinedHistory);


        return view;
    }


    /**
     * Marks the subarea named by the location lookup in the subarea list. It uses the adapter set
     * by addSubareaListPage, which starts the location request that leads here.
     */
    private void onLocationInfoOk(String selectedSubarea, DialogInterface dialog, int which) {
        parkingTariffSubareasAdapter.setSelectedName(selectedSubarea);
        parkingTariffSubareasAdapter.notifyDataSetChanged();
    }


    /**
     * Subareas with a ParkSys or VillaPro id open the download fragment instead of a page. Other
     * subareas get an option or pricing page, and the subarea list is set enabled again when the
     * flip animation ends.
     */
    private void onSubareaClicked(ListView subareaListView, AdapterView<?> parent, View view, int position, long id) {

        selectedParkingSubArea = parkingTariffSubareasAdapter.getItem(position);

        if (selectedParkingSubArea.getParkSysId() != null || selectedParkingSubArea.getVillaProId() != null) {
            addFavoriteDownloadPage();
        } else {
            flipToPage(addSubareaPage(parkingTariffSubareasAdapter.getItem(position)), new EnableViewOnAnimationEnd(subareaListView));
        }
    }

    /**
     * Keeps the subareas whose group name equals the tapped group; subareas with no group are left
     * out. The group name goes to the toolbar subtitle, and the filtered list becomes a new
     * subarea list page.
     */
    private void onGroupSelected(List<ParkingTariffSubarea> subareas, ParkingAreaListElement element, AdapterView<?> parent, View view, int position, long id) {

        selectedParkingGroupSubArea = (String) parent.getItemAtPosition(position);

        List<ParkingTariffSubarea> groupSubareas = new ArrayList<>();

        for (ParkingTariffSubarea subarea : subareas) {
            if (subarea.getGroupName() != null && selectedParkingGroupSubArea.equals(subarea.getGroupName())) {
                groupSubareas.add(subarea);
            }
        }

        mToolbar.setSubtitle(selectedParkingGroupSubArea);


        flipToPage(addSubareaListPage(element, groupSubareas), new EnableViewOnAnimationEnd(null));
    }

    /**
     * A null list leaves the page without an adapter. mNoProviderSelected is a one-shot flag set
     * when the user was sent to choose providers; it turns off swiping once and is then cleared.
     */
    private void setupProvidersList(List<ParkingAreaListElement> areas, ListView listView) {
        if (areas == null) {
            listView.setAdapter(null);
            return;
        }

        if (mNoProviderSelected) {

            getCallback().onSwipeChanged(false);
            mNoProviderSelected = false;
        }

        bindProviderList(areas, listView);


    }

    /**
     * Toggles the long-pressed row in and out of the deletion selection, grey when selected and
     * white when not, then shows the delete menu group while anything is selected. Returning true
     * consumes the long click, so no item click follows.
     */
    private boolean onFavoriteItemLongClick(final ListView listView, final ParkingAreaAdapter providersAdapter, AdapterView<?> parent, View view, int position, long id) {
        // For a row outside the visible range, getChildViewAt returns a new view from the adapter
        // rather than the one on screen.
        final View touchedView = getChildViewAt(position, listView);


        synchronized (mSelectedListElements) {
            if (mSelectedViews.contains(touchedView)) {
                touchedView.setBackgroundColor(Color.WHITE);
                mSelectedViews.remove(touchedView);
                mSelectedListElements.remove(providersAdapter.getItem(position));
            } else {
                touchedView.setBackgroundColor(Color.GRAY);
                mSelectedViews.add(touchedView);
                mSelectedListElements.add(providersAdapter.getItem(position));
            }
        }

        if (mSelectedViews.isEmpty()) {
            mMenu.setGroupVisible(R.id.group_parking, true);
            mMenu.setGroupVisible(R.id.group_delete, false);
        } else {

            mMenu.setGroupVisible(R.id.group_parking, false);
            mMenu.setGroupVisible(R.id.group_delete, true);
        }

        return true;
    }

    /**
     * Drops any deletion selection, stores the tapped area as selected in ParkingAreasCache and
     * looks up its cached tariff. Without one, plates and tariff are fetched and the page is built
     * later through fetchSelectedTariffInfo and loadTicketForSelection; with one, the tariff page
     * is built and shown now.
     */
    private void onFavoriteItemClick(ParkingAreaAdapter providersAdapter, AdapterView<?> parent, View view, int position, long id) {

        clearSelection();

        mMenu.setGroupVisible(R.id.group_delete, false);

        ParkingAreasCache.selectParkingArea(getActivity(), providersAdapter.getItem(position));

        selectedParkingAreaListElement = providersAdapter.getItem(position);

        mToolbar.setTitle(selectedParkingAreaListElement.getBasename());

        selectedParkingTariff = getTariffForArea(selectedParkingAreaListElement.getId());

        if (selectedParkingTariff == null) {
            loadLicensePlates();
            fetchSelectedTariffInfo();
            return;
        }

        int nextPage = fetchTariffPage(selectedParkingAreaListElement, selectedParkingTariff);
        flipToPage(nextPage, new EnableViewOnAnimationEnd(null));
    }

    /**
     * Fetches the user's plates with retries and saves them on the device; a FatalException while
     * saving is only printed, and an empty or failed response leaves things unchanged.
     */
    private void loadLicensePlates() {
        GetLicensePlatesRequest request = new GetLicensePlatesRequest();
        RetryingRequestTask requestTask = new RetryingRequestTask(getActivity(), request);
        requestTask.setMessageRes(R.string.lpd_fetching_license_plates);

        requestTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    DeviceIdentity.saveLicensePlates(getActivity(), (LicenscePlates) result);
                } catch (FatalException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEmpty() {
                // Not used
            }

            @Override
            public void onFailure(Exception exception) {
                // Not used
            }
        });
        requestTask.execute();
    }

    /**
     * Dispatches by the runtime type of the tapped history item: VillaPro and Parkfield tickets go
     * to their ParkingHistoryUtils viewers, and generic parking tickets to the summary fragment.
     * Items of any other type are ignored.
     */
    private void onHistoryItemClick(final AdapterView<?> list, View view, int position, long id) {
        Object item = list.getItemAtPosition(position);

        if (item instanceof VillaProTicket) {

            VillaProTicket ticket = (VillaProTicket) item;
            ParkingHistoryUtils.showVillaProTicket(getCallback(), ticket, true);
        } else if (item instanceof ParkfieldTicket) {
            ParkfieldTicket ticket = (ParkfieldTicket) item;
            ParkingHistoryUtils.showParkfieldTicket(getCallback(), ticket, true);
        } else if (item instanceof ParkingTicket) {

            ParkingTicket ticket = (ParkingTicket) item;
            showTicketPreviewFromTicket(ticket);
        }
    }

    private void onToolbarNavClick(View view) {
        dismissAndNotify();
    }

    /**
     * Returns Unit so it fits the Kotlin function type of ParkingHistoryUtils.fallbackProvider; it
     * sets the toolbar back arrow again to step back within this fragment.
     */
    private Unit setupToolbarNavigation() {
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(this::onToolbarNavClick);
            setupBackArrow(mToolbar);

        }

        return null;
    }

    /**
     * Handles the result of the location request sent with code 500.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == 500) {
            // If the request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // If the first permission was granted, the check runs again; once every location
                // permission is granted it goes on to start location updates.
                requestLocationPermission();
            }
        }
    }

    /**
     * Result 0 steps back one page; result 1 opens history, but only while the provider list page
     * is shown.
     */
    @Override
    public void onDialogResult(int result) {

        int selectedPage = mViewFlipper.getDisplayedChild();
        if (result == 0) {
            dismissAndNotify();
        } else if (result == 1 && selectedPage == 0) {
            showHistoryTab();
        }
    }

    /**
     * Sends the coordinates as decimal strings to find the current zone. A result of type
     * CurrentZoneAndServiceProvider, or a subclass, shows the location dialog for its subarea;
     * failures show nothing.
     */
    @Override
    public void onLocationReceived(Location location) {

        FindCurrentZoneAndServiceProvider request = new FindCurrentZoneAndServiceProvider(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

        DataSyncManager.runRequest(Object.class, getContext(), request, R.string.faud_updatign_data, true, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                if (CurrentZoneAndServiceProvider.class.isAssignableFrom(result.getClass())) {

                    CurrentZoneAndServiceProvider CurrentZoneAndServiceProvider = (CurrentZoneAndServiceProvider) result;

                    showLocationInfoDialog(CurrentZoneAndServiceProvider.getSubarea());

                }
            }

            @Override
            public void onFailure(Exception exception) {
                // silent fail
            }
        });
    }

    /**
     * Asks ParkingTariffLoader to update the selected area's tariff; only the update callback is
     * used, and it goes on to sync server info and build the tariff page.
     */
    private void fetchSelectedTariffInfo() {
        ParkingTariffLoader
                .updateTariffWithCallback(
                        getActivity(), selectedParkingAreaListElement,
                        new ContextCallback() {
                            @Override
                            public void onUpdated(Context context, Object result, String tag) {
                                loadTicketForSelection();
                            }

                            @Override
                            public void onSaved(Context context, String tag) {
                                //Not used.
                            }

                            @Override
                            public void onRemoved(Context context, String tag) {
                                //Not used.
                            }

                            @Override
                            public void onListUpdated(Context context, List list, String tag) {
                                //Not used.
                            }

                            @Override
                            public void onError(Context context, Exception exception) {
                                //Not used.
                            }
                        }
                );


    }

    /**
     * Hides the favorite and parking groups for the tariff pages. Without cached server info, or
     * with no tariff entries in it, a server info update starts; its onEmpty rebuilds from the
     * cache and flips there. Meanwhile buildTariffPage is called with null, which returns the
     * displayed page, so the caller's flip stays in place.
     */
    private int fetchTariffPage(final ParkingAreaListElement slectedArea, final ParkingTariff selectedTariff) {

        mMenu.setGroupVisible(R.id.group_favorite, false);
        mMenu.setGroupVisible(R.id.group_parking, false);

        final ServerInfo info = ServerInfoCache.loadServerInfo(getActivity());

        ParkingTariffServerInfo st;
        if (info == null || info.getParkingTariffServerInfos().length == 0) {
            ServerInfoUpdateTask task = new ServerInfoUpdateTask(getActivity());
            task.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object result) {
                    //Not used
                }

                @Override
                public void onEmpty() {
                    int page = resolveTariffPage(slectedArea, selectedTariff);
                    flipToPage(page, new EnableViewOnAnimationEnd(null));
                }

                @Override
                public void onFailure(Exception exception) {

                }
            });
            task.execute();

            return buildTariffPage(slectedArea, selectedTariff, null);
        }

        // The tariff server info for the selected area is looked up by area id and carries the
        // pricing mode for today.
        st = info.getParkingTariffServerInfo(slectedArea.getId());


        return buildTariffPage(slectedArea, selectedTariff, st);
    }

    /**
     * Reads the server info cache again, after the update task has run, and builds the page from
     * whatever it now holds.
     */
    private int resolveTariffPage(final ParkingAreaListElement slectedArea, final ParkingTariff selectedTariff) {
        ServerInfo info = ServerInfoCache.loadServerInfo(getActivity());
        ParkingTariffServerInfo st = null;
        if (info != null && info.getParkingTariffServerInfos().length != 0) {
            st = info.getParkingTariffServerInfo(slectedArea.getId());
        }

        return buildTariffPage(slectedArea, selectedTariff, st);
    }

    /**
     * Takes today's subareas for the server's current pricing mode and collects their distinct
     * group names in first-seen order; for example groups "A", none, "A", "B" give ["A", "B"]. Any
     * group leads to a group page; otherwise the subareas are shown directly. Without server info
     * the displayed page index is returned and no page is added.
     */
    private int buildTariffPage(ParkingAreaListElement selectedArea, ParkingTariff selectedTariff, ParkingTariffServerInfo st) {

        if (st != null) {
            List<ParkingTariffSubarea> subareas = selectedTariff.getParkingConfigData().
                    getParkingTariffSubareaForToday(st.getCurrentPricingMode());
            List<String> subareaGroups = new ArrayList<>();

            for (ParkingTariffSubarea subarea : subareas) {
                if (subarea.getGroupName() != null && !subareaGroups.contains(subarea.getGroupName())) {
                    subareaGroups.add(subarea.getGroupName());
                }
            }

            if (subareaGroups.size() > 0) {
                return addGroupPage(selectedArea, subareas, subareaGroups);
            } else {
                tariffId = selectedTariff.getParkingAreaElementId();
                return showSubareaOrTicket(selectedArea, subareas);
            }
        }

        return mViewFlipper.getDisplayedChild();
    }

    /**
     * The group list page is tagged like a tariff list; tapping a group filters subareas through
     * onGroupSelected.
     */
    private int addGroupPage(ParkingAreaListElement selectedArea, final List<ParkingTariffSubarea> subareas, final List<String> subareaGroups) {
        final ListView groupListView = new ListView(getActivity());

        groupListView.setTag("PARKING_TARIFF_LIST_VIEW");

        StringSubareaAdapter adapter = new StringSubareaAdapter(getActivity(), subareaGroups);
        groupListView.setAdapter(adapter);

        groupListView.setOnItemClickListener((parent, view, position, id) -> onGroupSelected(subareas, selectedArea, parent, view, position, id));
        mViewFlipper.addView(groupListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mViewFlipper.getChildCount() - 1;
    }

    /**
     * Zero subareas: a message naming the area says nothing can be bought today, the favorite and
     * parking groups come back, and page 0 is returned. One subarea: it is selected at once and
     * opens either the download fragment or its own page. More: a subarea list page is added.
     */
    private int showSubareaOrTicket(ParkingAreaListElement area, List<ParkingTariffSubarea> subareas) {
        if (subareas.size() == 0) {
            String msg = String.format("%s %s", getString(R.string.msg_no_purchase_today), selectedParkingAreaListElement.getBasename());

            AlertDialogs.showHtmlMessageDialog(getActivity(), msg, null);

            mMenu.setGroupVisible(R.id.group_favorite, true);
            mMenu.setGroupVisible(R.id.group_parking, true);

            return 0;
        } else if (subareas.size() == 1) {
            selectedParkingSubArea = subareas.get(0);

            if (selectedParkingSubArea.getParkSysId() != null || selectedParkingSubArea.getVillaProId() != null) {
                return addFavoriteDownloadPage();
            }

            return addSubareaPage(selectedParkingSubArea);
        } else {
            return addSubareaListPage(area, subareas);
        }
    }


    /**
     * Starts the location check before building the list, so a zone found later can be marked in
     * this adapter. The new adapter replaces parkingTariffSubareasAdapter, which the click and
     * location handlers read.
     */
    private int addSubareaListPage(ParkingAreaListElement parkingAreaListElement, List<ParkingTariffSubarea> subareas) {
        ListView subareaListView;

        requestLocationPermission();




        subareaListView = new ListView(getActivity());
        subareaListView.setTag("PARKING_SUBAREA_LIST_VIEW");
        parkingTariffSubareasAdapter = new TariffSubareaAdapter(getActivity(), subareas, parkingAreaListElement.getBasename());
        subareaListView.setAdapter(parkingTariffSubareasAdapter);
        subareaListView.setOnItemClickListener((parent, view, position, id) -> onSubareaClicked(subareaListView, parent, view, position, id));
        mViewFlipper.addView(subareaListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return mViewFlipper.getChildCount() - 1;
    }

    /**
     * Stops at the first permission that is not granted: shows the rationale dialog if the system
     * asks for one, or else requests both permissions with code 500. Only when all are granted and
     * Play services are available does location tracking start, with this fragment receiving
     * updates.
     */
    private void requestLocationPermission() {
        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {


                if (shouldShowRequestPermissionRationale(permission)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.menu_info)
                            .setMessage(R.string.parking_location_access_rationale)
                            .setPositiveButton(R.string.ok, this::onLocationRationaleOk).create().show();
                    return;
                }

                ActivityCompat.requestPermissions(
                        requireActivity(),
                        locationPermissions,
                        500);
                return;
            }
        }

        if (GooglePlayServices.isGooglePlayServicesAvailable(this)) {
            LocationTracker tracker = new LocationTracker(requireActivity(), this);
            tracker.startUpdates();
        }
    }

    /**
     * The rationale's OK button sends the same request as the direct path, so its result is
     * handled by the same code.
     */
    private void onLocationRationaleOk(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(
                requireActivity(),
                locationPermissions,
                500);
    }

    /**
     * Shows the subarea name as subtitle and any description in a dialog, then adds an option list
     * when the subarea has parking options and a pricing list otherwise, returning the new page's
     * index.
     */
    private int addSubareaPage(ParkingTariffSubarea subarea) {

        ListView subareaListView;



        mToolbar.setSubtitle(subarea.getName());

        if (subarea.getDescription() != null) {
            AlertDialogs.showTitleResDialog(getActivity(), R.string.msg_add_favorite_ticket_title, subarea.getDescription());
        }

        if (subarea.getParkingOptions() != null && subarea.getParkingOptions().length != 0) {
            subareaListView = createOptionListView(subarea);
        } else {
            subareaListView = createTariffListView(subarea);
        }

        mViewFlipper.addView(subareaListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return mViewFlipper.getChildCount() - 1;
    }

    /**
     * Syncs server info and, on update, re-reads the cached tariff for the selected area, builds
     * its page and flips to it.
     */
    private void loadTicketForSelection() {

        ContextCallback syncListener = new ContextCallback() {

            @Override
            public void onSaved(Context context, String tag) {
                //Not used.
            }

            @Override
            public void onUpdated(Context context, Object result, String tag) {
                selectedParkingTariff = getTariffForArea(selectedParkingAreaListElement.getId());
                int nextPage = fetchTariffPage(selectedParkingAreaListElement, selectedParkingTariff);
                flipToPage(nextPage, new EnableViewOnAnimationEnd(null));
            }

            @Override
            public void onRemoved(Context context, String tag) {
                //Not used.
            }

            @Override
            public void onError(Context context, Exception exception) {
                //Not used.
            }

            @Override
            public void onListUpdated(Context context, List list, String tag) {
                //Not used.
            }
        };

        ServerInfoSync.fetchServerInfoAsync(getActivity(), syncListener);
    }

    /**
     * Creates the list view with the parking options of the given subarea.
     *
     * @param parkingTariffSubarea tariff subarea to display in list view
     * @return created list view
     */
    private ListView createOptionListView(ParkingTariffSubarea parkingTariffSubarea) {
        ListView optionListView = new ListView(getActivity());

        optionListView.setTag("PARKING_OPTION_LIST_VIEW");

        // The adapter is given the selected tariff's id, so selectedParkingTariff must be set
        // before this page is built.
        ParkingOptionsAdapter adapter = new ParkingOptionsAdapter(getActivity(), parkingTariffSubarea, selectedParkingAreaListElement);
        adapter.selectedTariffId = selectedParkingTariff.getId();

        optionListView.setAdapter(adapter);
        optionListView.setOnItemClickListener((parent, view, position, id) -> onOptionClicked(parkingTariffSubarea, parent, view, position, id));
        return optionListView;
    }

    /**
     * Builds the pricing list page used for subareas without parking options; taps go to
     * onPricingClicked.
     */
    private ListView createTariffListView(ParkingTariffSubarea parkingTariffSubarea) {
        ListView subareaListView = new ListView(getActivity());

        subareaListView.setTag("PARKING_TARIFF_LIST_VIEW");

        subareaListView.setAdapter(new ParkingPricingAdapter(getActivity(), parkingTariffSubarea, selectedParkingAreaListElement));
        subareaListView.setOnItemClickListener((parent, view, position, id) -> onPricingClicked(parkingTariffSubarea, parent, view, position, id));
        return subareaListView;
    }

    /**
     * Maps the tapped row to a ticket kind, with n the number of pricings. Position 0 uses the
     * minimum duration; positions 1 to n use fixed pricings with duration 0; position n+1 uses
     * 1440 minutes; position n+2 opens the time dialog. With n = 3: row 0 minimum, rows 1 to 3
     * pricings, row 4 the whole day, row 5 custom time.
     */
    private void onPricingClicked(ParkingTariffSubarea parkingTariffSubarea, AdapterView<?> parent, View view, int position, long id) {
        selectedParkingPricingIndex = position - 1;
        if (position == 0) {
            mTicketDurationFromTimePicker = parkingTariffSubarea.getMinimumDuration();
            showTicketPreview();
            return;
        }

        if (position != 0 && selectedParkingPricingIndex < parkingTariffSubarea.getParkingPricings().length) {
            mTicketDurationFromTimePicker = 0;
            showTicketPreview();
            return;
        }

        if (selectedParkingPricingIndex == parkingTariffSubarea.getParkingPricings().length) {
            mTicketDurationFromTimePicker = 1440;
            showTicketPreview();
            return;
        }

        if (selectedParkingPricingIndex == parkingTariffSubarea.getParkingPricings().length + 1) {
            // Timepicker
            createTicketDialog().show();
        }
    }

    /**
     * Starts the end time at server time with today's device date. A subarea that is not all-day
     * goes straight to the time dialog. An all-day subarea first shows the date picker, whose
     * earliest date is now plus the minimum duration; 90 minutes adds 5,400,000 ms. Its extend
     * button stores the date and opens the time dialog.
     */
    private Dialog createTicketDialog() {
        final Calendar now = Calendar.getInstance();
        mTicketEndTime.setTime(mServerTime);
        // Seconds are zeroed so the date picker's minimum falls on a whole minute.
        now.set(Calendar.SECOND, 0);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);


        if (!selectedParkingSubArea.isAllday()) {
            mTicketEndTime.set(Calendar.YEAR, year);
            mTicketEndTime.set(Calendar.MONTH, month);
            mTicketEndTime.set(Calendar.DATE, day);

            return createTimeDialog();
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view =
                inflater.inflate(R.layout.dialog_timepicker_for_new_parking_ticket, null, false);

        TimePicker startTimePicker = view.findViewById(R.id.tetp_timePicker);
        final DatePicker endDatePicker = view.findViewById(R.id.tetp_datePicker);
        startTimePicker.setVisibility(View.GONE);
        endDatePicker.setVisibility(View.VISIBLE);


        endDatePicker.setMinDate(now.getTimeInMillis() +
                selectedParkingSubArea.getMinimumDuration() * 60000L);

        final AlertDialog dialog = createDialog(view);

        final Button extendButton = view.findViewById(R.id.tetp_extendButton);
        extendButton.setOnClickListener(v -> onDateExtend(endDatePicker, dialog, v));

        dialog.setOnDismissListener(dialog1 -> {
            // Not used.
        });

        return dialog;
    }

    /**
     * Parses the subarea's "HH:MM" start and end into today's tariff window from server time. The
     * picker starts at the current server time, read in Europe/Warsaw, or at the tariff start if
     * that is later, plus the minimum duration. If the end date is today, that sum becomes the
     * starting end time and onTimeChanged's lower bound.
     */
    private Dialog createTimeDialog() {
        String[] subareaStartTime = selectedParkingSubArea.getStartTime().split(":");
        mParkingTariffStartTime = new GregorianCalendar();
        mParkingTariffStartTime.setTime(mServerTime);
        mParkingTariffStartTime.set(Calendar.HOUR_OF_DAY,
                Integer.parseInt(subareaStartTime[0]));
        mParkingTariffStartTime.set(Calendar.MINUTE,
                Integer.parseInt(subareaStartTime[1]));
        mParkingTariffStartTime.set(Calendar.SECOND, 0);


        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw"));
        calendar.setTime(new Date(TimeUtils.fetchServerTime()));
        // Initially set the time to now + minimum duration of selected
        // subarea.
        int pickerHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Example: start "08:00" at 07:30 moves the picker to 08:00; at 10:20 it stays at 10:20.
        int pickerMinute = calendar.get(Calendar.MINUTE);
        if (Integer.parseInt(subareaStartTime[0]) > calendar.get(Calendar.HOUR_OF_DAY)) {
            pickerHour = Integer.parseInt(subareaStartTime[0]);
            pickerMinute = Integer.parseInt(subareaStartTime[1]);
        } else if (Integer.parseInt(subareaStartTime[0]) == calendar.get(Calendar.HOUR_OF_DAY) &&
                Integer.parseInt(subareaStartTime[1]) > calendar.get(Calendar.MINUTE)) {
            pickerMinute = Integer.parseInt(subareaStartTime[1]);
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view =
                inflater.inflate(R.layout.dialog_timepicker_for_new_parking_ticket, null, false);

        final TimePicker endTimePicker = view.findViewById(R.id.tetp_timePicker);
        mTicketDurationFromTimePicker = selectedParkingSubArea.getMinimumDuration();

        mParkingTariffEndTime = new GregorianCalendar();
        mParkingTariffEndTime.setTime(mServerTime);
        String[] subareaEndTime = selectedParkingSubArea.getEndTime().split(":");
        mParkingTariffEndTime.set(Calendar.HOUR_OF_DAY,
                Integer.parseInt(subareaEndTime[0]));
        mParkingTariffEndTime.set(Calendar.MINUTE,
                Integer.parseInt(subareaEndTime[1]));
        mParkingTariffEndTime.set(Calendar.SECOND, 0);


        // Minutes since midnight of the earliest end; with picker 08:00 and a 15-minute minimum,
        // 480 + 15 = 495, which is hour 8 and minute 15.
        final long beforeMinimumTotal = pickerHour * 60 + pickerMinute +
                selectedParkingSubArea.getMinimumDuration();

        final int beforeMinimumHour = (int) (beforeMinimumTotal / 60);
        final int beforeMinimumMinute = (int) (beforeMinimumTotal % 60);
        // If ticket end time is today.
        if (DateUtils.isToday(mTicketEndTime.getTimeInMillis())) {
            // Only for an end date of today is the picker moved to the minimum end; other dates
            // keep the start-based time.
            pickerHour = beforeMinimumHour;
            pickerMinute = beforeMinimumMinute;

        }

        endTimePicker.setHour(pickerHour);

        endTimePicker.setMinute(pickerMinute);
        mTicketEndTime.set(Calendar.HOUR_OF_DAY, pickerHour);
        mTicketEndTime.set(Calendar.MINUTE, pickerMinute);
        mTicketEndTime.set(Calendar.SECOND, 59);

        // flags[0] lets the time listener run: setHour and setMinute calls made inside it can
        // trigger it again, and with the flag false those nested calls return at once. flags[1]
        // and flags[2] make the minimum and maximum alerts show only once per dialog.
        final boolean[] flags = new boolean[]{true, false, false};

        endTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));


        final Calendar now = calendar;
        endTimePicker.setOnTimeChangedListener((view1, hourOfDay, minute) -> onTimeChanged(flags, beforeMinimumHour, beforeMinimumMinute, beforeMinimumTotal, subareaEndTime, now, view1, hourOfDay, minute));

        final AlertDialog dialog = createDialog(view);

        final Button extendButton = view.findViewById(R.id.tetp_extendButton);
        extendButton.setOnClickListener(v -> onExtendConfirmed(now, dialog, v));

        dialog.setOnDismissListener(dialog1 -> {
            // NOT USED.
        });

        // Sets the duration for the initial picker time. Example: tariff start 08:00 later than
        // now 07:30, end 08:15:59 gives 15 minutes, since converting to minutes drops the 59
        // seconds.
        mTicketDurationFromTimePicker =
                (int) getElapsedTime(now.getTime(), mParkingTariffStartTime.getTime(),
                        mTicketEndTime.getTime(),
                        TimeUnit.MINUTES);

        return dialog;
    }

    /**
     * Shared dialog builder for the date and time dialogs; each dialog's button is wired by its
     * caller.
     */
    private AlertDialog createDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setInverseBackgroundForced(true);
        builder.setView(view);

        return builder.create();
    }

    /**
     * The ticket starts at the tariff start when now is earlier, else at now, and ends that many
     * minutes later. Example: start 08:00, now 07:30, end 08:45:59 gives 45 minutes and a window
     * of 08:00 to 08:45.
     */
    private void onExtendConfirmed(Calendar now, AlertDialog dialog, View v) {
        int ticketDuration =
                (int) getElapsedTime(now.getTime(), mParkingTariffStartTime.getTime(),
                        mTicketEndTime.getTime(), TimeUnit.MINUTES);

        if (now.before(mParkingTariffStartTime)) {
            Date vTo = addMinutes(mParkingTariffStartTime.getTime(), ticketDuration);
            showTicketPreviewForDates(mParkingTariffStartTime.getTime(), vTo);
        } else {
            Date vTo = addMinutes(now.getTime(), ticketDuration);
            showTicketPreviewForDates(now.getTime(), vTo);
        }

        dialog.dismiss();
    }

    /**
     * Measures from the later of now and the tariff start up to the end; with now 10:20, start
     * 08:00 and end 11:05:59 it gives 45 minutes. An end before the start gives a negative result.
     */
    private long getElapsedTime(Date now, Date startTime, Date endTime, TimeUnit unit) {
        long time;

        if (now.before(startTime) == true) {
            time = endTime.getTime() - startTime.getTime();
        } else {
            time = endTime.getTime() - now.getTime();
        }

        return unit.convert(time, TimeUnit.MILLISECONDS);
    }

    /**
     * Bounds are applied only while the end date is today. Earlier than the minimum end snaps back
     * to it and sets the minimum duration. Later than the maximum, which is the tariff end time
     * or, with a positive maximum duration, the earlier of that and computeEndTime, snaps to the
     * maximum and recomputes the duration. Any other time is taken as chosen.
     */
    private void onTimeChanged(boolean[] flags, int beforeMinimumHour, int beforeMinimumMinute, long beforeMinimumTotal, String[] eth, Calendar now, TimePicker view, int hourOfDay, int minute) {
        if (flags[0] == false) {
            return;
        }

        flags[0] = false;

        if (DateUtils.isToday(mTicketEndTime.getTimeInMillis())) {
            if (beforeMinimumHour > hourOfDay
                    || (beforeMinimumHour == hourOfDay && beforeMinimumMinute > minute)) {
                view.setHour((int) (beforeMinimumTotal / 60));
                view.setMinute((int) (beforeMinimumTotal % 60));
                mTicketEndTime.set(Calendar.HOUR_OF_DAY, beforeMinimumHour);
                mTicketEndTime.set(Calendar.MINUTE, beforeMinimumMinute);
                mTicketEndTime.set(Calendar.SECOND, 59);

                if (flags[1] == false) {
                    String msgBefore = getString(R.string.apt_min_parking_ticket_time_alert,
                            selectedParkingSubArea.getMinimumDuration());


                    DialogUtils.showAlert(getActivity(), msgBefore);

                    flags[1] = true;
                }

                mTicketDurationFromTimePicker = selectedParkingSubArea.getMinimumDuration();
                flags[0] = true;

                return;
            }


            int maxHour = Integer.parseInt(eth[0]);
            int maxMin = Integer.parseInt(eth[1]);
            // A missing or non-positive maximum duration leaves the tariff end time as the only
            // upper bound.
            if (selectedParkingSubArea.getMaximumDuration() != null &&
                    selectedParkingSubArea.getMaximumDuration() > 0) {
                Calendar cal =
                        computeEndTime(selectedParkingSubArea.getMaximumDuration(),
                                selectedParkingSubArea.getMinimumDuration(),
                                Integer.parseInt(eth[0]),
                                Integer.parseInt(eth[1]),
                                beforeMinimumHour, beforeMinimumMinute);
                maxHour = cal.get(Calendar.HOUR_OF_DAY);
                maxMin = cal.get(Calendar.MINUTE);

            }

            // Example: maximum 12:20 and a pick of 12:30 snaps the picker to 12:20 and shows
            // "12:20" in the alert.
            if (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMin)) {
                view.setHour(maxHour);
                view.setMinute(maxMin);

                if (flags[2] == false) {
                    String msg = getString(R.string.apt_max_parking_ticket_time_alert,
                            padTwoDigits(maxHour) + ":" + padTwoDigits(maxMin));

                    DialogUtils.showAlert(getActivity(), msg);

                    flags[2] = true;
                }

                // The guard is reopened before the end time is updated, since the picker was
                // already moved above.
                flags[0] = true;

                mTicketEndTime.set(Calendar.HOUR_OF_DAY, maxHour);
                mTicketEndTime.set(Calendar.MINUTE, maxMin);
                mTicketEndTime.set(Calendar.SECOND, 59);

                mTicketDurationFromTimePicker =
                        (int) getElapsedTime(now.getTime(),
                                mParkingTariffStartTime.getTime(),
                                mTicketEndTime.getTime(), TimeUnit.MINUTES);
                return;
            }
        }

        // Within bounds, or on another day, the picked time becomes the end with 59 seconds, and
        // the duration is measured from the later of now and the tariff start.
        mTicketEndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTicketEndTime.set(Calendar.MINUTE, minute);
        mTicketEndTime.set(Calendar.SECOND, 59);

        mTicketDurationFromTimePicker =
                (int) getElapsedTime(now.getTime(),
                        mParkingTariffStartTime.getTime(),
                        mTicketEndTime.getTime(), TimeUnit.MINUTES);

        flags[0] = true;
    }

    /**
     * Stores the picked date in the end time, closes the date dialog and opens the time dialog,
     * which checks again whether that date is today.
     */
    private void onDateExtend(DatePicker picker, AlertDialog dialog, View v) {
        mTicketEndTime.set(Calendar.YEAR, picker.getYear());
        mTicketEndTime.set(Calendar.MONTH, picker.getMonth());
        mTicketEndTime.set(Calendar.DATE, picker.getDayOfMonth());

        dialog.dismiss();

        createTimeDialog().show();
    }

    /**
     * Pads to two digits for the alert text: 7 gives "07", 12 gives "12".
     */
    private static String padTwoDigits(int number) {
        return (number >= 10) ? String.valueOf(number) : "0" + number;
    }

    /**
     * Adds the minutes in the device's default calendar; negative minutes move the date back.
     */
    private static Date addMinutes(Date date, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, min);

        return calendar.getTime();
    }

    /**
     * Both calendars are today in device time. tmp is the minimum-end time plus (maximum -
     * minimum) minutes, which is the start plus the maximum; the earlier of it and the tariff end
     * wins. Example: minimum end 10:35, maximum 120, minimum 15 gives 10:35 + 105 = 12:20, which
     * beats an 18:00 end.
     */
    private static Calendar computeEndTime(Integer duration, Integer start, int etHour, int etMinute, int hour, int minute) {
        Calendar tmp = Calendar.getInstance();
        tmp.set(Calendar.MINUTE, minute);
        tmp.set(Calendar.HOUR_OF_DAY, hour);

        tmp.add(Calendar.MINUTE, duration - start);

        Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.MINUTE, etMinute);
        endTime.set(Calendar.HOUR_OF_DAY, etHour);

        if (endTime.before(tmp)) {
            return endTime;
        } else {
            return tmp;
        }
    }

    /**
     * Reads only the cached tariff; callers take null as "not cached yet" and fetch it from the
     * server.
     */
    private ParkingTariff getTariffForArea(int userSelectedAreaListElementId) {
        return ParkingTariffLoader.getCachedTariff(getActivity(), userSelectedAreaListElementId);
    }

    /**
     * Returns the row view of the list at the given position.
     *
     * @param position index of list element
     * @param parent   list to get view from
     * @return view specified by position parameter
     */
    public View getChildViewAt(int position, ListView parent) {
        // Visible rows are taken from the list's children by offset from the first visible
        // position; with first visible 5 and four children, positions 5 to 8 are visible and
        // position 7 is child 2. Other positions get a new view built by the adapter, which is not
        // on screen.
        final int firstListItemPosition = parent.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + parent.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return parent.getAdapter().getView(position, null, parent);
        } else {
            final int childIndex = position - firstListItemPosition;
            return parent.getChildAt(childIndex);
        }
    }

    /**
     * Back handling: on the provider page the host gets an empty message; on history the parking
     * tab comes back; on a deeper page one page is removed. Without a flipper, progress is hidden
     * and the host is told.
     */
    @Override
    public void dismissAndNotify() {

        if (mViewFlipper != null) {

            if (mViewFlipper.getDisplayedChild() == 0) {
                getCallback().showMessage("");
            } else if (mHistoryShown) {
                showParkingTab();
            } else {
                setDisplayedPage(mViewFlipper.getDisplayedChild() - 1);
            }
        } else {

            hideProgress();
            getCallback().showMessage("");
        }
    }


    /**
     * Runs on a background thread under the selection lock. Cached tariffs of the selected areas
     * are deleted, the selected area is cleared, the areas are deselected in the store and the
     * provider list is read again. The screen's selected area is dropped, since it may be one of
     * those removed. A UI-thread reload follows even when nothing was selected, so the progress is
     * always hidden.
     */
    private void removeSelectedElements() {

        synchronized (mSelectedListElements) {
            if (mSelectedListElements.size() > 0) {
                for (ParkingAreaListElement selectedElement : mSelectedListElements) {
                    if (getTariffForArea(selectedElement.getId()) != null) {
                        ParkingTariffCache.deleteTariff(getActivity(), selectedElement);
                    }
                }

                ParkingAreasCache.clearSelectedArea(getActivity());
                SelectedProvidersStore.deselectParkingAreas(getActivity(), mSelectedListElements);
                mUserSelectedAreaListElements = SelectedProvidersStore.getSelectedParkingAreas(getActivity(), mParkingElementsList);


                selectedParkingAreaListElement = null;

                mSelectedListElements.clear();
                mSelectedViews.clear();
            }
        }


        getActivity().runOnUiThread(this::reloadProviders);
    }

    /**
     * Binding is posted to the UI thread and skipped when detached, so the history page may have
     * no adapter.
     */
    private void fetchHistoryList(ListView listView, List history) {

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> bindHistoryAdapter(history, listView));

        }



    }

    private void bindItemClick(final ListView view) {
        view.setOnItemClickListener((parent, view1, position, id) -> onHistoryItemClick(parent, view1, position, id));
    }

    /**
     * An empty history leaves the adapter null, which flipToPage reads as "no history tickets";
     * otherwise items get the click handler.
     */
    private void bindHistoryAdapter(List historyInfoList, ListView view) {

        if (historyInfoList.size() == 0) {
            view.setAdapter(null);
        } else {

            HistoryAdapter historyRecyclerAdapter = new HistoryAdapter(getActivity(), historyInfoList);
            view.setAdapter(historyRecyclerAdapter);

            bindItemClick(view);

        }
    }

    /**
     * A new adapter is created on each bind, and the click handlers capture it, so positions
     * always refer to the list just bound. Long clicks must be enabled for the deletion selection
     * to work.
     */
    private void bindProviderList(List<ParkingAreaListElement> areas, ListView view) {
        final ParkingAreaAdapter providersAdapter = new ParkingAreaAdapter(getActivity(), areas);
        view.setAdapter(providersAdapter);
        view.setOnItemClickListener((parent, view1, position, id) -> onFavoriteItemClick(providersAdapter, parent, view1, position, id));
        view.setLongClickable(true);
        view.setOnItemLongClickListener((parent, view12, position, id) -> onFavoriteItemLongClick(view, providersAdapter, parent, view12, position, id));
    }

    /**
     * Both flags are set: the first turns off swiping once the provider list is rebuilt, the
     * second reruns the load chain on return.
     */
    private void onSelectProvidersConfirmed(DialogInterface dialog, int which) {
        mNoProviderSelected = true;
        mFragmentWasPausedByDialog = true;
        getCallback().onFragmentOpened(new SelectParkingProviderFragment());
    }

    /**
     * Cancelling hands two empty strings to the host callback and leaves the screen without
     * providers.
     */
    private void onCancelProviders(DialogInterface dialog, int which) {

        getCallback().showMessage("", "");
    }

    /**
     * A null subarea from the zone lookup shows no dialog. The message is the subarea name, a
     * blank line, then the body text; OK marks that subarea in the list.
     */
    private void showLocationInfoDialog(final String subarea) {

        if (subarea == null) {
            return;
        }

        final String msg = subarea + "\n\n" + getResources()
                .getString(R.string.parking_location_info_body);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.parking_location_info_title).setMessage(msg)
                .setPositiveButton(R.string.ok, (dialog, which) -> onLocationInfoOk(subarea, dialog, which)).create().show();
    }

    /**
     * Flip animation listener that sets the given list view enabled when the animation ends; with
     * null it does nothing, and it also replaces any listener left from an earlier flip.
     */
    private class EnableViewOnAnimationEnd implements Animation.AnimationListener {

        private final ListView view;


        public EnableViewOnAnimationEnd(ListView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (view != null) {
                view.setEnabled(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // NOT USED

        }

        @Override
        public void onAnimationStart(Animation animation) {
            // NOT USED

        }

    }


}
