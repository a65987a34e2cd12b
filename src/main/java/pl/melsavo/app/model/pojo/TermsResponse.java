/*
 * Response extending OK with public fields for an id, a validFrom long and the content text.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class TermsResponse extends OK implements Serializable {

    public long id;
    public long validFrom;
    public String content;

}
