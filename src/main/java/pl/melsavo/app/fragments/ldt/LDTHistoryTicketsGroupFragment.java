/*
 * Shows the tickets of one history group in a list and opens a ticket summary for the one tapped.
 * onCreate unpacks the group container from the arguments into a list, and onCreateView binds the
 * list view and passes that list to showTickets. A tap opens PublicTransportTicketSummaryFragment
 * with the ticket stored under the history key. setupActionBar installs the back arrow, onResume
 * installs it again, and every back action ends in goBack with an empty name.
 */
package pl.melsavo.app.fragments.ldt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;
import java.util.List;

import app.ui.adapter.TicketHistoryAdapter;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportTicketSummaryFragment;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.view.MelsavoSubBar;
import pl.melsavo.app.view.listview.OverScrollListView;

public class LDTHistoryTicketsGroupFragment extends MelsavoBaseFragment {

    private OverScrollListView mTicketsListView;
    /**
     * Stays null when the group argument or its container is missing, in which case showTickets
     * clears the adapter.
     */
    private List<LDTTicket> mTicketsList;

    private void onBackClicked(View view) {
        dismissAndNotify();
    }

    /**
     * Reads the tapped ticket from the adapter behind the list, rather than from mTicketsList, and
     * sends it in a new argument bundle.
     */
    private void onTicketClicked(TicketHistoryAdapter ticketsAdapter, AdapterView<?> parent, View view, int position,
                                 long id) {
        TransportTicket ticket = (TransportTicket) ticketsAdapter.getItem(position);

        PublicTransportTicketSummaryFragment ptSummaryFragment = new PublicTransportTicketSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("SUMMARY_TICKET_FROM_HISTORY", ticket);
        ptSummaryFragment.setArguments(args);

        this.getCallback().openFragment(ptSummaryFragment);
    }

    private void onResumeBackClicked(View view) {
        dismissAndNotify();
    }

    @Override
    public void dismissAndNotify() {
        this.getCallback().goBack("");
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.go_back);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        subBar.setVisibility(View.GONE);

        mToolbar = toolbar;
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        setupBackArrow(mToolbar);
    }

    /**
     * A new adapter is built on each call, and the click listener captures that same adapter so a
     * position always resolves against the list being shown.
     */
    void showTickets(List<LDTTicket> tickets) {
        if (tickets == null) {
            mTicketsListView.setAdapter(null);
            return;
        }

        final TicketHistoryAdapter ticketsAdapter = new TicketHistoryAdapter(getActivity(), tickets);
        mTicketsListView.setAdapter(ticketsAdapter);
        mTicketsListView.setOnItemClickListener(
                (parent, view, position, id) -> onTicketClicked(ticketsAdapter, parent, view, position, id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("TICKETS_GROUP")) {
            LDTTicketContainer ticketContainer =
                    (LDTTicketContainer) arguments.getSerializable("TICKETS_GROUP");
            if (ticketContainer != null) {
                // Arrays.asList gives a fixed-size list backed by the container's array.
                mTicketsList = Arrays.asList(ticketContainer.getTickets());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pt_history_group_list, container, false);
        mTicketsListView = (OverScrollListView) rootView.findViewById(R.id.list_view);
        showTickets(mTicketsList);

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
    }

    /**
     * Installs the back listener and back arrow again on each resume, but only once setupActionBar
     * has stored the toolbar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(this::onResumeBackClicked);
            setupBackArrow(mToolbar);
        }
    }
}
