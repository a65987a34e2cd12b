/*
 * Response wrapper extending OK whose only content is one SofortTransaction, exposed through a
 * getter and never assigned in this class.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class SofortTransactionContainer extends OK implements Serializable {

    private SofortTransaction sofortTransaction;

    public SofortTransaction getSofortTransaction() {
        return sofortTransaction;
    }

}
