/*
 * Holds typed references to the eleven child views of the fragment_parkfield_download_ticket
 * layout and to its LinearLayout root. These are a change-plates header, two info texts, a subarea
 * text and a title, the plate letter and number over a plate image and container, a main
 * LinearLayout and the nptStartTicket Button. inflate builds the tree and hands its root to bind;
 * bind can also be called directly. Every child is looked up in a fixed order, and an instance is
 * returned only when all are present, so none of its fields is null.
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

public final class ParkFieldDownloadTicketBinding {

    @NonNull
    public final TextView changePlatesHeader;

    @NonNull
    public final TextView info1;

    @NonNull
    public final TextView info2;

    @NonNull
    public final RelativeLayout licensePlateContainer;

    @NonNull
    public final ImageView licensePlateImage;

    /**
     * A LinearLayout here; the same R.id.main_view is cast to ScrollView in ParkFieldPaidBinding.
     */
    @NonNull
    public final LinearLayout mainView;

    @NonNull
    public final Button nptStartTicket;

    /**
     * Private and reached through getRoot; it is the view given to bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView plateLetter;

    @NonNull
    public final TextView platesNumber;

    @NonNull
    public final TextView ticketViewSubarea;

    @NonNull
    public final TextView ticketViewTitle;

    /**
     * Called only from bind once all eleven children have been found.
     */
    private ParkFieldDownloadTicketBinding(@NonNull LinearLayout rootView,
                                           @NonNull TextView changePlatesHeader, @NonNull TextView info1,
                                           @NonNull TextView info2, @NonNull RelativeLayout licensePlateContainer,
                                           @NonNull ImageView licensePlateImage, @NonNull LinearLayout mainView,
                                           @NonNull Button nptStartTicket, @NonNull TextView plateLetter,
                                           @NonNull TextView platesNumber, @NonNull TextView ticketViewSubarea,
                                           @NonNull TextView ticketViewTitle) {
        this.rootView = rootView;
        this.changePlatesHeader = changePlatesHeader;
        this.info1 = info1;
        this.info2 = info2;
        this.licensePlateContainer = licensePlateContainer;
        this.licensePlateImage = licensePlateImage;
        this.mainView = mainView;
        this.nptStartTicket = nptStartTicket;
        this.plateLetter = plateLetter;
        this.platesNumber = platesNumber;
        this.ticketViewSubarea = ticketViewSubarea;
        this.ticketViewTitle = ticketViewTitle;
    }

    @NonNull
    public static ParkFieldDownloadTicketBinding bind(@NonNull View rootView) {
        // Overwritten before each lookup, so after a failure it names the view that was missing.
        // For example, if change_plates_header itself is absent, the message names
        // R.id.change_plates_header and none of the other lookups run.
        int id;
        id = R.id.change_plates_header;
        TextView changePlatesHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (changePlatesHeader != null) {
            id = R.id.info1;
            TextView info1 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (info1 != null) {
                id = R.id.info2;
                TextView info2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (info2 != null) {
                    // Uses R.id.licene_plate_container as spelled, which is the same ID that the
                    // other parking-field bindings look up.
                    id = R.id.licene_plate_container;
                    RelativeLayout licensePlateContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                    if (licensePlateContainer != null) {
                        id = R.id.license_plate_image;
                        ImageView licensePlateImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (licensePlateImage != null) {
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
                                            id = R.id.ticket_view_subarea;
                                            TextView ticketViewSubarea = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (ticketViewSubarea != null) {
                                                id = R.id.ticket_view_title;
                                                TextView ticketViewTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (ticketViewTitle != null) {
                                                    // The root must be a LinearLayout, or this cast
                                                    // throws ClassCastException after all the lookups
                                                    // have succeeded.
                                                    return new ParkFieldDownloadTicketBinding((LinearLayout) rootView, changePlatesHeader,
                                                            info1, info2, licensePlateContainer, licensePlateImage, mainView, nptStartTicket,
                                                            plateLetter, platesNumber, ticketViewSubarea, ticketViewTitle);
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
        // Reached only when some lookup returned null; the numeric ID is turned into its resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ParkFieldDownloadTicketBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and does not attach the result.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParkFieldDownloadTicketBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the layout's own root; the
        // addView below attaches it when asked, and in that case parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_parkfield_download_ticket, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRoot() {
        // Returns the root that bind received.
        return rootView;
    }
}
