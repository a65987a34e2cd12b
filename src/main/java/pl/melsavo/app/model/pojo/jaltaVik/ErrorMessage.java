/*
 * Holds a numeric error code and its message text as a plain mutable bean; neither setter checks
 * its argument.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

public class ErrorMessage {
    private Long errorCode;
    private String errorMessage;

    public Long getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorCode(Long errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
