/*
 * Status of one open-box operation, keyed by openBoxId. It records whether the box control was
 * received and whether it was confirmed, each as a Boolean with its own date-time string. Both
 * flags are boxed and start as null, so code reading them must check for null before unboxing or
 * treating them as false.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

public class JaltaVikMonitorOpenBoxPojo extends ResponsePojo {
    /**
     * Paired with boxControlConfirmedDateTime below; the two are set independently.
     */
    private Boolean boxControlConfirmed;
    private String boxControlConfirmedDateTime;
    /**
     * Paired with boxControlReceivedDateTime below; the two are set independently.
     */
    private Boolean boxControlReceived;
    private String boxControlReceivedDateTime;
    private Long openBoxId;

    public JaltaVikMonitorOpenBoxPojo() {
    }

    public Boolean getBoxControlConfirmed() {
        return boxControlConfirmed;
    }

    public String getBoxControlConfirmedDateTime() {
        return boxControlConfirmedDateTime;
    }

    public Boolean getBoxControlReceived() {
        return boxControlReceived;
    }

    public String getBoxControlReceivedDateTime() {
        return boxControlReceivedDateTime;
    }

    public Long getOpenBoxId() {
        return openBoxId;
    }

    public void setBoxControlConfirmed(Boolean boxControlConfirmed) {
        this.boxControlConfirmed = boxControlConfirmed;
    }

    public void setBoxControlConfirmedDateTime(String boxControlConfirmedDateTime) {
        this.boxControlConfirmedDateTime = boxControlConfirmedDateTime;
    }

    public void setBoxControlReceived(Boolean boxControlReceived) {
        this.boxControlReceived = boxControlReceived;
    }

    public void setBoxControlReceivedDateTime(String boxControlReceivedDateTime) {
        this.boxControlReceivedDateTime = boxControlReceivedDateTime;
    }

    public void setOpenBoxId(Long openBoxId) {
        this.openBoxId = openBoxId;
    }
}
