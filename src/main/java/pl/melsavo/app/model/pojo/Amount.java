package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Account balance answer of AmountCheck, in cents.
 */
public class Amount extends OK implements Serializable {

    private Long amount;

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }
}
