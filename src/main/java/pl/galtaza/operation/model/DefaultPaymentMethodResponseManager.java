/*
 * Maps the method field of a default-payment response to a saved default payment type and an
 * optional TimerListener callback. Both CARD and PAYU_CARD go through cardResponse, which saves
 * the type and card id and then lets paymentMethodCard choose the callback. FLEET, BLIK and
 * MOBILTEK each save their own name and fire one callback. A null or unrecognized method, like a
 * disabled default, saves MELSAVO and fires onResume, and each callback runs only when a listener
 * was given.
 */
package pl.galtaza.operation.model;

import android.content.Context;

import app.actions.DefaultPaymentHelper;

import pl.melsavo.app.model.pojo.DefaultPaymentMethod;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.utils.MobiltekUtils;

import app.callback.TimerListener;

public class DefaultPaymentMethodResponseManager {

    /**
     * A card id in the response replaces the passed default. If saving or notifying throws, the
     * saved type falls back to MELSAVO and onResume fires instead.
     */
    private void cardResponse(Context context, DefaultPaymentMethod response, TimerListener listener, Long defaultCardId, String payUCardTypePayment) {
        try {

            if (response.getCardId() != null) {
                defaultCardId = response.getCardId();
            }
            DefaultPaymentHelper.saveCardPaymentType(context, payUCardTypePayment, defaultCardId);
            if (listener != null) {
                paymentMethodCard(payUCardTypePayment, defaultCardId, listener);
            }

        } catch (Exception e) {
            DefaultPaymentHelper.saveDefaultPaymentType(context, "MELSAVO");

            if (listener != null) {
                listener.onResume();
            }

        }
    }

    /**
     * Only reached with a non-null listener, for example "PAYU_CARD" with id 5 fires onSkip(5),
     * while "CARD" with id 5 fires onTick(5).
     */
    private void paymentMethodCard(String payUCardTypePayment, Long defaultCardId, TimerListener listener) {
        if (payUCardTypePayment.equals("PAYU_CARD")){
            listener.onSkip(defaultCardId);
        }else{
            listener.onTick(defaultCardId);
        }
    }

    /**
     * Runs the full handling with no listener, so only the saved payment type changes.
     */
    public void manageMethodPaymentResponse(Context context, DefaultPaymentMethod response) {
        manageMethodPaymentResponse(context, response, null);
    }

    public void manageMethodPaymentResponse(Context context, DefaultPaymentMethod response, TimerListener listener) {

        // Zero is the card id that gets saved when the response carries no card id of its own.
        Long defaultCardId = 0L;
        String method = response.getMethod();
        // A disabled default saves MELSAVO, fires onResume and skips the method checks below.
        if (!Constants.defaultEnabled) {
            DefaultPaymentHelper.saveDefaultPaymentType(context, "MELSAVO");
            if (listener != null) {
                listener.onResume();
            }
            return;
        }

        if (method == null) {
            DefaultPaymentHelper.saveDefaultPaymentType(context, "MELSAVO");
            if (listener != null) {
                listener.onResume();
            }
            return;
        } else if (method.equals("PAYU_CARD") && Constants.defaultEnabled) {
            cardResponse(context, response, listener, defaultCardId, "PAYU_CARD");
            return;
        } else if (method.equals("CARD") && Constants.defaultEnabled) {
            cardResponse(context, response, listener, defaultCardId, "CARD");
            return;
        } else if (method.equals("FLEET")) {
            DefaultPaymentHelper.saveDefaultPaymentType(context, "FLEET");

            if (listener != null) {
                listener.onStart();
            }
        } else if (method.equals("BLIK")) {
            DefaultPaymentHelper.saveDefaultPaymentType(context, "BLIK");

            if (listener != null) {
                listener.onStop();
            }

        } else if (method.equals("MOBILTEK")) {
                DefaultPaymentHelper.saveDefaultPaymentType(context, "MOBILTEK");
                // MOBILTEK is already saved at this point, and onPause fires only when getStatute
                // invokes this callback, whatever dto and e hold.
                MobiltekUtils.getStatute(context, (dto, e) -> {
                    if (listener != null) {
                        listener.onPause();
                    }
                });
        } else {
            DefaultPaymentHelper.saveDefaultPaymentType(context, "MELSAVO");
            if (listener != null) {
                listener.onResume();
            }
        }
    }
}
