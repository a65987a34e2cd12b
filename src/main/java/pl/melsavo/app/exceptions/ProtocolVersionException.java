package pl.melsavo.app.exceptions;

/**
 * Specific MelsavoResponseException subtype; the message is passed through unchanged.
 */
public class ProtocolVersionException extends MelsavoResponseException {

    public ProtocolVersionException(String data) {
        super(data);
    }
}
