/*
 * Holds typed references to the twelve child views of the fragment_parkfield_paid layout and to
 * its LinearLayout root. These are text views for end time, time left, location, price, start
 * time, ticket id and title, the plate letter and number over a plate image and container, and a
 * ScrollView as the main view; unlike the other parking-field bindings, it binds no Button.
 * inflate builds the tree and passes its root to bind. bind looks up the children in a fixed order
 * and builds an instance only when all are present, so its fields are never null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import pl.melsavo.app.R;

public final class ParkFieldPaidBinding {

    @NonNull
    public final TextView endTime;

    @NonNull
    public final TextView leftTime;

    @NonNull
    public final RelativeLayout licensePlateContainer;

    @NonNull
    public final ImageView licensePlateImage;

    @NonNull
    public final TextView location;

    /**
     * A ScrollView here, while ParkFieldDetailsBinding and ParkFieldDownloadTicketBinding cast the
     * same R.id.main_view to LinearLayout.
     */
    @NonNull
    public final ScrollView mainView;

    /**
     * Private and exposed through getRoot; it is the view passed to bind, cast to LinearLayout.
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
    public final TextView startTime;

    @NonNull
    public final TextView ticketId;

    @NonNull
    public final TextView ticketViewTitle;

    /**
     * Only bind invokes this, after all twelve children have been found.
     */
    private ParkFieldPaidBinding(@NonNull LinearLayout rootView, @NonNull TextView endTime,
                                 @NonNull TextView leftTime, @NonNull RelativeLayout licensePlateContainer,
                                 @NonNull ImageView licensePlateImage, @NonNull TextView location,
                                 @NonNull ScrollView mainView, @NonNull TextView plateLetter,
                                 @NonNull TextView platesNumber, @NonNull TextView price,
                                 @NonNull TextView startTime, @NonNull TextView ticketId,
                                 @NonNull TextView ticketViewTitle) {
        this.rootView = rootView;
        this.endTime = endTime;
        this.leftTime = leftTime;
        this.licensePlateContainer = licensePlateContainer;
        this.licensePlateImage = licensePlateImage;
        this.location = location;
        this.mainView = mainView;
        this.plateLetter = plateLetter;
        this.platesNumber = platesNumber;
        this.price = price;
        this.startTime = startTime;
        this.ticketId = ticketId;
        this.ticketViewTitle = ticketViewTitle;
    }

    @NonNull
    public static ParkFieldPaidBinding bind(@NonNull View rootView) {
        // Set before every lookup, so when one fails it still holds the ID that is missing. For
        // example, if all views up to ticket_id resolve but ticket_view_title does not, the
        // message names R.id.ticket_view_title.
        int id;
        id = R.id.endTime;
        TextView endTime = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (endTime != null) {
            id = R.id.leftTime;
            TextView leftTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (leftTime != null) {
                // Looked up by R.id.licene_plate_container as spelled, which is shared with the
                // other parking-field bindings.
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
                            ScrollView mainView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                            if (mainView != null) {
                                id = R.id.plateLetter;
                                TextView plateLetter = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (plateLetter != null) {
                                    id = R.id.plates_number;
                                    TextView platesNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (platesNumber != null) {
                                        id = R.id.price;
                                        TextView price = (TextView) ViewBindings.findChildViewById(rootView, id);
                                        if (price != null) {
                                            id = R.id.startTime;
                                            TextView startTime = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (startTime != null) {
                                                id = R.id.ticket_id;
                                                TextView ticketId = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (ticketId != null) {
                                                    id = R.id.ticket_view_title;
                                                    TextView ticketViewTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (ticketViewTitle != null) {
                                                        // The root must be a LinearLayout even though
                                                        // mainView inside it is a ScrollView; any other root
                                                        // type fails this cast.
                                                        return new ParkFieldPaidBinding((LinearLayout) rootView, endTime, leftTime,
                                                                licensePlateContainer, licensePlateImage, location, mainView, plateLetter,
                                                                platesNumber, price, startTime, ticketId, ticketViewTitle);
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
        // Reached only after a failed lookup; the message carries the resource name of the ID
        // still held in id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ParkFieldPaidBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ParkFieldPaidBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the returned view is the layout's own root; the addView
        // below attaches it when asked, and then parent must not be null.
        View root = inflater.inflate(R.layout.fragment_parkfield_paid, parent, false);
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
