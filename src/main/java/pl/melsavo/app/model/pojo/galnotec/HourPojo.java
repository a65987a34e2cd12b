/*
 * Holds one opening period as begin and end strings, with a weekday of unspecified type; nothing
 * here parses or checks them.
 */
package pl.melsavo.app.model.pojo.galnotec;

import java.io.Serializable;

public class HourPojo implements Serializable {
    private String periodBegin;
    private String periodEnd;
    /**
     * Typed as Object, so callers must cast or inspect it themselves.
     */
    private Object weekday;

    public String getPeriodBegin() {
        return periodBegin;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public Object getWeekday() {
        return weekday;
    }

    public void setPeriodBegin(String periodBegin) {
        this.periodBegin = periodBegin;
    }

    public void setPeriodEnd(String periodEnd) {
        this.periodEnd = periodEnd;
    }

    public void setWeekday(Object weekday) {
        this.weekday = weekday;
    }
}
