/*
 * Parameterless request; execute sends only its name and the common fields.
 */
package request;

public class FetchMessagesRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "FetchMessages";
    }

    @Override
    protected void fillParams() {

    }
}
