/*
 * Parameterless request; execute sends only its name and the common fields.
 */
package request;

public class AccountClearAppDataRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "AccountClearAppData";
    }

    @Override
    protected void fillParams() {
    }
}
