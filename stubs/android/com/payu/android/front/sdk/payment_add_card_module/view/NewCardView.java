/*
 * Stand-in for the PayU SDK's NewCardView (not served): the card entry form. A card is tokenized
 * by PayU, which the stand-in does not reach, so no card comes out of the form. Only a test may
 * hand over the next tokenized card, with tokenizeNext(card).
 */
package com.payu.android.front.sdk.payment_add_card_module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.payu.android.front.sdk.payment_library_payment_methods.model.CardPaymentMethod;

public class NewCardView extends LinearLayout {
    private static CardPaymentMethod nextCard;

    /** For tests only: the card the next getCardPaymentMethod() call returns. */
    public static void tokenizeNext(CardPaymentMethod card) {
        nextCard = card;
    }

    public NewCardView(Context context) {
        super(context);
    }

    public NewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tokenized card, or null when none was produced. */
    public CardPaymentMethod getCardPaymentMethod() {
        CardPaymentMethod card = nextCard;
        nextCard = null;
        return card;
    }
}
