/*
 * Response extending OK wrapping one JaltaVikOpenBoxPojo, given to the only constructor and
 * replaceable through the setter.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import pl.galtaza.operation.model.OK;

public class JaltaVikOpenBoxContainer extends OK {
    JaltaVikOpenBoxPojo openBox;

    public JaltaVikOpenBoxContainer(JaltaVikOpenBoxPojo openBox) {
        this.openBox = openBox;
    }

    public JaltaVikOpenBoxPojo getJaltaVikOpenBox() {
        return openBox;
    }

    public void setJaltaVikOpenBox(JaltaVikOpenBoxPojo openBox) {
        this.openBox = openBox;
    }
}
