/*
 * Loads the payment card list asynchronously and offers the cards in a single-choice dialog
 * labelled by card number, with the card whose id equals chosenCardId preselected. Every outcome
 * goes back through the StatusListener: an empty list calls onFinish, a picked card passes its id
 * as a string to onError, and both Cancel and a load failure call onStart.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import app.actions.PaymentCardTasks;

import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.PaymentCard;

import app.callback.ListLoadCallback;
import app.callback.StatusListener;

public abstract class PaymentCardDialogs {

    public static void showPaymentCardChooser(final Context context, final boolean cancelable, long chosenCardId, final StatusListener listener) {
        PaymentCardTasks.loadPaymentCardList(context, new ListLoadCallback() {
            @Override
            public void onList(final List cards) {
                if (cards.size() == 0) {
                    listener.onFinish();
                } else {
                    final String[] items = new String[cards.size()];
                    // Stays -1, which leaves no item checked, when no card has the id
                    // chosenCardId; e.g. ids 5, 9, 12 with chosenCardId 9 give chosen 1.
                    int chosen = -1;
                    for (int i = 0; i < cards.size(); i++) {
                        items[i] = "" + ((PaymentCard) cards.get(i)).getNumber();
                        if (((PaymentCard) cards.get(i)).getId() == chosenCardId) {
                            chosen = i;
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(R.string.dp_msg_choose_payment_card);
                    // Tapping an item closes the dialog at once, so a selection needs no separate
                    // confirm button.
                    builder.setSingleChoiceItems(items, chosen, (dialog, item) -> {
                            dialog.dismiss();
                            listener.onError("" + ((PaymentCard)cards.get(item)).getId());
                    });
                    builder.setNegativeButton(R.string.button_cancel, (dialog, item) -> {
                            dialog.dismiss();
                            listener.onStart();
                    });
                    builder.setCancelable(cancelable);
                    builder.create();
                    builder.show();
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onStart();
            }
        });
    }
}
