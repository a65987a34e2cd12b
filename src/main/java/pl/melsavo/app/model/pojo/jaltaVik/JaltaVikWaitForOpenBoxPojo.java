package pl.melsavo.app.model.pojo.jaltaVik;

/**
 * Mutable ResponsePojo bean holding a confirmation flag, that confirmation's date-time kept as an
 * unparsed String, an open-box id and a wait time.
 */
public class JaltaVikWaitForOpenBoxPojo extends ResponsePojo {
    /**
     * Boxed Boolean, so it is null until set; code unboxing it to boolean must handle that case.
     */
    private Boolean boxControlConfirmed;
    /**
     * Kept as text, and this class does no parsing of it.
     */
    private String boxControlConfirmedDateTime;
    private Long openBoxId;
    private Long waitTime;

    public Boolean getBoxControlConfirmed() {
        return boxControlConfirmed;
    }

    public String getBoxControlConfirmedDateTime() {
        return boxControlConfirmedDateTime;
    }

    public Long getOpenBoxId() {
        return openBoxId;
    }

    public Long getWaitTime() {
        return waitTime;
    }

    public void setBoxControlConfirmed(Boolean boxControlConfirmed) {
        this.boxControlConfirmed = boxControlConfirmed;
    }

    public void setBoxControlConfirmedDateTime(String boxControlConfirmedDateTime) {
        this.boxControlConfirmedDateTime = boxControlConfirmedDateTime;
    }

    public void setOpenBoxId(Long openBoxId) {
        this.openBoxId = openBoxId;
    }

    public void setWaitTime(Long waitTime) {
        this.waitTime = waitTime;
    }
}
