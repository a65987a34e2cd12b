/*
 * Serializable OK response holding two ticket containers, one for LDT tickets and one for
 * transport tickets. Both sit in package-private fields with getters and no setters, and either
 * may be null.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.galtaza.operation.model.OK;

public class ReloadedTicketsContainer extends OK implements Serializable {

    LDTTicketContainer ldtTicketContainer;
    TicketContainer transportTicketContainer;

    public LDTTicketContainer getLdtTicketContainer() {
        return ldtTicketContainer;
    }

    public TicketContainer getTransportTicketContainer() {
        return transportTicketContainer;
    }

}
