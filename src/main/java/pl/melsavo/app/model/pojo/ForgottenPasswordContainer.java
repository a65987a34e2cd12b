/*
 * Serializable NewResponse holding an identifier and a byMail flag. It can be built empty and
 * filled through setters, which leaves the identifier null and byMail false until then, or built
 * with both values at once.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.NewResponse;

public class ForgottenPasswordContainer extends NewResponse implements Serializable {

    private boolean byMail;
    private String identifier;

    public ForgottenPasswordContainer() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isByMail() {
        return byMail;
    }

    public void setByMail(boolean byMail) {
        this.byMail = byMail;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public ForgottenPasswordContainer(boolean byMail, String identifier) {
        this.byMail = byMail;
        this.identifier = identifier;
    }
}
