/*
 * Shows the user's saved favorite tickets of three kinds (parking, long-distance, public
 * transport) in one list and opens the right preview for a tapped item. onCreateView builds the
 * list, and the item click handler sends each entry, by its runtime type, to one open method per
 * kind. Parking favorites with options first fetch a price through a retrying request and are
 * rebuilt with the returned values. Public transport favorites are first checked against a
 * per-provider lock kept in encrypted preferences. Toolbar navigation, the empty-list dialog and a
 * dialog result of 0 all end in dismissAndNotify.
 */
package pl.melsavo.app.fragments.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.Date;
import java.util.List;

import app.support.TimeUtils;

import app.util.FragmentKt;

import adapters.FavoriteTicketAdapter;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import app.dialogs.AlertDialogs;

import app.parking.ParkingFavorites;

import app.ticket.FavoriteLdtTickets;

import app.ticket2.TariffUpdater;
import app.ticket2.TicketFavorites;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.ldt.LDTNewTicketPreviewFragment;
import pl.melsavo.app.fragments.parking.ActiveParkingTicketFragment;
import pl.melsavo.app.fragments.parking.NewParkingTicketPreviewFragment;
import pl.melsavo.app.fragments.public_transport.NewPublicTransportTicketPreviewFragment;
import pl.melsavo.app.model.pojo.ldtransport.FavoriteLDTTicket;
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket;
import pl.melsavo.app.model.pojo.parking.ParkingOption;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

import device.DeviceIdentity;

import parking.GetParkingTicketPrice;

public class FavoriteTicketsFragment  extends MelsavoBaseFragment {

    /**
     * Builds a new favorite that keeps the stored area, sub-area and pricing index but takes the
     * fetched duration, price and dates. It is passed under the same "FAVORITE_TICKET" key as the
     * other previews, and unlike them it is shown through showFragment rather than openFragment.
     */
    private void showParkingTicketPreview(FavoriteParkingTicket ticket, int duration, long price, Date validationDate, Date expirationDate) {
        ticket = new FavoriteParkingTicket(ticket.getParkingAreaListElement(), ticket.getParkingTariffSubArea(),ticket.getParkingPricingIndex(),duration,price,validationDate,expirationDate);
        NewParkingTicketPreviewFragment fragment = new NewParkingTicketPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("FAVORITE_TICKET",ticket);
        fragment.setArguments(bundle);
        this.getCallback().showFragment(fragment);
    }

    /**
     * Runs the price request on a RetryingRequestTask that shows the price-fetching message. A
     * preview opens only from onSuccess, once a result has arrived.
     */
    private void fetchPriceAndShowPreview(final FavoriteParkingTicket ticket, GetParkingTicketPrice getParkingTicketPrice) {
        RetryingRequestTask task = new RetryingRequestTask(getActivity(), getParkingTicketPrice);
        task.setMessageRes(R.string.msg_fetching_ticket_price);
        task.setListener(new AbstractAsyncTask.TaskListener() {
            @Override
            public void onSuccess(Object object) {
                // The cast assumes the task delivers a ParkingTicket. Its validation and
                // expiration values are turned into Date objects with getTime before being passed
                // on.
                ParkingTicket result = (ParkingTicket) object;
                showParkingTicketPreview(ticket,result.getDuration(),result.getPrice(),result.getValidationDate().getTime(),result.getExpirationDate().getTime());
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
        task.execute();
    }

    private void onToolbarNavigationClick(View view) {
        dismissAndNotify();
    }

    private void onNoTicketsDismissed(DialogInterface dialog, int which) {
        dismissAndNotify();
    }

    private void onBackNavigationClick(View view) {
        dismissAndNotify();
    }

    /**
     * The adapter is passed in because the click lambda captures it. An item that matches none of
     * the three favorite types is ignored.
     */
    private void onFavoriteItemClick(FavoriteTicketAdapter mFavoriteTicketsAdapter, AdapterView<?> parent, View view, int position, long id) {
        Object object = mFavoriteTicketsAdapter.getItem(position);
        if(object instanceof FavoriteLDTTicket) {
            openLdtTicketPreview((FavoriteLDTTicket)object);
        } else if(object instanceof FavoriteParkingTicket) {
            openParkingTicket((FavoriteParkingTicket)object);
        } else if(object instanceof FavoritePublicTransportTicket) {
            openPublicTransportTicket((FavoritePublicTransportTicket)object);
        }
    }

    private void openLdtTicketPreview(FavoriteLDTTicket ticket) {
        LDTNewTicketPreviewFragment fragment = new LDTNewTicketPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("FAVORITE_TICKET",ticket);
        fragment.setArguments(bundle);
        this.getCallback().openFragment(fragment);
    }

    private void openParkingTicket(final FavoriteParkingTicket ticket) {
        // While Constants.firstRun is set, parking is blocked: only a link dialog with the
        // parking-disabled title appears and nothing opens.
        if(Constants.firstRun) {
            CharSequence message = FragmentKt.buildJaltaVikMessage(this);
            AlertDialogs.showLinkDialog(getActivity(), true, getString(R.string.parking_diabled_pop_up_title), message, null);
            return;
        }
        // A sub-area with parking options needs a server price first. Without options, the
        // favorite opens directly, or the active ticket screen opens instead.
        if(ticket.getParkingTariffSubArea().getParkingOptions() != null) {
            fetchParkingPriceAndOpen(ticket);

        } else {
            showParkingTicketOrActive(ticket);
        }
    }

    private void fetchParkingPriceAndOpen(FavoriteParkingTicket ticket) {
        // The option is read at the stored pricing index plus one, so a stored index of 0 selects
        // the second entry of the options array.
        ParkingOption option = ticket.getParkingTariffSubArea().getParkingOptions()[ticket.getParkingPricingIndex() + 1];
        fetchPriceAndShowPreview(ticket, new GetParkingTicketPrice(option.getDuration(),
                        ticket.getParkingTariffId(),ticket.getParkingTariffSubArea().getId(),
                        DeviceIdentity.get(getActivity()))
        );
    }

    /**
     * Opens nothing when no accessor is returned. When a parking ticket is already active, the
     * active ticket screen replaces the new-ticket preview.
     */
    private void showParkingTicketOrActive(FavoriteParkingTicket ticket) {
        ActiveTicketsAccessor activeTickets = ActiveTicketsAccessor.getInstance(getActivity());
        if(activeTickets != null) {
            if(activeTickets.getActiveParkingTicket(getActivity()) != null) {
                this.getCallback().openFragment(new ActiveParkingTicketFragment());
            } else {
                NewParkingTicketPreviewFragment fragment = new NewParkingTicketPreviewFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("FAVORITE_TICKET",ticket);
                fragment.setArguments(bundle);
                this.getCallback().openFragment(fragment);
            }
        }
    }

    /**
     * Every lock value is stored under a base key followed by "_" and the provider id; for
     * provider 7 the time is read from pinLockTimeKey + "_7".
     */
    private void openPublicTransportTicket(FavoritePublicTransportTicket ticket) {
        int providerId = ticket.getProvider().getId();
        PreferenceStore store = new EncryptedPreferenceStore(getActivity());
        // The lock check runs only when both the provider key and the time key exist; otherwise
        // the preview opens at once.
        if(store.contains(PreferenceStore.pinLockProviderKey+"_"+providerId) &&
           store.contains(PreferenceStore.pinLockTimeKey+"_"+providerId)) {
            int tries = store.getInt(PreferenceStore.lockTriesKey+"_"+providerId,0);
            // The lock time is stored as a string. Because the contains check above guarantees the
            // key exists, the empty default is not what gets parsed.
            long lockTime = Long.parseLong(store.getString(PreferenceStore.pinLockTimeKey+"_"+providerId,""));
            int storedProvider = store.getInt(PreferenceStore.pinLockProviderKey+"_"+providerId,-1);
            String stateCode = store.getString(PreferenceStore.pinLockTypeKey+"_"+providerId,"");
            // Picks the message by lock state code: the PIN text, the lock-time text, or the
            // generic time text for any other code.
            String string = "STATE_APP_PROVIDER_PIN".equals(stateCode)?getString(R.string.pin_locked_pin):"STATE_APP_PROVIDER_LOCKTIME"
                    .equals(stateCode)?getString(R.string.pin_locked_locktime):getString(R.string.pin_locked_time);
            long current = TimeUtils.fetchServerTime();
            // The try limit comes from the provider's cached tariff, read as LOCK_TRIES with a
            // default of 0.
            int currTries = TariffUpdater.loadCachedTariff(getActivity(), providerId).getInt("LOCK_TRIES",0);
            long compareTime = current;
            // Provider is still locked: show the remaining lock time in minutes
            if(storedProvider == providerId && compareTime<lockTime && tries>=currTries) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Integer division truncates and the +1 keeps the count above zero. With 90,000 ms
                // left this gives 1 + 1 = 2 minutes, and with exactly 120,000 ms left it gives 3.
                long lockMins = (lockTime - current)/1000/60+1;
                // The dialog cannot be cancelled, so it closes only through its OK button.
                builder.setCancelable(false);
                builder.setMessage(string+ " " + lockMins);
                builder.setPositiveButton("OK", (dialog,which) -> dialog.dismiss());
                builder.create().show();
                return;
            }
            // Once the lock has ended on the server clock, the try counter is reset to 0. When
            // current equals lockTime exactly, nothing is reset.
            if(current>lockTime) {
                int cleared = 0;
                store.putInt(PreferenceStore.lockTriesKey+"_"+providerId,cleared);
            }
        }
        NewPublicTransportTicketPreviewFragment fragment = new NewPublicTransportTicketPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("FAVORITE_TICKET",ticket);
        fragment.setArguments(bundle);
        this.getCallback().openFragment(fragment);
    }

    /**
     * Entries are appended to the list returned for parking favorites, in the order parking,
     * long-distance, then public transport. The list is raw because it mixes the three types.
     */
    private void setupFavoritesList(View view) {
        ListView mFavoriteTicketsList = (ListView)view.findViewById(R.id.favorite_tickets_list);
        List mTicketsList = ParkingFavorites.getFavorites(getActivity());
        List<FavoriteLDTTicket> favoriteLdtTickets = FavoriteLdtTickets.getFavorites(getActivity());
        List<FavoritePublicTransportTicket> favoriteTickets = TicketFavorites.loadFavorites(getActivity());
        mTicketsList.addAll(favoriteLdtTickets);
        mTicketsList.addAll(favoriteTickets);
        // With no favorites at all, no adapter is set and a dialog is shown. Its button leads back
        // through goBackListener.
        if(mTicketsList.size() == 0) {
            AlertDialogs.showMessageResDialog(getActivity(), R.string.no_favorite_tickets_msg, goBackListener);
            return;
        }
        FavoriteTicketAdapter mFavoriteTicketsAdapter = new FavoriteTicketAdapter(getActivity(), mTicketsList);
        mFavoriteTicketsList.setAdapter(mFavoriteTicketsAdapter);
        mFavoriteTicketsList.setOnItemClickListener((parent,v,position,id)->onFavoriteItemClick(mFavoriteTicketsAdapter,parent,v,position,id));
    }


    /**
     * The arrow icon, home-as-up and title are set only when a sub-bar exists. The navigation
     * listener and back arrow are set whenever a toolbar exists.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subBar) {
        if(subBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            toolbar.setTitle(R.string.favorite_fragment_title);
        }
        if(toolbar != null) {
            toolbar.setNavigationOnClickListener((view)->onToolbarNavigationClick(view));
            setupBackArrow(toolbar);
        }
    }

    @Override
    public void onDialogResult(int result) {
        // Only a result of 0 closes the fragment; any other value leaves it open.
        if(result == 0) {
            dismissAndNotify();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called, where the favorite and parking menu
        // groups are hidden on this screen.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.id.group_favorite,false);
        menu.setGroupVisible(R.id.group_parking,false);
    }

    /**
     * Kept as a field so the empty-list dialog in setupFavoritesList can use it.
     */
    DialogInterface.OnClickListener goBackListener = (dialog,which)->onNoTicketsDismissed(dialog,which);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_tickets_providers_list,container,false);
        setupFavoritesList(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume to reapply the back listener, title, cleared subtitle and back arrow
        // on the shared toolbar from the base class.
        mToolbar.setNavigationOnClickListener((view)->onBackNavigationClick(view));
        mToolbar.setTitle(R.string.favorite_fragment_title);
        mToolbar.setSubtitle("");
        setupBackArrow(mToolbar);
    }
}
