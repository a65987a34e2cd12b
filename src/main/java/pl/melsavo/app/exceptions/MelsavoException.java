/*
 * Abstract checked base for the app's exceptions; its constructors only forward an optional
 * message and cause to Exception.
 */
package pl.melsavo.app.exceptions;

public abstract class MelsavoException extends Exception {

    public MelsavoException() {
    }

    public MelsavoException(String detailMessage) {
        super(detailMessage);
    }

    public MelsavoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
