/*
 * Completes a payment card selection started by PaymentCardAdapter. On success it unchecks every
 * tracked checkbox, checks the pressed one, and stores the card id both in the encrypted
 * preferences under CARD_ID and in the adapter.
 */
package adapters;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Iterator;

import app.callback.SuccessCompleteCallback;
import app.settings.EncryptedPreferenceStore;

import pl.melsavo.app.model.pojo.PaymentCard;

class SelectionCallback implements SuccessCompleteCallback {
    final PaymentCardAdapter adapter;
    final CompoundButton button;
    final PaymentCard card;

    SelectionCallback(PaymentCardAdapter adapter, CompoundButton button, PaymentCard card) {
        this.adapter = adapter;
        this.button = button;
        this.card = card;
    }

    @Override
    public void onSuccess(Object object) {
        Iterator iterator = adapter.checkBoxes.iterator();
        while (iterator.hasNext()) {
            ((CheckBox) iterator.next()).setChecked(false);
        }
        button.setChecked(true);
        new EncryptedPreferenceStore(PaymentCardAdapter.getContext(adapter)).putLong("CARD_ID", card.getId());
        PaymentCardAdapter.setSelectedCardId(adapter, card.getId());
    }

    /**
     * Every tracked checkbox is unchecked and the adapter redrawn, so the rows are rebuilt from
     * the stored selection.
     */
    @Override
    public void onComplete() {
        Iterator iterator = adapter.checkBoxes.iterator();
        while (iterator.hasNext()) {
            ((CheckBox) iterator.next()).setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }
}
