/*
 * Handles a successful card deletion. If the deleted card was the stored default, it resets the
 * default payment type in the encrypted store and posts the same change to DefaultPaymentHelper on
 * the main thread. Then, if the fragment still has an activity, it sets the fragment up for a
 * post-delete reload and fetches the list again.
 */
package pl.melsavo.app.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.actions.DefaultPaymentHelper;

import pl.melsavo.app.model.pojo.PaymentCard;

import app.callback.SuccessCompleteCallback;

import app.settings.EncryptedPreferenceStore;

class PaymentCardDeleteCallback implements SuccessCompleteCallback {
    final PaymentCardsManagerFragment fragment;
    final Context context;
    final PaymentCard card;

    PaymentCardDeleteCallback(PaymentCardsManagerFragment fragment, Context context, PaymentCard card) {
        this.fragment = fragment;
        this.context = context;
        this.card = card;
    }

    @Override
    public void onSuccess(Object object) {
        EncryptedPreferenceStore store = new EncryptedPreferenceStore(context);
        Activity activity = fragment.getActivity();
        // -1 means no stored card. If the deleted card was the default, fall back to "MELSAVO"
        // with no card id.
        if (store.getLong("CARD_ID", -1L) == card.getId().longValue()) {
            store.putString("DEFAULT_PAYMENT_TYPE", "MELSAVO");
            store.putLong("CARD_ID", -1L);
            new Handler(Looper.getMainLooper()).post(() -> DefaultPaymentHelper.changePaymentType(context, "MELSAVO", -1L, null));
        }
        // The preference reset above happens even when the fragment is detached; only the list
        // reload needs an activity.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> onCardDeleted());
        fragment.clearList();
        fragment.fetchPaymentCardsFromTask();
    }

    @Override
    public void onComplete() {
    }

    /**
     * FROM_DELETING_CARD makes an empty reply keep polling, the counter gets a full set of
     * retries, and the card count drops by one.
     */
    private void onCardDeleted() {
        fragment.setPaymentCardsRequestState(PaymentCardsManagerFragment.REQUEST_STATE.FROM_DELETING_CARD);
        fragment.setFetchingCardsCounter(5);
        fragment.mPaymentCardsCount--;
    }
}
