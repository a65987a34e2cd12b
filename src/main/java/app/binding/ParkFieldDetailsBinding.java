/*
 * Holds typed references to the fourteen child views of the fragment_parkfield_details layout and
 * to its LinearLayout root. These are text views for info, location, price, start date and time
 * with their labels, the ticket title, the plate letter and number, a plate image and container, a
 * main LinearLayout and the nptStartTicket Button. inflate builds the tree and passes its root to
 * bind, and bind can also be given a tree inflated elsewhere. bind looks up each child in a fixed
 * order and returns an instance only when every one is present; otherwise it throws, so a built
 * instance has no null fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import pl.melsavo.app.R;

public final class ParkFieldDetailsBinding {

    @NonNull
    public final TextView info;

    /**
     * Looked up by R.id.licene_plate_container, the same ID that ParkFieldDownloadTicketBinding
     * and ParkFieldPaidBinding use for their field of this name.
     */
    @NonNull
    public final RelativeLayout licensePlateContainer;

    @NonNull
    public final ImageView licensePlateImage;

    @NonNull
    public final TextView location;

    /**
     * Typed as LinearLayout here, while ParkFieldPaidBinding binds R.id.main_view as a ScrollView,
     * so each layout's main_view must match the cast used in its own bind.
     */
    @NonNull
    public final LinearLayout mainView;

    @NonNull
    public final Button nptStartTicket;

    /**
     * Private and exposed only through getRoot; it holds the view that bind received, cast to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView plateLetter;

    @NonNull
    public final TextView platesNumber;

    @NonNull
    public final TextView price;

    @NonNull
    public final TextView priceLabel;

    @NonNull
    public final TextView startDate;

    @NonNull
    public final TextView startTime;

    @NonNull
    public final TextView startTimeLabel;

    @NonNull
    public final TextView ticketViewTitle;

    private ParkFieldDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView info,
                                    @NonNull RelativeLayout licensePlateContainer, @NonNull ImageView licensePlateImage,
                                    @NonNull TextView location, @NonNull LinearLayout mainView,
                                    @NonNull Button nptStartTicket, @NonNull TextView plateLetter,
                                    @NonNull TextView platesNumber, @NonNull TextView price,
                                    @NonNull TextView priceLabel, @NonNull TextView startDate,
                                    @NonNull TextView startTime, @NonNull TextView startTimeLabel,
                                    @NonNull TextView ticketViewTitle) {
        this.rootView = rootView;
        this.info = info;
        this.licensePlateContainer = licensePlateContainer;
        this.licensePlateImage = licensePlateImage;
        this.location = location;
        this.mainView = mainView;
        this.nptStartTicket = nptStartTicket;
        this.plateLetter = plateLetter;
        this.platesNumber = platesNumber;
        this.price = price;
        this.priceLabel = priceLabel;
        this.startDate = startDate;
        this.startTime = startTime;
        this.startTimeLabel = startTimeLabel;
        this.ticketViewTitle = ticketViewTitle;
    }

    @NonNull
    public static ParkFieldDetailsBinding bind(@NonNull View rootView) {
        // Holds the ID of the current lookup and is overwritten before each search, so on failure
        // the exception reports the first ID, in this order, that was not found. For example, if
        // info through price resolve but priceLabel does not, the message names R.id.priceLabel
        // and the lookups after it never run.
        int id;
        id = R.id.info;
        TextView info = (TextView) ViewBindings.findChildViewById(rootView, id);
        // Each nested check goes on only when the previous view was found; the order of these
        // lookups, not the order of the fields, decides which missing ID gets reported.
        if (info != null) {
            id = R.id.licene_plate_container;
            RelativeLayout licensePlateContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (licensePlateContainer != null) {
                id = R.id.license_plate_image;
                ImageView licensePlateImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (licensePlateImage != null) {
                    id = R.id.location;
                    TextView location = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (location != null) {
                        id = R.id.main_view;
                        LinearLayout mainView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (mainView != null) {
                            id = R.id.npt_start_ticket;
                            Button nptStartTicket = (Button) ViewBindings.findChildViewById(rootView, id);
                            if (nptStartTicket != null) {
                                id = R.id.plateLetter;
                                TextView plateLetter = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (plateLetter != null) {
                                    id = R.id.plates_number;
                                    TextView platesNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (platesNumber != null) {
                                        id = R.id.price;
                                        TextView price = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (price != null) {
                                            id = R.id.priceLabel;
                                            TextView priceLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (priceLabel != null) {
                                                id = R.id.startDate;
                                                TextView startDate = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (startDate != null) {
                                                    id = R.id.startTime;
                                                    TextView startTime = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (startTime != null) {
                                                        id = R.id.startTimeLabel;
                                                        TextView startTimeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (startTimeLabel != null) {
                                                            id = R.id.ticket_view_title;
                                                            TextView ticketViewTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (ticketViewTitle != null) {
                                                                // The root must itself be a LinearLayout; any other
                                                                // root type fails this cast with ClassCastException
                                                                // even when all fourteen children were found.
                                                                return new ParkFieldDetailsBinding((LinearLayout) rootView, info,
                                                                        licensePlateContainer, licensePlateImage, location, mainView, nptStartTicket,
                                                                        plateLetter, platesNumber, price, priceLabel, startDate, startTime,
                                                                        startTimeLabel, ticketViewTitle);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric ID into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ParkFieldDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut that inflates with no parent and does not attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParkFieldDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so that inflate returns the layout's own root and not the
        // parent. When a parent is given it still supplies layout params for the root, and when
        // attachToParent is true it must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.fragment_parkfield_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRoot() {
        // Returns the same LinearLayout that bind received.
        return rootView;
    }
}
