/*
 * Checked MelsavoException whose message and cause go straight to the base constructor.
 */
package pl.melsavo.app.exceptions;

public class FatalException extends MelsavoException {

	private static final long serialVersionUID = 69207810435840697L;

	public FatalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
	}

}
