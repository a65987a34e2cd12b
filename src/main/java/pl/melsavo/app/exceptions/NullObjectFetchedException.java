/*
 * Response-body exception whose exception code keeps the default -1.
 */
package pl.melsavo.app.exceptions;

public class NullObjectFetchedException extends MelsavoResponseException {
    public NullObjectFetchedException(String responseBody) {
        super(responseBody);
    }
}
