/*
 * Shows a group of past transport tickets, passed in through the fragment arguments, in a list.
 * Tapping a ticket opens a new-ticket fragment or a ticket summary fragment, depending on whether
 * the ticket is marked not validated. A long press toggles ticket selection through the shared
 * PublicTransportTicketController, which also keeps the options menu and runs the scanner.
 * onCreateView loads the arguments before filling the list and creates the controller afterwards,
 * and the menu callbacks, onResume and onActivityResult all rely on that controller existing.
 */
package pl.melsavo.app.fragments.public_transport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;
import java.util.List;

import app.util.FragmentKt;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.listview.OverScrollListView;

import app.ui.adapter.TicketHistoryAdapter;

public class PublicTransportHistoryTicketsGroupFragment extends MelsavoBaseFragment {

    /**
     * Stays null when the arguments carry no TICKETS_GROUP entry, in which case showTickets leaves
     * the list view without an adapter.
     */
    private List<TransportTicket> mTicketsList;

    private OverScrollListView mTicketsListView;

    /**
     * Zero means no id was passed in. Any other value turns off selection toggling on both click
     * and long press, and the value is passed on to every ticket fragment this screen opens.
     */
    private int previousTicketId = 0;

    private PublicTransportTicketController scanHelper;

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("TICKETS_GROUP")) {
                TicketContainer transportTickets = (TicketContainer) arguments.getSerializable("TICKETS_GROUP");
                // Arrays.asList gives a fixed-size list backed by the container's array, so
                // entries cannot be added to or removed from it.
                mTicketsList = Arrays.asList(transportTickets.getTransportTickets());
            }
            if (arguments.containsKey("NOT_VALIDATED_TICKET_FROM_HISTORY")) {
                previousTicketId = arguments.getInt("NOT_VALIDATED_TICKET_FROM_HISTORY");
            }
        }
    }

    @Override
    public void dismissAndNotify() {
        getCallback().showMessage("");
    }

    @Override
    protected void setupActionBar(ActionBar actionbar, Toolbar toolbar, MelsavoSubBar melsavoSubBar) {
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.go_back);

        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        // Kept so that onResume can attach its navigation listener and back arrow to the same
        // toolbar again.
        mToolbar = toolbar;
        mToolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));
        setupBackArrow(mToolbar);
    }

    /**
     * The click listener captures this adapter, so a clicked position is looked up in the same
     * list that is on screen.
     */
    void showTickets(List<TransportTicket> tickets) {
        if (tickets == null) {
            mTicketsListView.setAdapter(null);
            return;
        }
        TicketHistoryAdapter adapter = new TicketHistoryAdapter(getActivity(), tickets);
        mTicketsListView.setAdapter(adapter);
        mTicketsListView.setOnItemClickListener((parent, view, position, id) ->
                onTicketItemClick(adapter, parent, view, position, id));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to the controller only while FragmentKt.isTopFragment accepts this
        // fragment.
        if (FragmentKt.isTopFragment(this)) {
            scanHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The controller keeps the menu so that onResume can apply the visibility rules from
        // onPrepareOptionsMenu again.
        scanHelper.setMenu(menu);

        MenuItem searchItem = menu.findItem(R.id.action_scan_group);
        // Returning true from the listener marks the click as handled once the scanner has been
        // started.
        searchItem.setOnMenuItemClickListener((item) -> onScanMenuClick(item));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_pt_history_group_list, container, false);
        mTicketsListView = (OverScrollListView) rootView.findViewById(R.id.list_view);

        // This must run before showTickets, because showTickets reads mTicketsList, which
        // loadArguments fills.
        loadArguments();
        bindLongClickListener(mTicketsListView);
        showTickets(mTicketsList);


        // The controller is built only after the list is shown, but the click listeners read
        // scanHelper only when an item is pressed, so it is set by then; both trailing suppliers
        // return null.
        scanHelper = new PublicTransportTicketController(2, getActivity(), getCallback(), () -> {
            return null;
        }, () -> {
            return null;
        });

        setHasOptionsMenu(true);

        return rootView;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.setGroupVisible(R.id.group_scan, false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener((v) -> onResumeNavigationClick(v));
            setupBackArrow(mToolbar);
        }
        // The stored menu is reused so that its groups and items are hidden again on return; the
        // check skips this while the controller holds no menu.
        if (scanHelper.getMenu() != null)
            onPrepareOptionsMenu(scanHelper.getMenu());

    }

    //region Listeners
    private void onNavigationClick(View view) {
        dismissAndNotify();
    }

    private void onTicketItemClick(TicketHistoryAdapter adapter,
                                   AdapterView<?> parent, View view, int position, long id) {
        MelsavoBaseFragment fragment;

        // A tap toggles selection only while a selection exists and no previous ticket id was
        // given. With previousTicketId 5, for example, a tap always opens a ticket fragment.
        if (scanHelper.hasSelection() && previousTicketId == 0) {
            scanHelper.toggleTicketSelection(view, parent, position);
        } else {
            TransportTicket ticket = (TransportTicket) adapter.getItem(position);
            // notValidated is a Boolean object, so null is handled like false and leads to the
            // summary branch.
            if (ticket.notValidated != null && ticket.notValidated) {
                fragment = new PublicTransportNewTicketFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
                arguments.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
                // Only the not-validated branch sets FROM_HISTORY; both branches pass the ticket
                // and previousTicketId under the same keys.
                arguments.putBoolean("FROM_HISTORY", true);
                fragment.setArguments(arguments);
                getCallback().onFragmentOpened(fragment);
            } else {
                fragment = new PublicTransportTicketSummaryFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
                arguments.putInt("NOT_VALIDATED_TICKET_FROM_HISTORY", previousTicketId);
                fragment.setArguments(arguments);
                getCallback().onFragmentOpened(fragment);
            }
        }
    }

    private boolean onScanMenuClick(MenuItem item) {
        scanHelper.startScanner();
        return true;
    }

    private void onResumeNavigationClick(View view) {
        dismissAndNotify();

    }

    private boolean onTicketItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (previousTicketId == 0)
            scanHelper.toggleTicketSelection(view, parent, position);
        // Returning true consumes the long press, so ListView does not also send an item click for
        // the same press.
        return true;
    }
    //endregion

    //region Helpers for listeners
    private void bindLongClickListener(ListView listViewSaved) {
        listViewSaved.setOnItemLongClickListener((parent, view, position, id) -> onTicketItemLongClick(parent, view, position, id));
    }
    //endregion Helpers
}
