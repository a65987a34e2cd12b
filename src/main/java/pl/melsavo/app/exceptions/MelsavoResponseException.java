/*
 * Abstract base that reports a server response body as its message and keeps an optional numeric
 * code. The body comes as a string or from a Response's "message" parameter, and setResponseBody
 * can replace it after construction.
 */
package pl.melsavo.app.exceptions;

import pl.galtaza.operation.model.Response;

public abstract class MelsavoResponseException extends MelsavoException {
    private String responseBody;
    /**
     * Stays -1 unless the code-taking or Response constructor sets it.
     */
    private int exceptionCode = -1;

    public MelsavoResponseException(String responseBody) {
        this.responseBody = responseBody;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    /**
     * No constructor passes a message to the superclass, so this override is what makes getMessage
     * return responseBody.
     */
    @Override
    public String getMessage() {
        return responseBody;
    }

    public MelsavoResponseException(String responseBody, int exceptionCode) {
        this.responseBody = responseBody;
        this.exceptionCode = exceptionCode;
    }

    public MelsavoResponseException(Response response) {
        this.responseBody = response.getParamValue("message");
        this.exceptionCode = response.getExceptionCode();
    }

}
