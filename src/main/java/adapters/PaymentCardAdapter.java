/*
 * Lists saved payment cards with a checkbox marking the selected one, whose id is read from the
 * encrypted preference store under CARD_ID at construction. Checking a box passes the card and a
 * SelectionCallback to the subclass's confirmSelection; the callback clears the other checkboxes,
 * persists the id and sets selectedCardId through the static accessors. checkBoxes holds the
 * checkboxes of rows still attached to a window, so the callback can reach them.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import app.callback.SuccessCompleteCallback;
import app.settings.EncryptedPreferenceStore;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.PaymentCard;

public abstract class PaymentCardAdapter extends BaseAdapter {

    private List cards;
    private Context context;
    /**
     * -1 means no selection and is also the default when CARD_ID is absent.
     */
    private long selectedCardId = -1;
    LinkedHashSet checkBoxes = new LinkedHashSet();

    public PaymentCardAdapter(Context c, List cards) {
        this.cards = cards;
        context = c;
        selectedCardId = new EncryptedPreferenceStore(c).getLong("CARD_ID", -1);
    }

    /**
     * Static accessors let SelectionCallback read the context and set the private selection.
     */
    static Context getContext(PaymentCardAdapter adapter) {
        return adapter.context;
    }

    static void setSelectedCardId(PaymentCardAdapter adapter, long selectedCardId) {
        adapter.selectedCardId = selectedCardId;
    }

    /**
     * Unchecking is reverted by checking the box again; checking starts confirmation, and the
     * callback settles the final state.
     */
    private void onCheckedChanged(final PaymentCard card, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            confirmSelection(card, new SelectionCallback(this, buttonView, card));
        } else {
            buttonView.setChecked(true);
        }
        notifyDataSetChanged();
    }


    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Custom method to insert a String into another String at a given position
     *
     * @param base   base String
     * @param insert String to be inserted
     * @param pos    position of insertion
     * @return a String formed by insert String into a base String
     */
    public String insertAt(String base, String insert, int pos) {
        // Example: base "1225" with "." inserted at 2 gives "12.25"; a pos outside 0 to the base
        // length makes substring throw.
        return base.substring(0, pos) + insert + base.substring(pos);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((PaymentCard) cards.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final PaymentCard card = (PaymentCard) cards.get(position);

        LayoutInflater inflater = LayoutInflater.from(context);

        View rootView = inflater.inflate(R.layout.list_item_payment_card, parent, false);

        TextView paymentCardNumber = rootView.findViewById(R.id.payment_card_number);

        TextView paymentCardValidTo = rootView.findViewById(R.id.payment_valid_to);

        CheckBox selectedCardCheckbox = rootView.findViewById(R.id.selected_card_checkbox);
        // Checkboxes still attached to a window are kept so that SelectionCallback can clear them all.
        for (Iterator it = checkBoxes.iterator(); it.hasNext(); ) {
            if (!((View) it.next()).isAttachedToWindow()) {
                it.remove();
            }
        }
        checkBoxes.add(selectedCardCheckbox);

        // With one card the checkbox follows the card's default flag; with more, it follows the
        // stored selected id.
        if (getCount() == 1) {

            selectedCardCheckbox.setChecked(card.isDefaultCard());
        } else {
            selectedCardCheckbox.setChecked(card.getId() == selectedCardId);
        }

        // The listener is attached after setChecked, so the state set while binding does not start
        // a confirmation.
        selectedCardCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> PaymentCardAdapter.this.onCheckedChanged(card, buttonView, isChecked));

        // For validTo "1225", the dot at 2 gives "12.25" and "20" at 3 gives "12.2025".
        String cardValidTo = insertAt(card.getValidTo(), ".", 2);
        cardValidTo = insertAt(cardValidTo, "20", 3);

        paymentCardNumber.setText(context.getString(R.string.dp_msg_paymentcard) + card.getNumber());

        paymentCardValidTo.setText(context.getString(R.string.dp_msg_paymentcard_validto) + cardValidTo);

        return rootView;
    }

    public abstract void confirmSelection(PaymentCard card, SuccessCompleteCallback success);

}
