/*
 * Response extending OK wrapping one JaltaVikMonitorOpenBoxPojo. The only constructor takes that
 * object, and the setter can replace it later.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import pl.galtaza.operation.model.OK;

public class JaltaVikMonitorOpenBoxContainer extends OK {
    JaltaVikMonitorOpenBoxPojo monitorOpenBox;

    public JaltaVikMonitorOpenBoxContainer(JaltaVikMonitorOpenBoxPojo openBox) {
        this.monitorOpenBox = openBox;
    }

    public JaltaVikMonitorOpenBoxPojo getJaltaVikMonitorOpenBox() {
        return monitorOpenBox;
    }

    public void setJaltaVikMonitorOpenBox(JaltaVikMonitorOpenBoxPojo monitorOpenBox) {
        this.monitorOpenBox = monitorOpenBox;
    }
}
