/*
 * Serializable response for one stored payment card: an id, number, validity and type, all fixed
 * at construction. The default flag is not a constructor argument; it starts false and is changed
 * only through setDefaultCard.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.NewResponse;

public class PaymentCard extends NewResponse implements Serializable {

    boolean defaultCard = false;
    private Long id;
    private String number;
    private String validTo;
    private String type;

    public PaymentCard(Long id, String number, String validTo, String type) {
        this.id = id;
        this.number = number;
        this.validTo = validTo;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getValidTo() {
        return validTo;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }


}
