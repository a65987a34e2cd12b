/*
 * Response model whose type is set to OK_RESPONSE_TYPE at construction.
 */
package pl.galtaza.operation.model;

public class OK extends NewResponse {
    public OK() {
        setResponseType(OK_RESPONSE_TYPE);
    }
}
