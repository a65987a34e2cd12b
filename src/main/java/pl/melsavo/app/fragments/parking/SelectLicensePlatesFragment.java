/*
 * Lets the user pick, add, refresh and delete vehicle license plates. onCreateView reads the
 * plates stored on the device and the chosen plate number, then calls initLicensePlates. If no
 * plates are stored, it fetches them from the server and offers the add-plate dialog when there
 * are still none; otherwise it shows the stored plates at once and refreshes them from the server.
 * Tapping a row saves that plate as the selected one and leaves through the host callback. A long
 * press marks a row and swaps the menu to the delete action, which asks for confirmation and then
 * runs the removal with RemovePlateCallback. That callback, together with ReloadCallback, uses
 * this fragment's package accessors and reloadLicensePlates.
 */
package pl.melsavo.app.fragments.parking;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;
import java.util.List;

import adapters2.LicensePlateAdapter;
import app.callback.SuccessCompleteCallback;
import app.dialogs.AlertDialogs;
import app.dialogs.LicensePlateDialogs;
import device.DeviceIdentity;
import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.licenseplate.LicenscePlates;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.view.MelsavoSubBar;
import app.licenseplate.request.GetLicensePlatesRequest;
import app.licenseplate.request.RemoveLicensePlateRequest;
import app.callback2.ResultCallback;

public class SelectLicensePlatesFragment extends MelsavoBaseFragment {

    /**
     * Set once in onCreateView; each showLicensePlates call attaches a new adapter and new
     * listeners to it.
     */
    private ListView mLicensePlatesListView;
    /**
     * Plate marked by a long press. confirmRemoveLicensePlate and removeSelectedPlate read it, and
     * RemovePlateCallback clears it after a successful removal.
     */
    private LicensePlate mSelectedLicensePlate;
    /**
     * Replaced with the Arrays.asList view of the server response on each successful fetch, so it
     * is a fixed-size list.
     */
    private List<LicensePlate> mLicensePlates;
    /**
     * Read only once, in onCreateView; tapping a plate does not update it, but RemovePlateCallback
     * compares the removed plate against it.
     */
    private String mUserChosenLicensePlate = "";
    /**
     * Row highlighted gray by the last long press; it is reset to white by the next long press and
     * by onStartHook.
     */
    private View mSelectedView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // show progress bar - get plate list from server
        showProgress();

        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_parking_select_license_plates_list, container, false);
        mLicensePlatesListView = (ListView) rootView.findViewById(R.id.list_view);

        // initialize license plates elements
        mLicensePlates = DeviceIdentity.getLicensePlates(getActivity());
        mUserChosenLicensePlate = DeviceIdentity.getSelectedPlateNumber(getActivity());
        // initLicensePlates calls size() on the stored list, so DeviceIdentity must return a
        // non-null list here.
        initLicensePlates();

        return rootView;
    }

    protected void initLicensePlates() {
        // A detached fragment cannot start requests or dialogs, so only the progress started in
        // onCreateView is cleared.
        if(getContext() == null) {
            hideProgress();
            return;
        }

        // Nothing is stored on the device, so the list is fetched before anything is shown.
        if (mLicensePlates.size() == 0) { // empty license plates array
            fetchLicensePlates(new SuccessCompleteCallback() {
                @Override
                public void onSuccess(Object result) {
                    // fetchLicensePlates replaces mLicensePlates before calling onSuccess, so this
                    // checks the server's list rather than the empty stored one.
                    if (mLicensePlates.size() == 0) { // no license plates
                        LicensePlateDialogs.showAddLicensePlateDialog(getActivity(), true,
                                false, new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        // After a plate is added, the list is fetched again from
                                        // the server.
                                        reloadLicensePlates();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else { // license plates received
                        showLicensePlates(mLicensePlates);
                    }
                }

                @Override
                public void onComplete() {
                    // Reached when the fetch returned nothing or saving the fetched plates threw
                    // FatalException; the user is still offered to add a plate.
                    LicensePlateDialogs.showAddLicensePlateDialog(getActivity(), true,
                            false, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    reloadLicensePlates();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });
        } else {
            // Stored plates appear immediately, and the server fetch replaces them when its result
            // arrives.
            showLicensePlates(mLicensePlates);
            fetchAndShowLicensePlates();
        }
        // Progress is hidden right after the requests are started, not when they finish.
        hideProgress();
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.npt_vehicle_choose);
        toolbar.setTitle(getString(R.string.npt_vehicle_choose));
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        setupBackArrow(toolbar);
    }

    private void onBackClick(View view){
        dismissAndNotify();
    }

    @Override
    public void onStartHook() {
        // Clears the gray highlight when the fragment starts again; mSelectedLicensePlate is not
        // cleared here.
        if(mSelectedView != null) {
            mSelectedView.findViewById(R.id.list_item_container).setBackgroundColor(Color.WHITE);
        }
    }


    private void onLicensePlateClick(List<LicensePlate> licensePlates, AdapterView<?> parent, View view, int position, long id){
        // The list is the one the adapter was built from, so the position indexes the same plate
        // that was tapped.
        DeviceIdentity.saveSelectedPlate(getActivity(), licensePlates.get(position));
        // Leaves through the same host call as dismissAndNotify once the choice is saved.
        getCallback().showMessage("");
    }

    /**
     * Returning true consumes the long press, so the plain click handler does not also save the
     * plate.
     */
    private boolean onLicensePlateLongClick(final LicensePlateAdapter adapter, AdapterView<?> parent, View view, int position, long id){
        // reset background color of previous choice
        if(mSelectedView != null) {
            mSelectedView.findViewById(R.id.list_item_container).setBackgroundColor(Color.WHITE);
            mSelectedView = null;
        }
        mSelectedView = view;
        // Only one row is highlighted at a time, because any earlier row was reset to white just
        // above.
        mSelectedView.findViewById(R.id.list_item_container).setBackgroundColor(Color.GRAY);
        // remember selection
        mSelectedLicensePlate = adapter.getItem(position);

        // hide some menu elements
        mMenu.setGroupVisible(R.id.group_add, false);
        mMenu.findItem(R.id.action_refresh).setVisible(false);
        // show "delete element" icon
        mMenu.setGroupVisible(R.id.group_delete, true);

        // The add and refresh actions stay hidden until the delete action is used, because
        // onDeletePlateClick restores them.
        return true;
    }



    private boolean onAddPlateClick(MenuItem item){
        LicensePlateDialogs.showAddLicensePlateDialog(getActivity(), true,
                false, new ReloadCallback(this));

        // Returning false leaves normal menu handling to continue after the dialog is opened.
        return false;
    }

    private boolean onDeletePlateClick(Menu menu, MenuItem item){
        // Puts the menu back into its add and refresh state before the confirmation is shown.
        menu.setGroupVisible(R.id.group_add, true);
        menu.findItem(R.id.action_refresh).setVisible(true);
        menu.setGroupVisible(R.id.group_delete, false);
        confirmRemoveLicensePlate();

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // holding reference for later work
        mMenu = menu;

        // Runs on each menu preparation, which resets the menu to its add and refresh state.
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_add, true);
        menu.findItem(R.id.action_refresh).setVisible(true);
        mMenu.findItem(R.id.action_search).setVisible(false);

        // add license plate menu click listener
        menu.findItem(R.id.action_add).setOnMenuItemClickListener(this::onAddPlateClick);

        // delete plate menu click listener
        menu.findItem(R.id.action_delete_element).setOnMenuItemClickListener((item -> (onDeletePlateClick(menu, item))));

        // refresh menu click listener
        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(this::onRefreshClick);
    }

    /**
     * A manual refresh uses the same fetch-and-show path as the background refresh.
     */
    private boolean onRefreshClick(MenuItem item){
        fetchAndShowLicensePlates();
        return false;
    }

    /**
     * Gets license plate users from server
     */
    private void fetchLicensePlates(final SuccessCompleteCallback callback) {
        // Success saves the server list on the device, replaces mLicensePlates and then calls
        // callback.onSuccess. An empty result, or a FatalException while saving, calls onComplete
        // instead. A failure calls neither, so no dialog appears.
        GetLicensePlatesRequest clpr = new GetLicensePlatesRequest();
        RetryingRequestTask getLicensePlatesTask = new RetryingRequestTask(getActivity(), clpr);
        getLicensePlatesTask.setMessageRes(R.string.lpd_fetching_license_plates);
        getLicensePlatesTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object value) {
                try {
                    // save into device identity license plate array - server side
                    DeviceIdentity.saveLicensePlates(getActivity(), (LicenscePlates) value);
                    // get license plates as list
                    mLicensePlates  = Arrays.asList(((LicenscePlates) value).getPlates());
                    callback.onSuccess(value);

                } catch (FatalException e) {
                    // A failed save is routed to onComplete, which in initLicensePlates offers the
                    // add-plate dialog.
                    callback.onComplete();
                }
            }

            @Override
            public void onEmpty() {
                callback.onComplete();
            }

            @Override
            public void onFailure(Exception exception) {

            }
        });
        getLicensePlatesTask.execute();

    }

    /**
     * Gets from server license plates and shows them on list.
     */
    private void fetchAndShowLicensePlates() {
        // Same request as fetchLicensePlates, but the result is shown directly. An empty result or
        // a failure leaves the current list on screen.
        GetLicensePlatesRequest clpr = new GetLicensePlatesRequest();
        RetryingRequestTask getLicensePlatesTask = new RetryingRequestTask(getActivity(), clpr);
        getLicensePlatesTask.setMessageRes(R.string.lpd_fetching_license_plates);
        getLicensePlatesTask.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object value) {
                try {
                    // save into device identity license plate array - server side
                    DeviceIdentity.saveLicensePlates(getActivity(), (LicenscePlates) value);
                    // get license plates as list
                    mLicensePlates = Arrays.asList(((LicenscePlates) value).getPlates());
                    // show plates
                    showLicensePlates(mLicensePlates);

                } catch (FatalException e) {
                    // If saving fails, the previously shown list stays in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onFailure(Exception exception) {

            }
        });
        getLicensePlatesTask.execute();
    }

    /**
     * Shows the given license plates on the list
     */
    void showLicensePlates(final List<LicensePlate> licensePlates) {
        // A null list clears the adapter, leaving the list view empty.
        if (licensePlates == null) {
            mLicensePlatesListView.setAdapter(null);
            return;
        }
        // The adapter and both click handlers share this list, so a row position means the same
        // plate for a click and a long press.
        final LicensePlateAdapter adapter = new LicensePlateAdapter(getActivity(), licensePlates);
        mLicensePlatesListView.setAdapter(adapter);

        mLicensePlatesListView.setOnItemClickListener((parent, view, position, id) -> onLicensePlateClick(licensePlates, parent, view, position, id));

        // long click on element
        mLicensePlatesListView.setLongClickable(true);
        // The long-press handler reads the plate through the adapter, while the click handler
        // reads it from the captured list.
        mLicensePlatesListView.setOnItemLongClickListener((parent, view, position, id) -> onLicensePlateLongClick(adapter, parent, view, position, id));
    }

    @Override
    public void dismissAndNotify(){
        // Returns to the host the same way as after a plate is chosen.
        getCallback().showMessage("");
    }

    /**
     * Asks the user to confirm removing the selected license plate
     */
    private void confirmRemoveLicensePlate() {
        // Needs mSelectedLicensePlate to be non-null. It is set by a long press, which is also
        // what makes the delete action visible.
        String licensePlateToDelete = getString(R.string.npt_remove_plate_question, mSelectedLicensePlate.getData());
        AlertDialogs.showMessageDialog(getActivity(), licensePlateToDelete,
                (dialog, which) -> removeSelectedPlate(dialog, which), cancel_listener);
    }

    /**
     * Cancelling only dismisses the dialog; the long-pressed plate stays selected.
     */
    private DialogInterface.OnClickListener cancel_listener = (dialog, which) -> dialog.dismiss();

    /** Called when REMOVE action in delete dialog is pressed */
    private void removeSelectedPlate(DialogInterface dialogInterface, int which) {
        // The request carries the long-pressed plate and is retried through RetryingRequestTask,
        // like the fetches.
        RemoveLicensePlateRequest rlpr = new RemoveLicensePlateRequest(mSelectedLicensePlate);
        RetryingRequestTask removeLicensePlateTask = new RetryingRequestTask(getActivity(), rlpr);
        removeLicensePlateTask.setMessageRes(R.string.lpd_removeLicensePlate_title);
        // Besides the progress message, the task is given a toast text for the removal.
        removeLicensePlateTask.setToastMessageRes(R.string.lpd_licensePlateHasBeenRemoved);
        removeLicensePlateTask.execute();
        // RemovePlateCallback receives the dialog so that it can dismiss it when the removal
        // returns a result or an empty response.
        removeLicensePlateTask.setListener(new RemovePlateCallback(this, dialogInterface));
    }

    void reloadLicensePlates() {
        // A reload always goes to the server; the plates stored on the device are not read again.
        fetchAndShowLicensePlates();
    }

    // accessors for the listeners of this package
    String getUserChosenLicensePlate() {
        // Returns the plate number read in onCreateView, not the plate last tapped.
        return mUserChosenLicensePlate;
    }

    LicensePlate getSelectedLicensePlate() {
        return mSelectedLicensePlate;
    }

    void setSelectedLicensePlate(LicensePlate selectedLicensePlate) {
        mSelectedLicensePlate = selectedLicensePlate;
    }
}
