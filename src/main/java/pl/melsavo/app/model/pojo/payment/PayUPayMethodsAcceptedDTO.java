package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Data Transition Object representing a list of accepted PayU payment methods.
 */
public class PayUPayMethodsAcceptedDTO extends OK implements Serializable {

    /**
     * Holds a single payMethod, and no getter is declared.
     */
    private PayUPayMethodAcceptDTO payMethod;

    public PayUPayMethodsAcceptedDTO(PayUPayMethodAcceptDTO payMethod) {
        this.payMethod = payMethod;
    }
}
