package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Status of a top-up session: FINISHED, ERROR or NOT_FOUND; any other value means still pending.
 */
public class PaymentTransactionStatus extends OK implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }
}
