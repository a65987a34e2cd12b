/*
 * Base model for parsed responses, holding an integer type code and a dId string. Subclasses set
 * the type in their constructors, and a type that is never set stays 0, which equals
 * OK_RESPONSE_TYPE.
 */
package pl.galtaza.operation.model;

public class NewResponse {

    public static final int OK_RESPONSE_TYPE = 0;
    public static final int ERROR_RESPONSE_TYPE = 1;
    public static final int INVALID_DYNAMIC_TOKEN_RESPONSE_TYPE = 2;

    private int type;

    private String dId;

    public int getResponseType() {
        return type;
    }

    public String getdId() {
        return dId;
    }

    public void setResponseType(int type) {
        this.type = type;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }


}
