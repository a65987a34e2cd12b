/*
 * Serializable response naming a payment method and an optional card id. The one-argument and
 * no-argument constructors leave cardId null, so only the two-argument constructor ties the method
 * to a card.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.NewResponse;

public class DefaultPaymentMethod extends NewResponse implements Serializable {

    private String method;
    private Long cardId;

    public DefaultPaymentMethod(String method) {
        this.method = method;
    }

    public Long getCardId() {
        return cardId;
    }

    public String getMethod() {
        return method;
    }

    public DefaultPaymentMethod(String method, Long cardId) {
        this.cardId = cardId;
        this.method = method;
    }

    public DefaultPaymentMethod() {
    }
}
