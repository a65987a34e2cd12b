/*
 * Holds one accepted pay method: card details, a type text and a value text.
 */
package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Data Transition Object representing a PayU payment method response.
 */
public class PayUPayMethodAcceptDTO extends OK implements Serializable {

    private PayUPayMethodAcceptCardDTO card;

    private String type;

    private String value;

    /**
     * The fields are set only here and the class has no getters, so they cannot be read through
     * its methods.
     */
    public PayUPayMethodAcceptDTO(PayUPayMethodAcceptCardDTO card, String type, String value) {
        this.card = card;
        this.type = type;
        this.value = value;
    }
}
