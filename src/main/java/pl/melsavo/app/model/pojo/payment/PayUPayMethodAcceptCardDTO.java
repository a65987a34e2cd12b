package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * The card of an accepted PayU pay method: masked number and expiry.
 */
public class PayUPayMethodAcceptCardDTO extends OK implements Serializable {
    private String number;
    private String expirationMonth;
    private String expirationYear;
}
