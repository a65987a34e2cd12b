/*
 * Carries a message and a numeric code up to MelsavoResponseException.
 */
package pl.melsavo.app.exceptions;

public class VillaProException extends MelsavoResponseException {

	public VillaProException(String data, int code) {
		super(data, code);
	}

}
