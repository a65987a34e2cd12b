package pl.melsavo.app.model.pojo.jaltaVik;

import pl.galtaza.operation.model.OK;

/**
 * Wraps one wait-for-open-box result in an OK result; the only constructor takes it, and the
 * getter and setter read or replace it afterwards.
 */
public class JaltaVikWaitForOpenBoxContainer extends OK {
    JaltaVikWaitForOpenBoxPojo waitForOpenBox;

    public JaltaVikWaitForOpenBoxContainer(JaltaVikWaitForOpenBoxPojo waitForOpenBox) {
        this.waitForOpenBox = waitForOpenBox;
    }

    public JaltaVikWaitForOpenBoxPojo getJaltaVikWaitForOpenBox() {
        return waitForOpenBox;
    }


    public void setJaltaVikWaitForOpenBox(JaltaVikWaitForOpenBoxPojo waitForOpenBox) {
        this.waitForOpenBox = waitForOpenBox;
    }
}
