/*
 * Extends TransportTicket with the names of the from, destination and through points of a trip,
 * each set only through its setter.
 */
package pl.melsavo.app.model.pojo.ldtransport;

import pl.melsavo.app.model.pojo.TransportTicket;

public class LDTTicket extends TransportTicket {
    /**
     * Java serialization compares this value with the one in a stream, so changing it makes
     * LDTTicket data written with the old value fail to load.
     */
    static final long serialVersionUID = -5417794062304065658L;

    private String fromName;
    private String destName;
    private String throughName;

    public LDTTicket() {
        super();
    }

    public String getDestName() {
        return destName;
    }

    public String getFromName() {
        return fromName;
    }

    public String getThroughName() {
        return throughName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setThroughName(String throughName) {
        this.throughName = throughName;
    }
}
