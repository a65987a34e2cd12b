/*
 * Response model extending OK that carries one commit URL, which can only be read, through its
 * getter.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class SofortTransaction extends OK implements Serializable {

    private String commitUrl;

    public String getCommitUrl() {
        return commitUrl;
    }


}
